/*
 * Shows short toasts from any thread. Both entry points drop a null context or empty text, then
 * pass the message to show on the main thread. show keeps one shared Toast, so each new message
 * replaces the one on screen.
 */
package com.syveren.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * @ClassName: ToastUtil
 * @Description: Toast提示，任意线程可调用<br>
 */
public class ToastUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only show reads or writes this, and show only runs on the main thread.
     */
    private static Toast toast;

    public static void showToast(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding a passed-in activity; the check
        // falls back to the given context if none is returned.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        // Cancelling first stops earlier messages from queuing up behind the new one.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
