/*
 * Wraps android.util.Log and skips calls whose message is null or empty.
 */
package com.syveren.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "Vicinity";

    // 日志模式
    private static final boolean IS_LOG_MODE_ON = true;

    private static final int LOG_LEVEL = 2;

    // 各个日志方法
    public static void v(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.e(tag, msg);
        }
    }

    /**
     * Logs under the fixed class-wide tag instead of a caller-supplied one.
     */
    public static void e(String msg) {
        if (!TextUtils.isEmpty(msg)){
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        // An empty message also drops the Throwable, so no stack trace is logged.
        if (!TextUtils.isEmpty(msg)){
            Log.e(tag, msg, tr);
        }
    }
}
