/*
 * Passes screen width and height queries straight through to AppUtil.
 */
package com.talleto.iot.camera.util;

import android.content.Context;

import com.syveren.common.util.AppUtil;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return AppUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return AppUtil.getScreenHeight(context);
    }
}
