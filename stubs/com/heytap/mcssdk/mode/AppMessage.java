// Stand-in for com.heytap.mcssdk.mode.AppMessage (OPPO push SDK 2.x), not served by any registry: a pushed app message.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
