/*
 * Attaches a KeyBoardListener to an activity by creating a KeyboardChangeListener for it; the
 * listener receives keyboard visibility and height.
 */
package com.syveren.common.util;

import android.app.Activity;

/**
 * @ClassName: StatusBarUtil
 * @Description: 软键盘弹出/收起监听<br>
 */
public class StatusBarUtil {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public static void assistActivity(Activity activity, KeyBoardListener listener) {
        new KeyboardChangeListener(activity).setKeyBoardListener(listener);
    }
}
