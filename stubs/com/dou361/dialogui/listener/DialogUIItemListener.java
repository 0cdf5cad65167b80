// Stand-in for com.dou361.dialogui.listener.DialogUIItemListener (dou361 DialogUI), not served by any registry.
package com.dou361.dialogui.listener;

public abstract class DialogUIItemListener {
    public abstract void onItemClick(CharSequence text, int position);

    public void onBottomBtnClick() {
    }
}
