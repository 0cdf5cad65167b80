/*
 * Dialog in the shared custom dialog style whose show and dismiss do nothing once the owning
 * activity is finishing, so no window is attached to or removed from a closing host.
 */
package com.syveren.common.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.syveren.common.R;

/**
 * @ClassName: CommonLoadingDialog
 * @Description: 公用加载dialog实例<br>
 * <br>
 */
public class CommonLoadingDialog extends Dialog {

    private Activity activity;

    public CommonLoadingDialog(Activity activity) {
        super(activity, R.style.style_custom_dialog);
        this.activity = activity;
        initView();
    }

    @Override
    public void show() {
        // The finishing check keeps the dialog from being shown on an activity that is being torn
        // down.
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }

    private void initView() {

    }

}
