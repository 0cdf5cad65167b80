package com.talleto.iot.camera.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.P2PUtil;
import com.tutk.IOTC.StandInCamera;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The way to a camera: a logged-in user with the device bound, the home list, a click on the device. */
abstract class CameraFlow extends AppTestSupport {
    final String uid;

    CameraFlow(String uid) {
        this.uid = uid;
    }

    /**
     * Runs after every test, passed or failed, so no P2P client is left running into the next
     * test.
     */
    @After
    public void hangUp() {
        P2PUtil.stopP2PClient();
    }

    /** Logs in, binds the device as the add-device flow does, and opens the home list. */
    MainActivity homeWith(String deviceNo) {
        // Granted before any screen is built, so the screens' permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        loginAs("live@example.com", "secret12");
        // Checks the envelope's own code. Success is 200 there.
        assertEquals(200, api("/api/device/bind", "deviceNo", deviceNo).getCode());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once MainActivity's static devicesPidRule has been filled. The callers
        // click a device right after this.
        waitFor("device rules", () -> !MainActivity.devicesPidRule.isEmpty());
        return main;
    }

    /** Taps a control of the first device of the home list (the row, or a button of it, on its text) and returns the intent it started. */
    static Intent clickDevice(MainActivity main, int viewId) {
        RecyclerView list = main.findViewById(R.id.gly_device);
        waitFor("device list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Laid out at phone size so that row 0 exists as a child. Before a layout, getChildAt(0)
        // is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        tap(textOf(list.getChildAt(0).findViewById(viewId)), list);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("a screen started", started);
        return started;
    }

    /** Waits for the screen's own AlertDialog (support library) to show. */
    static AlertDialog dialog() {
        // Checks for a support AlertDialog that is still showing. A platform dialog, or one
        // already dismissed, does not count.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Like waitFor, but lets the main Looper's clock run along (the screens' 1 s status timers) and reports the camera. */
    void await(String what, Callable<Boolean> condition) {
        // A 30 s wall-clock limit. The failure message includes the camera's state for this uid.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; camera " + StandInCamera.state(uid));
                // Each round advances the Looper by 50 ms of its own time, so a 1 s timer fires
                // about every 20 rounds. The 20 ms sleep gives background threads real time.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object cam(String key) {
        return StandInCamera.state(uid).get(key);
    }

    /**
     * For a camera other than this test's own uid.
     */
    static Object cam(String uid, String key) {
        return StandInCamera.state(uid).get(key);
    }

    static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }
}
