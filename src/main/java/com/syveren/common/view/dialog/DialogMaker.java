/*
 * Keeps one app-wide loading dialog in a static field and lets any thread show, update or hide it.
 * Each public call goes through runOnMain, so the dialog is only touched on the main thread. show
 * reuses the dialog for the same Activity, replacing its message and cancelable flag. When a
 * different Activity asks, show first dismisses and discards the old dialog. ProgressDialog builds
 * its content in code: a dark rounded panel with a spinner above an optional message.
 */
package com.syveren.common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syveren.common.dialog.CommonLoadingDialog;

/**
 * @ClassName: DialogMaker
 * @Description: 全局唯一的加载框，任意线程可调用；非Activity或Activity已结束时不显示<br>
 */
public class DialogMaker {

    /**
     * Handler bound to the main looper; work posted from other threads runs on the main thread in
     * posting order.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single shared dialog, tied to the Activity that created it. It is null when none exists
     * and is reset to null by dismiss.
     */
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String message) {
        // Defaults to a dialog the user can cancel.
        showProgressDialog(context, message, true);
    }

    public static void showProgressDialog(final Context context, final String message, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                show(context, message, cancelable);
            }
        });
    }

    public static void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void show(Context context, String message, boolean cancelable) {
        // A non-Activity context cannot host a dialog window, and neither can a finishing
        // Activity. In either case the request is ignored and any existing dialog is left alone.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        Activity activity = (Activity) context;
        // A dialog belongs to one Activity's window, so a request from another Activity drops the
        // old dialog before building a new one.
        if (dialog != null && dialog.activity != activity) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Repeated calls while the dialog is showing only update it. For example, show(A, "x")
        // followed by show(A, "y") changes the text without showing the dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private static void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException ignored) {
            // 窗口已随Activity销毁
        }
        // Cleared even when dismiss threw, so the next show builds a fresh dialog.
        dialog = null;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so a show followed by a dismiss takes effect
        // in call order. From other threads both are posted and run in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * 带提示文字的加载框
     */
    private static class ProgressDialog extends CommonLoadingDialog {

        private final Activity activity;
        private final TextView tvMessage;

        /**
         * The TextView is created here rather than in onCreate, which runs on the first show. This
         * lets show call setMessage before the dialog has ever been displayed.
         */
        ProgressDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            tvMessage = new TextView(activity);
            tvMessage.setTextColor(0xffffffff);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvMessage.setGravity(Gravity.CENTER);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Sizes are given in dp and converted with the screen density. For example, density 3
            // gives 60 px of padding, a 360 px minimum width and a 24 px corner radius.
            float density = activity.getResources().getDisplayMetrics().density;
            int padding = (int) (20 * density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            layout.setMinimumWidth((int) (120 * density));
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setColor(0xcc000000);
            bg.setCornerRadius(8 * density);
            layout.setBackground(bg);
            layout.addView(new ProgressBar(activity));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (10 * density);
            layout.addView(tvMessage, lp);
            setContentView(layout);
        }

        void setMessage(String message) {
            tvMessage.setText(message);
            // A null or empty message hides the label with GONE, so the panel holds only the
            // spinner.
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
