/*
 * Drives one Robolectric session through a cloud camera's recorded videos, from the live view's
 * cloud tab to deletion on the backend. It logs in, binds the camera and checks that the test
 * server refuses uploads while the device has no plan. It then redeems a CD key for a plan, seeds
 * three videos (two today, one yesterday) and follows them onto the live view strip, the history
 * play-back and the all-videos screen, where the calendar picks yesterday. Screens follow one
 * another through PlaybackSupport.next/open, reading the intent the previous screen started, and
 * every wait is an until loop that advances the main looper.
 */
package com.talleto.iot.camera.playback;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAllVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraHistoryPlaybackActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.fragment.CloudSaveListFragment;
import com.talleto.iot.camera.main.fragment.ImageSmartListFragment;
import com.talleto.iot.camera.util.P2PUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.talleto.iot.camera.playback.PlaybackSupport.tapItem;
import static com.talleto.iot.camera.playback.PlaybackSupport.next;
import static com.talleto.iot.camera.playback.PlaybackSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Cloud videos from the live view: the notice without a plan, the day list and calendar, play, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudVideoTest extends AppTestSupport {
    /**
     * The one serial used by the test server, the API calls and the binding, so every step
     * concerns the same camera.
     */
    private static final String SERIAL = "TC20210002";

    @After
    public void disconnect() {
        // Runs after each test so the P2P client the live view may have started does not carry
        // over into the next test.
        P2PUtil.stopP2PClient();
    }

    @Test
    public void listsPlaysAndDeletesTheDevicesCloudVideos() throws Exception {
        loginAs("cloud@example.com", "pw123456");
        PlaybackSupport.bind(SERIAL);
        // Without a plan the server answers -1 instead of a video id; the later calls return a
        // value that the final assertion names.
        assertEquals("no plan, no upload", -1, server.addCloudVideo(SERIAL, System.currentTimeMillis(), 10, 1));
        MainActivity main = PlaybackSupport.home();
        // Taps the first item of the home device grid; open then builds the live view from the
        // intent that tap started.
        tapItem(main.findViewById(R.id.gly_device), 0, R.id.rl_item_device);
        ActivityController<CloudCameraVideoActivity> liveCtl = PlaybackSupport.open(main, CloudCameraVideoActivity.class);
        final CloudCameraVideoActivity live = liveCtl.get();
        final View tab = PlaybackSupport.fragmentView(live, CloudSaveListFragment.class); // the live view's "cloud" tab
        // Waiting for the notice fixes the tab's no-plan state before a plan is added below.
        until("the no-cloud-service notice", () -> tab.findViewById(R.id.ly_go_open_cloud_save).isShown());

        // a plan from a CD key the test issued, then the camera uploads two videos today and one yesterday
        @SuppressWarnings("unchecked") List<Map<String, Object>> plans = (List<Map<String, Object>>) api("/api/cloud/list").getResult();
        // The key is issued for the tid of the first plan listed by /api/cloud/list, so redeeming
        // it on the next line gives the device that plan.
        server.addCdKey("P13-CLOUD", ((Number) plans.get(0).get("tid")).longValue());
        assertEquals(200, api("/api/cloud/use/code", "deviceNo", SERIAL, "code", "P13-CLOUD").getCode());
        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
        // today becomes 00:10 of the current day and yesterday 12:mm of the day before, the other
        // fields keeping the current time: at 15:42:07 today is 00:10:07 and yesterday 12:42:07 of
        // the previous day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 10);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        server.addCloudVideo(SERIAL, today.getTimeInMillis(), 10, 1);
        // One minute after the first, so both of today's videos stay within the day; these two are
        // the count of 2 awaited below.
        server.addCloudVideo(SERIAL, today.getTimeInMillis() + 60000, 10, 2);
        // Kept so the deletion check at the end can name the video in its message.
        long old = server.addCloudVideo(SERIAL, yesterday.getTimeInMillis(), 10, 1);

        liveCtl.pause().resume(); // back on the live view
        final RecyclerView strip = tab.findViewById(R.id.horizontal_recyclerview_video);
        // The count is 2 because the strip must show exactly the two videos seeded for today, not
        // yesterday's.
        until("today's videos on the live view", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);

        // the history play-back: days from the backend, today's list, play from one on
        tab.findViewById(R.id.tv_quick_review_day).performClick();
        // Built from the intent the quick-review click asked for; next asserts it is the history
        // screen.
        CloudCameraHistoryPlaybackActivity history = next(live, CloudCameraHistoryPlaybackActivity.class);
        final ListView days = history.findViewById(R.id.lv_video);
        until("today's history", () -> days.getAdapter().getCount() == 2);
        history.finish();

        tap(textOf(tab.findViewById(R.id.ly_all_video)), tab); // through the tab: its place in the live view is the live view's layout
        CloudCameraAllVideoActivity all = next(live, CloudCameraAllVideoActivity.class);
        // close the live view: its decoder thread's SystemClock.sleep calls would run Robolectric's clock (and the player) ahead.
        // Its tabs' requests, still running, fail after it is gone
        CloudSaveListFragment cloudTab = PlaybackSupport.fragment(live, CloudSaveListFragment.class);
        ImageSmartListFragment detectionTab = PlaybackSupport.fragment(live, ImageSmartListFragment.class);
        // The first lambda issues four request calls, matching the 4 passed in; the second takes
        // the live view through pause, stop and destroy.
        leaveWhileWaiting(4, () -> {
            cloudTab.requestCloudSaveStatus();
            cloudTab.requestAllCloudVideoListData();
            detectionTab.requestDeviceDetectionStatus();
            detectionTab.requestMotionDetectionListData();
        }, () -> liveCtl.pause().stop().destroy());
        final RecyclerView list = all.findViewById(R.id.recyclerView);
        // The all-videos screen opens on today, so its list holds today's two videos.
        until("today's videos", () -> list.getAdapter().getItemCount() == 2);

        // yesterday, picked in the calendar
        tap(all.findViewById(R.id.tv_video_date));
        // When yesterday lies in the previous month (today is the 1st), the calendar is moved back
        // one month first, so tapDay's cell is in the month shown.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) tap(all.findViewById(R.id.im_calender_previous));
        tapDay((CalendarView) all.findViewById(R.id.calendar), yesterday);
        until("yesterday's video", () -> list.getAdapter().getItemCount() == 1);
        // The date label shows the picked day formatted as yyyy/MM/dd.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime()), ((TextView) all.findViewById(R.id.tv_video_date)).getText().toString());

        // play it: its real length (10 s), faster, paused and resumed, sought to the end
        tapItem(list, 0, R.id.rl_item_all_video);
        CloudCameraCloudVideoPlayActivity play = next(all, CloudCameraCloudVideoPlayActivity.class);
        final SeekBar bar = play.findViewById(R.id.cloud_video_seekbar);
        // The seek bar is enabled once the player is prepared, so seeking and speed changes are
        // only tried after that.
        until("prepared", bar::isEnabled);
        final TextView now = play.findViewById(R.id.tv_video_current_time); // set by the player's timer through the main thread
        until("the play time", () -> now.getText().toString().startsWith("00:0"));
        // The max is in milliseconds: 10 s, the length passed as the third argument of
        // addCloudVideo for this video.
        assertEquals(10000, bar.getMax());
        tap(play.findViewById(R.id.cloud_video_speed));
        // One tap on the speed button moves it from normal speed to x2.0.
        assertEquals("x2.0", ((TextView) play.findViewById(R.id.cloud_video_speed)).getText().toString());
        tap(play.findViewById(R.id.iv_video_play));
        // Pausing shows the im_play overlay, which the next tap uses to resume.
        assertEquals(View.VISIBLE, play.findViewById(R.id.im_play).getVisibility());
        tap(play.findViewById(R.id.im_play));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand as a drag would call it: start, move to 9000 of 10000 ms,
        // stop; the last second then plays out until the finished toast.
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 9000, true);
        seek.onStopTrackingTouch(bar);
        until("the end", () -> play.getString(R.string.video_finished_playing).equals(ShadowToast.getTextOfLatestToast()));
        // After the end the replay control is labelled with str_replay.
        assertEquals(play.getString(R.string.str_replay), textOf(play.findViewById(R.id.im_replay)).getText().toString());
        play.finish();

        // delete all of the day's videos
        all.findViewById(R.id.tv_right).performClick();
        all.findViewById(R.id.tv_selector_all).performClick();
        tap(all.findViewById(R.id.im_delete));
        confirm();
        until("deleted", () -> all.getString(R.string.str_del_success).equals(ShadowToast.getTextOfLatestToast()));
        // Asks the backend for yesterday's list (date as yyyyMMdd), so the check covers the server
        // and not only the screen.
        BaseVo<Object> left = api("/api/device/camera/all/playback/list", "deviceNo", SERIAL,
                "startTime", new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime()));
        assertEquals("video " + old + " gone", 0, ((List<?>) left.getResult()).size());
        // The empty-list view appears once the screen has dropped the deleted items.
        until("the day's list empty", () -> all.findViewById(R.id.tv_video_null).getVisibility() == View.VISIBLE);
    }

    /** Taps the day's cell of the month view (7 columns, Sunday first, under the week bar). */
    private static void tapDay(CalendarView calendar, Calendar day) {
        // Cell positions are taken from the view's width, so the view must be laid out first.
        until("calendar laid out", () -> calendar.getWidth() > 0);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Zero-based index in the month grid: blank cells before the 1st (DAY_OF_WEEK is 1 for
        // Sunday) plus the day of month minus 1; a month starting on Tuesday (3) with day 10 gives
        // 2 + 9 = 11, row 1, column 4.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float density = calendar.getResources().getDisplayMetrics().density;
        // x is the centre of the column; y skips a 40 dp week bar and takes rows as 90 px, not
        // scaled by density. For cell 11 on a 700 px wide view: x = 100 * 4.5 = 450, y = 40 *
        // density + 135.
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f), y = 40 * density + 90 * (cell / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form a tap that the CalendarView takes as
        // picking that day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
