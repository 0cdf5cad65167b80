package com.talleto.iot.camera.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.syveren.common.util.AccountUtil;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.main.model.MsgUnreadVo;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Backend calls of the tests' own (binding a camera, tested elsewhere) and following the screens' own starts. */
abstract class MessagesSupport extends AppTestSupport {

    @Before
    public void grant() {
        // Granted up front so no screen stops on a runtime permission dialog: the scanner needs
        // the camera, and the QR save and album pick need storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void bind(String deviceNo) {
        // Binding goes straight to the backend; only 200 counts as bound.
        assertEquals(200, api("/api/device/bind", "deviceNo", deviceNo, "deviceName", deviceNo).getCode());
    }

    /** The backend's message counts for the logged-in user. */
    static MsgUnreadVo counts() {
        // The result arrives as a generic map. A JSON round trip turns it into the typed counts.
        return new Gson().fromJson(new Gson().toJson(api("/api/message/getMsgCount").getResult()), MsgUnreadVo.class);
    }

    /** The unread counts the app keeps for its tabs (null before any were loaded). */
    static MsgUnreadVo savedCounts() {
        String json = AccountUtil.getInstance().getUnreadMsg(context());
        // Both null and empty mean nothing was saved yet.
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, MsgUnreadVo.class);
    }

    /** The activity the last action started (passing over permission requests), created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // The class check comes first, so a wrong screen fails here, not inside its lifecycle.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Runs the screen through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    static <T extends Activity> T open(Activity from, View root, int id, Class<T> cls) {
        click(root, id);
        return next(from, cls);
    }

    static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void layout(View v, int height) {
        // Exact 1080-wide specs. Without a measure and layout, the RecyclerView creates no row
        // views.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, height);
    }

    /**
     * Lays the list out and taps (or long-presses) the view with that id in the row at that position, through the list:
     * a button itself, a row or a row's button (a container) on its text.
     */
    static void clickItem(View root, int listId, int position, int viewId, boolean longPress) {
        RecyclerView list = root.findViewById(listId);
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Tall enough that the wanted row is laid out. findViewHolderForAdapterPosition returns
        // null for rows that are not.
        layout(list, 6000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        View v = h.itemView.findViewById(viewId);
        if (longPress) v.performLongClick();
        else tapInList(v, list);
    }

    static int rows(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // -1 before an adapter exists, so waiting for 0 rows cannot pass before the first load.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** A finger pulling the refresh layout's content up past its trigger (load more). */
    static void pullUp(View refresh) {
        layout(refresh, 20000); // all rows fit: the list cannot scroll further down
        float x = 500, y = 1500;
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px, 600 px upward in all, ending at 120 ms.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        ShadowLooper.idleMainLooper();
    }
}
