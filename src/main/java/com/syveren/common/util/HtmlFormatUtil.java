/*
 * Adds width=100% height=auto attributes to every <img tag in an HTML string, returning null for
 * null or empty input.
 */
package com.syveren.common.util;

public class HtmlFormatUtil {
    /**
     * 为图片标签加上自适应宽度
     *
     * @param content html
     * @return 处理后的 html，为空时返回 null
     */
    public static String getNewContent(String content) {
        LogUtil.d("VACK", content);
        if (content == null)
            return null;
        if ("".equals(content))
            return null;
        // For example, "a<img src=x>" splits into "a" and " src=x>", then rejoins as "a<img
        // width=100% height=auto  src=x>".
        String[] htmls = content.split("<img");
        String html = htmls[0];
        for (int i = 0; i < htmls.length - 1; i++) {

            html = html + "<img width=100% height=auto " + htmls[i + 1];
        }
        LogUtil.d("VACK", html);
        return html;
    }

}
