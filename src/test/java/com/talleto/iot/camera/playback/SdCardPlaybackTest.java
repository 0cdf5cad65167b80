/*
 * Runs one scenario for SD-card playback, starting from the live view. It registers a factory
 * camera on the test server, binds it and waits for the live view's P2P connection. Then it drives
 * the camera's record list: an empty day, then a six-hour range queried through the query screen's
 * pickers, then the filter sheet's presets. It plays the newest record with sound, downloads it
 * while paused, seeks to the end, and deletes records both singly and in edit mode. filter and
 * pickRange open the filter sheet. pickRange hands the query screen's result back to the list with
 * PlaybackSupport.result, because the test builds each screen itself. An AudioTrack data listener
 * counts the bytes written, which is how sound is detected.
 */
package com.talleto.iot.camera.playback;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.RemoteVideoActivity;
import com.talleto.iot.camera.device.camera.activity.RemoteVideoPlayBackActivity;
import com.talleto.iot.camera.device.camera.activity.RemoteVideoQueryActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.tutk.camera.TutkP2pTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static com.talleto.iot.camera.playback.PlaybackSupport.tapItem;
import static com.talleto.iot.camera.playback.PlaybackSupport.next;
import static com.talleto.iot.camera.playback.PlaybackSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SD-card play-back from the live view: the camera's record list for the days picked, play, download, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's RGB_565 screenshots need real bitmaps
public class SdCardPlaybackTest extends AppTestSupport {
    /**
     * SERIAL is bound to the account. Downloads land in the UID's folder under RECORD_FILE_PATH.
     */
    private static final String SERIAL = "TP13SD000001", UID = "TP13SDCAMERA00000001";

    @After
    public void disconnect() {
        // Stops the P2P client that the live view connected, whether the test passed or failed.
        P2PUtil.stopP2PClient();
    }

    @Test
    public void listsPlaysDownloadsAndDeletesTheCamerasRecords() throws Exception {
        // Accumulates the byte count of every AudioTrack write. It is an AtomicLong, so the until
        // condition sees updates made from another thread.
        final AtomicLong soundBytes = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> soundBytes.addAndGet(data.length));
        loginAs("sd@example.com", "pw123456");
        server.addFactoryDevice(SERIAL, UID, "admin123", 3);
        PlaybackSupport.bind(SERIAL);
        MainActivity main = PlaybackSupport.home();
        tapItem(main.findViewById(R.id.gly_device), 0, R.id.rl_item_device);
        CloudCameraVideoActivity live = next(main, CloudCameraVideoActivity.class);
        // Waits until the client exists and its AV index is 0 or more.
        until("live view connected", () -> P2PUtil.mClientP2P != null && ((TutkP2pTool) P2PUtil.mClientP2P).getAvIndex() >= 0);
        tap(live.findViewById(R.id.im_video_data));
        RemoteVideoActivity records = next(live, RemoteVideoActivity.class);
        final RecyclerView list = records.findViewById(R.id.recyclerView);

        // a day without records: the list stays empty
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // Three days back, from 00:00 to 23:59, a day that holds none of the camera's records.
        pickRange(records, at(day, 0, 0), at(day, 23, 59));
        // Waits for the latest dialog to close, which means the query has been answered.
        until("the empty day's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getAdapter().getItemCount());
        // the last six hours: the camera's six records, newest first
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, -6);
        Calendar to = Calendar.getInstance();
        // The range runs from six hours ago to two minutes ahead, so records stamped at the
        // current minute still fall inside it.
        to.add(Calendar.MINUTE, 2);
        pickRange(records, from, to);
        until("the day's records", () -> list.getAdapter().getItemCount() == 6);
        // the filter sheet: "last 3 hours" keeps the three of the last three hours, "one day" all six
        filter(records, 0);
        until("the last three hours", () -> list.getAdapter().getItemCount() == 3);
        filter(records, 2);
        until("the last day", () -> list.getAdapter().getItemCount() == 6);

        // play the newest (20 s): pause, download while paused, resume, seek to the end
        tapItem(list, 0, R.id.rly_content);
        RemoteVideoPlayBackActivity play = next(records, RemoteVideoPlayBackActivity.class);
        final SeekBar bar = play.findViewById(R.id.app_video_seekBar);
        // The bar counts seconds here: 20 for the 20 s record.
        assertEquals(20, bar.getMax());
        final ImageView playButton = play.findViewById(R.id.app_video_play);
        // Playing is only accepted when three things hold together: progress has moved, sound was
        // written and the pause icon is shown.
        until("playing with sound", () -> bar.getProgress() >= 1 && soundBytes.get() > 0 && icon(playButton) == R.mipmap.ic_video_pause);
        playButton.performClick();
        until("paused", () -> icon(playButton) == R.mipmap.selector_camera_play);
        tap(play.findViewById(R.id.iv_download));
        // A failure toast ends the wait at once with an AssertionError, which until rethrows as it
        // is, instead of timing out after 30 s.
        until("download done", () -> { if (play.getString(R.string.str_download_failed).equals(ShadowToast.getTextOfLatestToast())) throw new AssertionError("download failed"); return play.getString(R.string.str_video_download_tips).equals(ShadowToast.getTextOfLatestToast()); });
        File[] files = new File(Config.RECORD_FILE_PATH, UID + "/DownLoad").listFiles();
        // Exactly one file is expected in the DownLoad folder.
        assertEquals(1, files.length);
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertEquals(5, in.read(head));
        }
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, head);
        // The size only needs to go past a lower bound, because the exact frame sizes are up to
        // the camera.
        assertTrue(files[0].length() > 10000); // 20 s of frames

        playButton.performClick();
        until("resumed", () -> icon(playButton) == R.mipmap.ic_video_pause);
        // The listener's stop-tracking call makes the screen seek to 17, and playback then runs on
        // to the maximum, 20.
        bar.setProgress(17);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        until("end of the file", () -> bar.getProgress() == 20);

        // delete it from the play-back screen: back to a list of five from the camera
        play.findViewById(R.id.iv_del).performClick();
        confirm();
        until("deleted", play::isFinishing);
        // Delivers the play screen's result to the list, which then reloads from the camera: 6
        // minus 1 gives 5.
        PlaybackSupport.result(play, records);
        until("list reloaded", () -> list.getAdapter().getItemCount() == 5);

        // delete two more, chosen in the edit mode
        records.findViewById(R.id.iv_right).performClick();
        // In edit mode, tapping a row selects it rather than opening it.
        tapItem(list, 0, R.id.rly_content);
        tapItem(list, 1, R.id.rly_content);
        records.findViewById(R.id.tv_del).performClick();
        confirm();
        // 5 minus the two selected rows leaves 3.
        until("two deleted", () -> list.getAdapter().getItemCount() == 3);
        ((SmartRefreshLayout) records.findViewById(R.id.refreshLayout)).autoRefresh();
        // A fresh refresh asks the camera again, so still having 3 proves that the deletes reached
        // the camera.
        until("the camera keeps three", () -> list.getAdapter().getItemCount() == 3);
    }

    private static int icon(ImageView view) {
        // Tells which resource the image was last set from, for comparing against the play and
        // pause icons.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        // Works on a clone so the caller's calendar stays unchanged. Seconds keep their current
        // value.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    /** Opens the filter sheet and picks the item at that position. */
    private static void filter(RemoteVideoActivity records, int position) {
        records.findViewById(R.id.filter).performClick();
        // Clicks the sheet's list item at that position without a row view, as a tap would.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, position);
    }

    /** Filter, "customize": picks the start and end in the query screen's date pickers and queries. */
    private static void pickRange(RemoteVideoActivity records, Calendar start, Calendar end) {
        filter(records, 4);
        RemoteVideoQueryActivity query = next(records, RemoteVideoQueryActivity.class);
        query.findViewById(R.id.rly_starttime).performClick();
        pick(query, start);
        query.findViewById(R.id.rly_endtime).performClick();
        pick(query, end);
        query.findViewById(R.id.tv_query).performClick();
        // Pressing query must close the screen, otherwise there is no result to hand back.
        assertTrue(query.isFinishing());
        PlaybackSupport.result(query, records);
    }

    /** Sets the picker's wheels (year, month, day, hour, minute) and presses its "sure". */
    private static void pick(RemoteVideoQueryActivity query, Calendar c) {
        // The picker is a dialog fragment tagged "hour_minute"; it is ready once that tag is
        // found.
        until("picker", () -> query.getSupportFragmentManager().findFragmentByTag("hour_minute") != null);
        DialogFragment picker = (DialogFragment) query.getSupportFragmentManager().findFragmentByTag("hour_minute");
        ViewGroup root = (ViewGroup) picker.getView();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are the NumberPicker children of the root's second child, in the order year,
        // month, day, hour, minute.
        ViewGroup row = (ViewGroup) root.getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof NumberPicker) wheels.add((NumberPicker) row.getChildAt(i));
        // The month is Calendar.MONTH + 1 because Calendar counts months from 0. The day is parked
        // at 1 while the other wheels are set.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < 5; i++) wheels.get(i).setValue(values[i]);
        // The day wheel's maximum is set to the picked month's length before the real day is set,
        // so a day such as the 31st fits even when the wheel held a shorter month.
        wheels.get(2).setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        wheels.get(2).setValue(c.get(Calendar.DAY_OF_MONTH));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The query screen is only read on once the picker has gone.
        until("picker closed", () -> query.getSupportFragmentManager().findFragmentByTag("hour_minute") == null);
    }
}
