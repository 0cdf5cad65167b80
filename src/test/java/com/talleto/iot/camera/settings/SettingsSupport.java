package com.talleto.iot.camera.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syveren.common.view.SwitchButton;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Navigation helpers for the settings tests: binding a camera (tested elsewhere) and following the screens' own starts. */
final class SettingsSupport {
    private SettingsSupport() {
    }

    /** Binds a factory camera to the logged-in account as the device-adding screens finish (/api/device/bind). */
    static void bind(String deviceNo) {
        assertEquals(200, AppTestSupport.api("/api/device/bind", "deviceNo", deviceNo, "deviceName", deviceNo).getCode());
    }

    /** The activity the last click started, created as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The lambda cannot assign a local, so the found intent is kept in a one-slot array. The
        // wait polls until an intent shows up.
        Intent[] intent = new Intent[1]; // past the home screen's permission requests, which may come first
        AppTestSupport.waitFor(cls.getSimpleName() + " started", () -> (intent[0] = AppTestSupport.nextIntent(from)) != null);
        // Fails at once if the click started a different screen than the one asked for, rather
        // than building the wrong class.
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // setup() runs create, start and resume, and visible() attaches the window, so views found
        // afterwards are laid out as on a device.
        return Robolectric.buildActivity(cls, intent[0]).setup().visible().get();
    }

    /** Clicks the view with that id and returns the activity it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // Click handlers may post their startActivity to the main looper. Idling first lets that
        // intent exist before next() looks for it.
        ShadowLooper.idleMainLooper();
        return next(from, cls);
    }

    /** Taps what the user sees there (a row's text) and returns the activity it started. */
    static <T extends Activity> T tapOpen(Activity from, View what, Class<T> cls) {
        AppTestSupport.tap(what);
        return next(from, cls);
    }

    /** The text view on the screen showing that string. */
    static View label(Activity a, int stringId) {
        View v = AppTestSupport.find(a.getWindow().getDecorView(), a.getString(stringId));
        assertNotNull(a.getString(stringId), v);
        return v;
    }

    /** Taps, through its list, the text of the row (or row's button) with that id in a list item; returns the activity it started. */
    static <T extends Activity> T open(View item, Activity from, int id, Class<T> cls) {
        // The tap goes through the item's parent (the list), so the list's own click handling
        // runs, not only the child's.
        AppTestSupport.tap(AppTestSupport.textOf(item.findViewById(id)), (View) item.getParent());
        return next(from, cls);
    }

    /** Flips the switch of the settings row with that title. */
    static void clickSwitch(Activity a, String title) {
        RecyclerView list = a.findViewById(R.id.recycleView);
        // An unmeasured RecyclerView has no child rows, so the loop below would find nothing.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            SwitchButton sw = row.findViewById(R.id.common_selection_switch);
            // Rows without a switch are skipped even if their text matches.
            if (sw != null && AppTestSupport.find(row, title) != null) {
                sw.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no switch " + title);
    }

    /** Asks the camera over the app's P2P client: calls request with a listener of that type, returns the first callback's arguments. */
    static Object[] camera(Class<?> listener, Function<Object, Integer> request) {
        final CountDownLatch done = new CountDownLatch(1);
        // One slot, written from the proxy's handler and read after the latch opens.
        final Object[][] args = new Object[1][];
        Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (self, m, a) -> {
            // equals, hashCode and toString are answered locally so the client can store or
            // compare the listener. These calls are never counted as a callback.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? self == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
            // Only the first callback's arguments are kept. A callback with no arguments yields an
            // empty array, never null.
            if (args[0] == null) args[0] = a == null ? new Object[0] : a;
            done.countDown();
            return null;
        });
        // A negative return from the request means it was not sent.
        assertTrue("request sent", request.apply(proxy) >= 0);
        // The deadline is 30 s. Each 20 ms wait also idles the main looper, so callbacks posted to
        // the main thread can run and open the latch.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                ShadowLooper.idleMainLooper();
                if (System.currentTimeMillis() > end) throw new AssertionError("the camera did not answer " + listener.getSimpleName());
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Idles once more so work the callback posted is done before the caller checks state.
        ShadowLooper.idleMainLooper();
        return args[0];
    }

    private static void layout(RecyclerView list) {
        // The size is fixed at 1080 × 4000 px, EXACTLY. Only rows that fit in that height become
        // children; rows further down are never found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Lays the list out and clicks the row whose texts contain the given text. */
    static void clickRow(Activity a, int listId, String text) {
        RecyclerView list = a.findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.find(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        StringBuilder seen = new StringBuilder();
        // On failure, every row's texts are joined with '|' so the message shows what the list
        // held.
        for (int i = 0; i < list.getChildCount(); i++) texts(list.getChildAt(i), seen);
        throw new AssertionError("no row " + text + " in " + seen);
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
