/*
 * Turns epoch-millisecond timestamp strings into formatted date text, or into the number of
 * seconds since midnight taken from the first six characters of an HHmmss-led string.
 */
package com.talleto.iot.camera.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampToTimeDate {
    /**
     * 获取时间戳（毫秒）按指定格式对应的时间字符串
     */
    public static String getDateToString(String timestamp, String format) {
        // Long.valueOf throws NumberFormatException for non-numeric input, and SimpleDateFormat
        // formats in the device's default time zone.
        long time = Long.valueOf(timestamp);
        //毫秒
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        String date = sf.format(d);
        return date;
    }

    /**
     * 获取时间戳对应的时间（格式需以HHmmss开头）转换成当天的秒数
     */
    public static int getDateToMillisecond(String timestamp, String format) {
        long time = Long.valueOf(timestamp);
        //毫秒
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        String date = sf.format(d);
        // The format must put two-digit hours, minutes and seconds first; for "093015" this gives
        // 9*3600 + 30*60 + 15 = 34215.
        int ss = Integer.parseInt(date.substring(0, 2), 10) * 60 *
                60 + Integer.parseInt(date.substring(2, 4), 10) * 60 + Integer.parseInt(date.substring(4, 6), 10);
        return ss;
    }

    /**
     * 将以HHmmss开头的时间字符串转换成当天的秒数
     */
    public static int getStringDateToMillisecond(String timestamp) {
        // Needs at least six characters, otherwise substring throws; "235959" yields 86399.
        int ss = Integer.parseInt(timestamp.substring(0, 2), 10) * 60 *
                60 + Integer.parseInt(timestamp.substring(2, 4), 10) * 60 + Integer.parseInt(timestamp.substring(4, 6), 10);
        return ss;
    }
}
