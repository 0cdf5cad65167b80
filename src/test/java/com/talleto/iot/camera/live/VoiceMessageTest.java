/*
 * Tests a cloud camera's quick voice messages under Robolectric, reached from its live view. The
 * test installs an AAC encoder and a microphone source that produces a tone. It records two
 * messages of different lengths by holding the button, and checks each in the camera's slot list
 * and in the screen's list. It then deletes the first, and plays and deletes the second. The fed
 * and limit arrays are shared between the test and the microphone source, and micOff removes both
 * shadows after the test.
 */
package com.talleto.iot.camera.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.QuicklyVoiceMessage;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera's voice messages, from its live view: list, record (and so send), play, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceMessageTest extends CameraFlow {

    public VoiceMessageTest() {
        super("TLTKA1B2C3D4E5F6G7H2");
    }

    /**
     * Robolectric's audio source and codec list are static shadow state. Clearing them after each
     * test keeps them out of later tests.
     */
    @After
    public void micOff() {
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void recordsSendsPlaysAndDeletesAVoiceMessage() throws Exception {
        // the phone's AAC encoder (Robolectric's stand-in codec copies its input) with a real encoder's input size
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        Intent live = clickDevice(homeWith("TC20210002"), R.id.rl_item_device);
        CloudCameraVideoActivity video = Robolectric.buildActivity(CloudCameraVideoActivity.class, live).setup().get();
        await("live view", () -> (Integer) cam("video") == 1);
        video.findViewById(R.id.tv_quick_voice).performClick();
        QuicklyVoiceMessage a = Robolectric.buildActivity(QuicklyVoiceMessage.class, shadowOf(video).getNextStartedActivity()).setup().get();
        RecyclerView list = a.findViewById(R.id.rl_ring_list);
        // The empty list is checked together with one open session, the one the live view still
        // holds.
        await("empty list", () -> list.getAdapter().getItemCount() == 0 && (Integer) cam("sessions") == 1);

        // record: hold the button while the microphone gives a tone (0.25 s, then 3.5 s: more than 127 packets of 800 bytes); releasing sends it
        final int[] fed = {0}, limit = {8000};
        // Each read returns at most the bytes left before limit, rounded down to an even count so
        // no 16-bit sample is split. Once the limit is reached it returns 0.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                if (fed[0] >= limit[0]) return 0;
                int n = Math.min(len, limit[0] - fed[0]) & ~1;
                for (int i = 0; i < n; i += 2) {
                    // fed and i are both even, so (fed + i) / 2 is the exact sample index. At
                    // 16000 samples a second, 8000 bytes are 4000 samples and 112000 bytes are
                    // 56000.
                    short v = (short) (8000 * Math.sin((fed[0] + i) / 2 * 2 * Math.PI * 440 / 16000));
                    // Little-endian 16-bit sample: the low byte first, then the high byte.
                    buf[off + i] = (byte) v;
                    buf[off + i + 1] = (byte) (v >> 8);
                }
                fed[0] += n;
                return n;
            }
        });
        // two messages: slots 0 and 1
        View button = a.findViewById(R.id.rl_voice_submit);
        // Before each press, fed is reset and limit is set, so the source gives a fresh tone of
        // the chosen length.
        for (int n = 1; n <= 2; n++) {
            fed[0] = 0;
            limit[0] = n == 1 ? 8000 : 112000;
            touch(button, MotionEvent.ACTION_DOWN);
            // The button stays held until the source has handed out every byte, so the recording
            // covers the whole tone.
            await("microphone read", () -> fed[0] >= limit[0]);
            touch(button, MotionEvent.ACTION_UP);
            // Copied into effectively final locals, because the lambda below cannot capture the
            // loop variable n.
            int slot = n - 1, rows = n;
            // The camera's entry for the slot must exceed half the bytes fed: over 4000 for the
            // first message and over 56000 for the second. The list must also show one row per
            // message.
            await("stored on the camera and listed", () -> (Integer) ((List<?>) cam("rings")).get(slot) > limit[0] / 2 && list.getAdapter().getItemCount() == rows);
        }
        // Measuring and laying out the RecyclerView at 1080 by 1920 makes it create row views.
        // Without them, getChildAt(0) in delete returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // delete the first after confirming; the remaining row is slot 1: it plays and deletes slot 1
        delete(list);
        // The camera reports a deleted slot as -1.
        await("first deleted", () -> ((List<?>) cam("rings")).get(0).equals(-1) && list.getAdapter().getItemCount() == 1);
        // Laid out again, so that the remaining row becomes child 0.
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.im_start_voice).performClick();
        await("played", () -> (Integer) cam("ringPlayed") == 1);
        delete(list);
        await("deleted", () -> list.getAdapter().getItemCount() == 0);
        // After both deletes, all eight slots the camera reports read -1.
        assertEquals(Arrays.asList(-1, -1, -1, -1, -1, -1, -1, -1), cam("rings"));
    }

    /**
     * Long-presses the first laid-out row and confirms the latest alert dialog, which deletes that
     * row's message.
     */
    private static void delete(RecyclerView list) {
        list.getChildAt(0).findViewById(R.id.rl_voice_item).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Sends a single touch event at (1, 1) in the view. Press and release are sent as separate
     * calls, which holding the record button needs.
     */
    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
