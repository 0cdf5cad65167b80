/*
 * Runs an incoming doorbell call end to end under Robolectric and checks both outcomes. ring()
 * creates the call's message on the test backend and delivers the matching JPush pass-through
 * message. It then builds the call screen from the intent that delivery started, enters the device
 * password, and waits for one connected channel and the screen's video tool. Each test starts with
 * ring(), then taps answer or hang-up. It checks the vibration, the camera state read through cam,
 * and the answer flag that answered() reads back from the message list.
 */
package com.talleto.iot.camera.live;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraEyesCallVideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A doorbell call as the push receiver starts it: it rings, and is answered into live view with talk, or hung up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoorbellCallTest extends CameraFlow {
    /**
     * Id of the backend message that the latest ring() created. It is sent in the push extras so
     * the call refers to that message.
     */
    private long msgId;

    public DoorbellCallTest() {
        super("TLTKA1B2C3D4E5F6G7H3");
    }

    /** The doorbell is pressed: the backend's message and JPush's pass-through message; returns the ringing screen, connected. */
    private ActivityController<CameraEyesCallVideoActivity> ring() throws Exception {
        homeWith("TE20210001");
        // The server returns a list of created ids, and only the first is used.
        msgId = server.pushMessage("TE20210001", 3, 2, "Doorbell", null).get(0);
        // Every extras value is a string. deviceId is the device info's tid, taken as a Number,
        // then a long, then text. createDate is the current time in whole seconds (milliseconds
        // divided by 1000).
        JSONObject extras = new JSONObject().put("device_no", "TE20210001").put("uid", uid).put("alarmType", "2")
                .put("deviceId", String.valueOf(((Number) server.deviceInfo("TE20210001").get("tid")).longValue()))
                .put("createDate", String.valueOf(System.currentTimeMillis() / 1000)).put("msgId", String.valueOf(msgId));
        JPushInterface.deliverMessage(context(), "Doorbell", "call", extras.toString());
        waitFor("push handled", () -> true);
        // The next started activity is the one the push handling launched. If none was started,
        // this is null and the next line throws.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraEyesCallVideoActivity.class.getName(), call.getComponent().getClassName());
        // setup() runs create, start and resume, so the password dialog and the vibration exist
        // before the checks below.
        ActivityController<CameraEyesCallVideoActivity> c = Robolectric.buildActivity(CameraEyesCallVideoActivity.class, call).setup();
        assertTrue("rings", vibrating());
        // the push carries no password: the app asks for the device's
        AlertDialog pwd = dialog();
        ((EditText) pwd.findViewById(R.id.et_pwd)).setText("admin123");
        pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One connected channel on the camera marks the call as connected.
        await("connected", () -> (Integer) cam("channels") == 1);
        // the P2P thread then hands the screen its video tool (answering before it plays nothing)
        waitFor("the screen's video tool", () -> ReflectionHelpers.getField(c.get(), "videoTool") != null);
        return c;
    }

    /**
     * Reads Robolectric's shadow of the system vibrator, so true means a vibration is running
     * right now.
     */
    private static boolean vibrating() {
        return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Fetches up to 10 messages of this device and returns the answer field of the first row as an
     * int. That row is expected to be the call ring() created, and an empty result makes get(0)
     * throw.
     */
    private int answered() {
        BaseVo<Object> vo = api("/api/message/list", "deviceNo", "TE20210001", "pageSize", 10);
        @SuppressWarnings("unchecked") List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) vo.getResult()).get("result");
        return ((Number) list.get(0).get("answer")).intValue();
    }

    @Test
    public void answeredCallShowsTheCameraAndTalks() throws Exception {
        CameraEyesCallVideoActivity a = ring().get();
        assertFalse("no picture before answering", a.findViewById(R.id.rl_surface_view).isShown());
        tap(a.findViewById(R.id.im_any_call_start));
        await("video, sound and talk", () -> (Integer) cam("video") == 1 && (Integer) cam("audio") == 1
                && (Boolean) cam("talk") && (Long) cam("talkBytes") > 0);
        assertFalse("ringing stopped", vibrating());
        assertTrue(a.findViewById(R.id.rl_surface_view).isShown());
        // The answer flag reaches the backend asynchronously, so it is polled until it reads 1.
        await("answer recorded", () -> answered() == 1);
    }

    @Test
    public void hungUpCallStopsRingingAndCloses() throws Exception {
        ActivityController<CameraEyesCallVideoActivity> c = ring();
        tap(c.get().findViewById(R.id.im_any_call_stop));
        // Hang-up must call finish(). Robolectric does not run the rest of the lifecycle by
        // itself, so the next line drives pause, stop and destroy.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        assertFalse("ringing stopped", vibrating());
        // Destroying the screen must bring the camera's channel count back to 0.
        await("connection closed", () -> (Integer) cam("channels") == 0);
        assertEquals(0, answered());
    }
}
