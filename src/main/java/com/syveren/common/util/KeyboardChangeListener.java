/*
 * Detects the soft keyboard by watching the height of an Activity's content view on each global
 * layout pass. The listener reports show/hide and an estimated keyboard height. The constructor
 * registers the observer. Call setKeyBoardListener to receive callbacks, and call destroy to
 * unregister.
 */
package com.syveren.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ListenerHandler";

    private StatusBarUtil.KeyBoardListener mKeyBoardListen;

    private View mContentView;

    /**
     * First non-zero content height seen, treated as the height with no keyboard.
     */
    private int mOriginHeight;

    /**
     * Height from the previous layout pass. 0 means no measurement yet.
     */
    private int mPreHeight;

    public void setKeyBoardListener(StatusBarUtil.KeyBoardListener keyBoardListen) {
        this.mKeyBoardListen = keyBoardListen;
    }

    public KeyboardChangeListener(Activity contextObj) {
        // With a null Activity nothing is registered, so no callbacks ever fire.
        if (contextObj == null) {
            LogUtil.i(TAG, "contextObj is null");
            return;
        }
        mContentView = findContentView(contextObj);
        if (null != mContentView) {
            addContentTreeObserver();
        }
    }

    private View findContentView(Activity contextObj) {
        return contextObj.findViewById(android.R.id.content);
    }

    private void addContentTreeObserver() {
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        int currHeight = mContentView.getHeight();
        // Layout passes before the view is measured are ignored, so a real height can become the
        // baseline.
        if (currHeight == 0) {
            LogUtil.i(TAG, "currHeight is 0");
            return;
        }
        boolean hasChange = false;
        // The first measured pass only records the baseline and does not count as a change.
        if (mPreHeight == 0) {
            mPreHeight = currHeight;
            mOriginHeight = currHeight;
        } else {
            if (mPreHeight != currHeight) {
                hasChange = true;
                mPreHeight = currHeight;
            } else {
                hasChange = false;
            }
        }

        if (hasChange) {
            boolean isShow;
            int keyboardHeight = 0;
            if (mOriginHeight == currHeight) {
                isShow = false;
            } else {
                isShow = true;
                // For example, a baseline of 1800 px and a current height of 1100 px report a
                // keyboard height of 700.
                keyboardHeight = mOriginHeight - currHeight;
            }
            if (null != mKeyBoardListen) {
                mKeyBoardListen.onKeyboardChange(isShow, keyboardHeight);
            }
        } else if (null != mKeyBoardListen) {
            // Without a height change, the listener is still called on every layout pass, with a
            // height of 0 and the visibility taken from the visible-frame check.
            mKeyBoardListen.onKeyboardChange(isKeyboardShown(mContentView), 0);
        }

    }
    private boolean isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
            /* dm即DisplayMetrics对象, 包含屏幕宽 高等 */
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();

        // Height of the root view hidden below the visible window frame.
        final int heightDiff = rootView.getBottom() - r.bottom;
            /* heightDiff 大于 100dp 时即认为有软键盘弹出 */
        return heightDiff > dm.density * 100;
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16, hence the version check.
     */
    public void destroy() {
        if (null != mContentView && Build.VERSION.SDK_INT >= 16) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
