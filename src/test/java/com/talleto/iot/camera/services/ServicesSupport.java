package com.talleto.iot.camera.services;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Backend calls of the test's own (binding a camera, tested elsewhere) and the navigation the service tests share. */
abstract class ServicesSupport extends AppTestSupport {

    /** The user allowed what the screens ask for (storage, location). */
    @Before
    public void grant() {
        // Granted on the application before each test body starts, so no screen stops at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO);
    }

    static void bind(String deviceNo) {
        // The device's name is set to its number.
        assertEquals(200, api("/api/device/bind", "deviceNo", deviceNo, "deviceName", deviceNo).getCode());
    }

    /** The activity the last action started, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        awaitStart(from);
        // Robolectric removes the intent it returns here. A second call for the same start gets
        // null, and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the intent it was started with, so the screen receives its extras.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Clicks the view with that id and returns the activity it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Idling the main looper runs the work the click posted before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        // String.valueOf turns null text into "null" instead of throwing.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** Lays the list out and clicks the view with that id in the row at that adapter position. */
    static void clickItem(Activity a, int listId, int position, int viewId) {
        item(a, listId, position).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and taps, through the list, the text of the row (or row's button) with that id at that position. */
    static void tapItem(Activity a, int listId, int position, int viewId) {
        tap(textOf(item(a, listId, position).findViewById(viewId)), a.findViewById(listId));
    }

    /** Taps a button of a panel the screen opens on an action, once the panel is shown and laid out. */
    static void tapWhenShown(View button, String panel) {
        waitFor(panel, () -> button.isShown() && button.getHeight() > 0);
        tap(button);
    }

    private static View item(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        waitFor("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // Rows that fall outside 1080x6000 get no view holder, and the assertion below then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /** A page of the stand-in, fetched by the test itself. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as the delimiter, the whole body is one token. An empty body makes next()
            // throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
