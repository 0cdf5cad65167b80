/*
 * Converts between date strings, Date objects and epoch timestamps in seconds or milliseconds, and
 * builds relative time labels from string resources. Each call creates its own SimpleDateFormat,
 * so no formatter state is shared between calls. Parsing helpers return null, an empty string or 0
 * when input is empty or unparsable, and log the ParseException. Most methods format with
 * Locale.CHINESE. The timestamp-string methods use the default locale instead.
 */
package com.syveren.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.syveren.common.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    private static final String TAG = "DateUtil";

    /**
     * Pattern strings for the format arguments of the methods below. Pass them wherever a method
     * takes a pattern.
     */
    public static final String HMS = "HH:mm:ss";
    public static final String MD2 = "MM-dd";
    public static final String MD3 = "MM月dd日";
    public static final String MD4 = "yyyy/MM";
    public static final String MD5 = "yyyyMM";
    public static final String MD6 = "yyyy-MM";
    public static final String MDHM = "MM-dd HH:mm";
    public static final String YMD = "yyyy-MM-dd";
    public static final String YMD1 = "yyyy/MM/dd";
    public static final String YMD2 = "yyyy/MM/dd HH:mm";
    public static final String YMDHM = "yyyy-MM-dd HH:mm";
    public static final String YMDHM2 = "yyyy.MM.dd HH:mm";
    public static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 字符串转 Date
     *
     * @param dateStr 日期字符串
     * @param fomate  格式，为空时使用 yyyy-MM-dd HH:mm:ss
     * @return 解析失败时返回 null
     */
    public static Date getDate(String dateStr, String fomate) {
        // Empty or null input skips parsing and returns null.
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        String defaultFormat = "yyyy-MM-dd HH:mm:ss";
        Date date;
        // An empty pattern falls back to the full date-time pattern.
        if (TextUtils.isEmpty(fomate)) {
            fomate = defaultFormat;
        }
        // SimpleDateFormat.parse(String) reads from the start of the text and ignores trailing
        // characters. A full date-time string parsed with YMD therefore keeps only the day part.
        SimpleDateFormat sdf = new SimpleDateFormat(fomate, Locale.CHINESE);
        try {
            date = sdf.parse(dateStr);

        } catch (ParseException e) {
            LogUtil.e(TAG, e.toString());
            date = null;
        }
        return date;
    }

    /**
     * 字符串转 Date
     *
     * @param dateStr 格式 yyyy-MM-dd HH:mm:ss
     * @return 解析失败时返回 null
     */
    public static Date getDate(String dateStr) {
        // Always parses with the full date-time pattern. Anything else fails and yields null.
        String defaultFormat = "yyyy-MM-dd HH:mm:ss";
        return getDate(dateStr, defaultFormat);
    }

    /**
     * 获取时间字符串
     *
     * @param time 时间戳（毫秒）
     * @return yyyy-MM-dd
     */
    public static String getFormatYMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat(YMD, Locale.CHINESE);
        return format.format(new Date(time));
    }

    /**
     * 获取时间字符串
     *
     * @param time 时间戳（毫秒）
     * @return type 格式的字符串
     */
    public static String getFormatYMD(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.CHINESE);
        return format.format(new Date(time));
    }

    /**
     * 获取时间字符串
     *
     * @param time 时间戳（秒）
     * @return type 格式的字符串
     */
    public static String getFormatSDate(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.CHINESE);
        // Converts seconds to the milliseconds Date expects. For example, 1500 becomes 1500000.
        long beginTime = time * 1000;
        return format.format(new Date(beginTime));
    }

    /**
     * 格式化日期
     */
    public static String getDateStr(String dateStr, String outFormat) {
        // Stays empty when the input is empty or fails to parse, so callers get "" rather than
        // null.
        String target = "";
        if (!StrUtil.nullToStr(dateStr).equals("")) {
            String inFormat = "yyyy-MM-dd HH:mm:ss";
            DateFormat formatter = new SimpleDateFormat(inFormat, Locale.CHINESE);
            // With a null output pattern, the parsed date is written back in the same full
            // date-time pattern.
            if (outFormat == null) {
                outFormat = inFormat;
            }
            DateFormat fmat = new SimpleDateFormat(outFormat, Locale.CHINESE);
            try {
                Date date = formatter.parse(dateStr);
                target = fmat.format(date);
            } catch (ParseException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return target;
    }

    /**
     * 格式化日期
     */
    public static String getDateStr(String dateStr, String inFormat, String outFormat) {
        String target = "";
        if (!StrUtil.nullToStr(dateStr).equals("")) {
            // A null input pattern means the input is expected in full date-time form.
            if (inFormat == null) {
                inFormat = "yyyy-MM-dd HH:mm:ss";
            }
            DateFormat formatter = new SimpleDateFormat(inFormat, Locale.CHINESE);
            DateFormat fmat = new SimpleDateFormat(outFormat, Locale.CHINESE);
            try {
                Date date = formatter.parse(dateStr);
                target = fmat.format(date);
            } catch (ParseException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return target;
    }

    public static String getDateStr(Date date, String outFormat) {
        String target;
        SimpleDateFormat fmat = new SimpleDateFormat(outFormat, Locale.CHINESE);
        target = fmat.format(date);
        return target;
    }


    /**
     * 获取时间戳（秒）
     */
    public static long dateStrToTime(String dateStr, String format) {
        // Returns 0 when parsing fails. Otherwise the integer division drops sub-second
        // milliseconds.
        long ms = 0;
        Date date = getDate(dateStr, format);
        if (date != null) {
            ms = date.getTime() / 1000;
        }
        return ms;
    }

    /**
     * 比较时间大小
     */
    public static boolean dateAfterDate1(Date a, Date b) {
        long at = a.getTime();
        long bt = b.getTime();
        // Strict comparison: equal instants return false, unlike dateAfterDate3.
        return at > bt;
    }

    public static boolean dateAfterDate3(Date a, Date b) {
        long at = a.getTime();
        long bt = b.getTime();
        // Inclusive comparison: equal instants return true.
        return at >= bt;
    }


    /**
     * 获取时间描述
     */
    public static String getShortTime(Context context, long time) {
        long currTime = System.currentTimeMillis();
        // Elapsed whole minutes, truncated. A time in the future gives a negative value and so
        // falls into "just now". For example, 90 minutes ago fails the < 60 test and is shown as
        // 90 / 60 = 1 hour ago.
        long minute = (currTime - time) / (60 * 1000);// 转化成分钟
        if (minute < 1)
            return context.getResources().getString(R.string.str_just_now);
        if (minute < 60)
            return String.format(context.getResources().getString(R.string.str_x_minutes_ago), minute);
        if (minute < 24 * 60)
            return String.format(context.getResources().getString(R.string.str_x_hours_ago), minute / 60);

        // 计算当前时间的年份
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        int currentYear = currentDate.get(Calendar.YEAR);
        // 计算传入的时间的年份
        Calendar thatDate = Calendar.getInstance();
        thatDate.setTimeInMillis(time);
        int thatYear = thatDate.get(Calendar.YEAR);
        // 若传入的时间年份不是今年，则在月份前显示年份
        if (currentYear != thatYear) {
            // Calendar.MONTH is zero-based, hence the + 1 here and below.
            return String.format(context.getResources().getString(R.string.str_x_year_x_month_x_day), thatDate.get(Calendar.YEAR),
                    thatDate.get(Calendar.MONTH) + 1, thatDate.get(Calendar.DAY_OF_MONTH));
        }
        return String.format(context.getResources().getString(R.string.str_x_month_x_day), thatDate.get(Calendar.MONTH) + 1,
                thatDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 时间戳（秒），格式化
     *
     * @param s      s
     * @param format format
     * @return text
     */
    public static String timeStamp2Date(String s, String format) {
        // The literal text "null" is treated like an empty value.
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = YMD2;
        }
        // No locale is given, so the device default locale applies.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" multiplies the seconds value by 1000 in text form. For example, "1700"
        // becomes 1700000 ms. Non-numeric input makes Long.valueOf throw NumberFormatException.
        return sdf.format(new Date(Long.valueOf(s + "000")));
    }

    /**
     * 时间戳（毫秒），格式化
     *
     * @param s      s
     * @param format format
     * @return text
     */
    public static String millisecondStampDate(String s, String format) {
        if (s == null || s.isEmpty() || s.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = YMD2;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // The string is taken as milliseconds directly, with the same NumberFormatException risk.
        return sdf.format(new Date(Long.valueOf(s)));
    }

}
