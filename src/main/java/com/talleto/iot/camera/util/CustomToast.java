/*
 * Static wrappers that pass a text or a string resource straight to ToastUtil.showToast.
 */
package com.talleto.iot.camera.util;

import android.content.Context;

import com.syveren.common.util.ToastUtil;

/**
 * Toast提示，交由公用的ToastUtil显示（任意线程可调用）
 */
public class CustomToast {

    public static void showToast(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }

    public static void showToast(Context context, int resId) {
        ToastUtil.showToast(context, resId);
    }
}
