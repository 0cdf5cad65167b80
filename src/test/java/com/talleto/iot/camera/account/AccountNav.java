package com.talleto.iot.camera.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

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

/** Following the screens' own starts, and one backend call for checking what the backend holds. */
final class AccountNav {
    /**
     * Only static helpers are used, so the class is never instantiated.
     */
    private AccountNav() {
    }

    /** The activity the last click started, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is read only after awaitStart, so a start that is still pending after the
        // click does not fail the assertion below.
        AppTestSupport.awaitStart(from);
        Intent intent = AppTestSupport.nextIntent(from);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // A screen that starts a different activity fails here instead of being built as the wrong
        // class.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The started intent is passed on so its extras reach the new screen; visible() attaches
        // the window so later clicks and layout work.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Clicks the view with that id and returns the activity it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // Click handlers may post to the main thread; they must run before the started intent is
        // looked for.
        ShadowLooper.idleMainLooper();
        return next(from, cls);
    }

    /** Scrolls to the "my" tab's row with that id, taps its text and returns the activity it started. */
    static <T extends Activity> T openRow(Activity from, int rowId, Class<T> cls) {
        View row = from.findViewById(rowId);
        // With immediate true, the enclosing scroll jumps at once, so the row is on screen before
        // its text is tapped.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        AppTestSupport.tap(AppTestSupport.textOf(row));
        return next(from, cls);
    }

    /** Clicks the view (row, or android:onClick text) whose own text is the given string. */
    static void clickText(View root, String text) {
        View v = AppTestSupport.find(root, text);
        if (v == null) throw new AssertionError("no view " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays a selection list out and clicks its row with that text. */
    static void clickRow(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        // A detached RecyclerView creates no rows until it is measured and laid out. Only rows
        // within the 1080 × 4000 px box exist, so text further down is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        clickText(list, text);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** One backend call as the app makes it (with the saved token, if any); waits for the answer. */
    static BaseVo<UserVo> call(String path, Object... kv) {
        RequestDataBase base = new RequestDataBase(RuntimeEnvironment.getApplication());
        // kv alternates key and value. An odd length throws ArrayIndexOutOfBoundsException, and a
        // key that is not a String throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) base.put((String) kv[i], kv[i + 1]);
        // The anonymous TypeToken subclass keeps the generic type BaseVo<UserVo> so Gson parses
        // the user inside.
        return AppTestSupport.post(path, base, new TypeToken<BaseVo<UserVo>>() {
        }.getType());
    }
}
