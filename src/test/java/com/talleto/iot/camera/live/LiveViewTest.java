package com.talleto.iot.camera.live;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.Config;
import com.tutk.IOTC.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view of a cloud camera reached from the home list, over the app's P2P code against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a common phone: the live view's controls below the picture fit on it
public class LiveViewTest extends CameraFlow {
    private static final String UID = "TLTKA1B2C3D4E5F6G7H1";

    public LiveViewTest() {
        super(UID);
    }

    @Test
    public void liveViewSession() throws Exception {
        MainActivity main = homeWith("TC20210001");
        StandInCamera.register(UID, "cam-pwd-77"); // changed on the camera: the app's default password is refused
        Intent intent = clickDevice(main, R.id.rl_item_device);
        assertEquals(CloudCameraVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CloudCameraVideoActivity> c = Robolectric.buildActivity(CloudCameraVideoActivity.class, intent).setup();
        CloudCameraVideoActivity a = c.get();

        // wrong password: the password dialog; the right one connects and the stream starts
        AlertDialog dialog = CameraFlow.dialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("cam-pwd-77");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("frames and the badge", () -> (Integer) cam("video") == 1 && "LAN".equals(text(a, R.id.tv_network_mode))
                && text(a, R.id.tv_fps).matches("FPS：[1-9]\\d*"));
        assertTrue("PTZ enabled once the play starts", a.findViewById(R.id.iv_ptz).isEnabled());
        // listening: the camera's sound is on; the speaker button mutes and unmutes it
        await("camera sound", () -> (Integer) cam("audio") == 1);
        View sound = a.findViewById(R.id.im_sound);
        boolean muted = sound.isSelected();
        tap(sound);
        await("speaker toggled", () -> sound.isSelected() != muted);
        tap(sound);
        await("speaker back", () -> sound.isSelected() == muted);

        // talk: hold the voice button
        View voice = a.findViewById(R.id.bt_voice);
        touch(voice, MotionEvent.ACTION_DOWN, 1, 1);
        await("talk audio reaches the camera", () -> (Boolean) cam("talk") && (Long) cam("talkBytes") > 0);
        touch(voice, MotionEvent.ACTION_UP, 1, 1);
        await("talk ended", () -> !(Boolean) cam("talk"));

        // lens: close, then (after the 10 s guard) open again, and the stream comes back
        View lens = a.findViewById(R.id.im_lens);
        assertTrue("lens open", lens.isSelected());
        tap(lens);
        await("lens closed", () -> (Integer) cam("lens") == 1 && a.findViewById(R.id.rl_lens_close_board).getVisibility() == View.VISIBLE);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(a.getString(R.string.lens_open), text(a, R.id.tv_lens_open));
        tap(a.findViewById(R.id.tv_lens_open));
        await("lens open, streaming", () -> (Integer) cam("lens") == 0 && (Integer) cam("video") == 1);

        // PTZ: the joystick in the four directions, each followed by stop
        View ptz = a.findViewById(R.id.iv_ptz);
        assertTrue(ptz.isEnabled());
        tap(ptz);
        View stick = a.findViewById(R.id.joystick_view);
        float[][] at = {{0.5f, 0}, {0.5f, 1}, {0, 0.5f}, {1, 0.5f}}; // up, down, left, right
        for (float[] p : at) {
            await("joystick laid out", () -> stick.getWidth() > 0);
            touch(stick, MotionEvent.ACTION_DOWN, p[0] * stick.getWidth(), p[1] * stick.getHeight());
            touch(stick, MotionEvent.ACTION_UP, p[0] * stick.getWidth(), p[1] * stick.getHeight());
        }
        await("PTZ moves", () -> ((List<?>) cam("ptz")).containsAll(Arrays.asList(1, 2, 3, 6, 0)));
        tap(ptz);
        assertEquals("joystick closed", View.GONE, a.findViewById(R.id.rl_joystick_view).getVisibility());

        // pause and play again: the snapshot waits while the picture stands still
        View play = a.findViewById(R.id.im_play);
        tap(play);
        assertTrue("paused", play.isSelected() && !a.findViewById(R.id.iv_snapshot).isEnabled());
        tap(play);
        assertTrue("playing", !play.isSelected() && a.findViewById(R.id.iv_snapshot).isEnabled());

        // quality: standard definition
        a.findViewById(R.id.ctv_video_duration_select).performClick();
        a.findViewById(R.id.tv_standard_definition).performClick();
        await("quality level 5", () -> (Integer) cam("quality") == 5);

        // snapshot and a local recording, as files
        File dir = new File(Config.RECORD_FILE_PATH, UID);
        tap(find((View) a.findViewById(R.id.iv_snapshot).getParent(), a.getString(R.string.str_snapshot))); // the word on the button
        await("snapshot file", () -> count(new File(dir, "Snapshot"), ".jpg") == 1);
        View record = a.findViewById(R.id.iv_record);
        tap(record);
        await("recording", () -> count(new File(dir, "Record"), ".mp4") == 1 && a.findViewById(R.id.tv_record_time).getVisibility() == View.VISIBLE);
        // the app refuses to stop a recording shorter than 5 s of stream time
        await("5 s recorded", () -> (Integer) ReflectionHelpers.getField(a, "videoTime") - (Integer) ReflectionHelpers.getField(a, "startTime") >= 5);
        tap(record);
        File mp4 = new File(dir, "Record").listFiles()[0];
        await("recording stopped", () -> a.findViewById(R.id.tv_record_time).getVisibility() == View.GONE);
        assertTrue("recorded frames", mp4.length() > 1000);

        // the desktop shortcut request
        tap(a.findViewById(R.id.create_shortcut));
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("TC20210001", pinned.get(0).getIntent().getStringExtra("deviceNo"));

        // leaving closes the session
        a.findViewById(R.id.tv_left).performClick();
        c.pause().stop().destroy();
        await("session closed", () -> (Integer) cam("sessions") == 0);

        // the pinned shortcut opens the camera's live view again
        ActivityController<CloudCameraVideoActivity> fromShortcut = Robolectric.buildActivity(CloudCameraVideoActivity.class, pinned.get(0).getIntent()).setup();
        await("streaming from the shortcut", () -> (Integer) cam("video") == 1);
        fromShortcut.pause().stop().destroy();
        await("session closed", () -> (Integer) cam("sessions") == 0);

        // the local album of the device lists the snapshot and the recording
        Intent album = clickDevice(main, R.id.ly_ipc_photo);
        assertEquals(RecordLocalActivity.class.getName(), album.getComponent().getClassName());
        RecordLocalActivity local = Robolectric.buildActivity(RecordLocalActivity.class, album).setup().get();
        android.support.v7.widget.RecyclerView shots = local.findViewById(R.id.recyclerView);
        await("snapshot listed", () -> shots.getAdapter() != null && shots.getAdapter().getItemCount() == 2); // date title + snapshot
    }

    private static int count(File dir, String suffix) {
        File[] f = dir.listFiles((d, n) -> n.endsWith(suffix));
        return f == null ? 0 : f.length;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }
}
