/*
 * Saves the user's chosen locale as a language tag in preferences and applies it to resources.
 * getUserLocale falls back to the system locale, the first in the list on API 24 and later, when
 * nothing is saved. updateLocale saves the locale and then applies it to both the given context
 * and the application context.
 */
package com.syveren.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * @ClassName: LocaleUtils
 * @Description: 应用内语言设置<br>
 */
public class LocaleUtils {

    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static final String KEY_USER_LOCALE = "userLocale";

    /**
     * 用户保存的语言，未保存时返回系统语言，从不返回null
     */
    public static Locale getUserLocale(Context context) {
        String tag = PreferencesUtil.getString(context, KEY_USER_LOCALE, "");
        if (!TextUtils.isEmpty(tag)) {
            // forLanguageTag reverses toLanguageTag; for example, Chinese China is stored as zh-CN
            // and read back the same.
            return Locale.forLanguageTag(tag);
        }
        Configuration config = Resources.getSystem().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * 保存并应用语言
     */
    public static void updateLocale(Context context, Locale locale) {
        if (locale == null) {
            return;
        }
        PreferencesUtil.putString(context, KEY_USER_LOCALE, locale.toLanguageTag());
        applyLocale(context, locale);
        // Also applied to the application context so resources fetched through it use the same
        // locale.
        applyLocale(context.getApplicationContext(), locale);
    }

    static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
