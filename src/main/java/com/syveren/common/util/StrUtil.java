/*
 * Null-tolerant conversions plus format checks for digits, email addresses and image file
 * extensions.
 */
package com.syveren.common.util;

import java.util.regex.Pattern;

public class StrUtil {

    /**
     * Digits only: no sign, spaces or decimal point, and the empty string does not match.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static String nullToStr(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    public static int nullToInt(Object o) {
        // Numbers are truncated by intValue, so 3.9 gives 3; strings are trimmed and parsed, so "
        // 42 " gives 42, while "4.2", null or other text gives 0.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(nullToStr(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Boxed, but the same conversion as nullToInt means it never returns null.
     */
    public static Long nullToLong(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(nullToStr(o).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean isNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isImagePath(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        // Extensions are compared after lowercasing, so IMG.JPG matches.
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp")
                || p.endsWith(".gif") || p.endsWith(".webp");
    }
}
