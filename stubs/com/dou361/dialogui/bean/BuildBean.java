// Stand-in for com.dou361.dialogui.bean.BuildBean (dou361 DialogUI), not served by any registry: holds a built dialog.
package com.dou361.dialogui.bean;

import android.app.Dialog;

public class BuildBean {
    public Dialog dialog;

    public BuildBean(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the dialog (unless its activity is gone) and returns it. */
    public Dialog show() {
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) { // the activity finished meanwhile (BadTokenException)
                e.printStackTrace();
            }
        }
        return dialog;
    }
}
