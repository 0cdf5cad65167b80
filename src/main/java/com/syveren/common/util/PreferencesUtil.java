/*
 * Static helpers over one private preferences file. Using the application context means every
 * caller's context reaches the same file. Writes use apply: a read right after sees the new value
 * in memory, while the disk write happens later in the background.
 */
package com.syveren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: PreferencesUtil
 * @Description: SharedPreferences 存取<br>
 */
public class PreferencesUtil {

    private static final String NAME = "syveren_common";

    private static SharedPreferences prefs(Context context) {
        // getApplicationContext means any Activity or Service context selects the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // As with SharedPreferences, a value stored under this key with another type makes the
        // read throw ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
