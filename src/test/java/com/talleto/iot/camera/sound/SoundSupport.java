package com.talleto.iot.camera.sound;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sound device tests: the device as the host (home list, device info) reads it, and screen navigation. */
final class SoundSupport {
    static final String SOUND = "TS20210001", SOUND_PWD = "123456";
    /**
     * Maps each activity built by next() to the intent that launched it, so back() can hand that
     * same intent to receiveResult. back() removes the entry, so a child can be returned only
     * once.
     */
    private static final Map<Activity, Intent> STARTS = new HashMap<>();

    private SoundSupport() {
    }

    /** Binds the factory device to the logged-in account, as the device-adding screens finish (/api/device/bind). */
    static void bind(String deviceNo) {
        assertEquals(200, AppTestSupport.api("/api/device/bind", "deviceNo", deviceNo, "deviceName", "Speaker").getCode());
    }

    /** The device as the home list holds it (/api/owner/homes; HomeFragment sets sn from uid on a click). */
    static DeviceVo homeDevice(String deviceNo) {
        BaseVo<List<DeviceVo>> vo = AppTestSupport.post("/api/owner/homes", null, new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType());
        for (DeviceVo d : vo.getResult()) {
            if (deviceNo.equals(d.getDeviceNo())) {
                d.setSn(d.getUid());
                return d;
            }
        }
        // A missing device fails the test here instead of returning null to the caller.
        throw new AssertionError("no " + deviceNo + " in the home list");
    }

    /** The device's record as the screens load it (/api/device/info). */
    static DeviceDetailVo detail(String deviceNo) {
        RequestDataBase base = new RequestDataBase(RuntimeEnvironment.getApplication());
        base.put("deviceNo", deviceNo);
        return AppTestSupport.<DeviceDetailVo>post("/api/device/info", base, new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType()).getResult();
    }

    /** The activity the last start (or start for result) of that screen launched, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        assertNotNull(cls.getSimpleName() + " not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so the screen's views can be measured, laid out and
        // clicked like on a device.
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        STARTS.put(a, intent);
        return a;
    }

    /** The next screen the activity started (permission requests skipped), or null. */
    static Intent started(Activity from) {
        // Idling first runs work already posted to the main Looper, so a start posted from a click
        // is recorded before the queue is read.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Intents with no component, such as permission requests, are skipped. The loop ends at
        // the first explicit start, or at null once the queue is empty.
        do intent = shadowOf(from).getNextStartedActivity(); while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void back(Activity child, Activity parent) {
        ShadowLooper.idleMainLooper();
        // The child must have come from next(), since only those are in STARTS.
        shadowOf(parent).receiveResult(STARTS.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idled again so that whatever the parent posts from onActivityResult has run before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Lays a list out so that its rows exist as views. */
    static ViewGroup layout(Activity a, int listId) {
        ViewGroup list = a.findViewById(listId);
        // A fixed 1080x6000 size lets every row of a short list fit and be created. Rows below
        // 6000 px would not exist as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** The row of the settings list (RecyclerView recycleView) holding a text view with that text. */
    static View row(Activity a, int listId, String text) {
        ViewGroup list = layout(a, listId);
        // Only rows created by the layout above are searched.
        for (int i = 0; i < list.getChildCount(); i++) if (AppTestSupport.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    static void clickRow(Activity a, int listId, String text) {
        row(a, listId, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Row i of a ListView screen, laid out. */
    static View item(Activity a, int listId, int i) {
        ListView list = (ListView) layout(a, listId);
        // getChildAt counts only the rows on screen, so adapter position i is shifted by the first
        // visible one. A row out of view gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static int count(Activity a, int listId) {
        // Counted from the adapter, so rows that are not laid out are included.
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }
}
