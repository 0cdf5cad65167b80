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
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Posts as the logged-in app user (what another screen did earlier) and returns the answer's code. */
    static int post(String url, Object... kv) throws InterruptedException {
        RequestDataBase base = new RequestDataBase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < kv.length; i += 2) base.put((String) kv[i], kv[i + 1]);
        final Object[] answer = new Object[1];
        HttpUtil.getInstance().post(url, base, new TypeToken<BaseVo<Object>>() {
        }.getType(), new HttpCallback<BaseVo<Object>>() {
            @Override
            public void onSuccess(String u, BaseVo<Object> vo) {
                answer[0] = vo;
            }

            @Override
            public void onError(String u, Exception e) {
                answer[0] = e;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
        if (!(answer[0] instanceof BaseVo)) throw new AssertionError(url + ": " + answer[0]);
        return ((BaseVo<?>) answer[0]).getCode();
    }
}
