package com.talleto.iot.camera.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.login.model.UserVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Following the screens' own starts, and one backend call for checking what the backend holds. */
final class AccountNav {
    private AccountNav() {
    }

    /** The next screen started, passing over the system's permission requests (the home screen asks for some). */
    static Intent nextIntent(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The activity the last click started, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        AppTestSupport.awaitStart(from);
        Intent intent = nextIntent(from);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Clicks the view with that id and returns the activity it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return next(from, cls);
    }

    /** Clicks the view (row, or android:onClick text) whose own text is the given string. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays a selection list out and clicks its row with that text. */
    static void clickRow(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        clickText(list, text);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** One backend call as the app makes it (with the saved token, if any); waits for the answer. */
    static BaseVo<UserVo> call(String path, Object... kv) {
        RequestDataBase base = new RequestDataBase(RuntimeEnvironment.getApplication());
        for (int i = 0; i < kv.length; i += 2) base.put((String) kv[i], kv[i + 1]);
        return AppTestSupport.post(path, base, new TypeToken<BaseVo<UserVo>>() {
        }.getType());
    }
}
