/*
 * Shows an alert with a single OK button that only dismisses it; note that the message parameter
 * comes before the title.
 */
package com.talleto.iot.camera.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示信息对话框
 */
public class CustomDialogUtil {

    public static void customDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
