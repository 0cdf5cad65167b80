package com.talleto.iot.camera.add;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Small helpers of the device-adding tests. */
final class AddSupport {
    private AddSupport() {
    }

    /** The visible view showing exactly this text (for layout entries that have an onClick but no id). */
    static View viewWithText(View v, String text) {
        // contentEquals compares the characters, so styled text matches too. The search is
        // depth-first, the first match wins, and null comes back if nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
