/*
 * True for null or a zero-length string; whitespace counts as content.
 */
package com.syveren.common.util.string;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
