/*
 * Drives four user journeys through the app's screens under Robolectric, each starting from the
 * home screen. Each test logs in, binds cameras and pushes messages through the test server, then
 * taps the views the way a user would. It checks three things: what the screens show, the unread
 * counts the app keeps (savedCounts) against the backend's (counts), and the backend's own records
 * fetched with api. Screens opened by a tap are taken with next or nextIntent. Results that
 * Robolectric does not deliver by itself are handed back with receiveResult. The private helpers
 * wrap the recurring steps: opening the home list and a tab, reaching the share screen, inviting
 * an account, reading permissions back, and tapping a calendar day.
 */
package com.talleto.iot.camera.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.KapinjiH264G711VideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.MsgActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.MsgVo;
import com.talleto.iot.camera.family.activity.InviteMemberActivity;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.DevicePermissionActivity;
import com.talleto.iot.camera.main.activity.DeviceShareActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.main.activity.MyQrActivity;
import com.talleto.iot.camera.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, motion-detection images, device sharing and permissions, my QR code, each from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR code is drawn, saved, shared and decoded again
public class MessagesJobsTest extends MessagesSupport {

    /**
     * Device numbers of the cameras bound in the tests. permissions() always queries CAM.
     */
    private static final String CAM = "TC20210001", CAM2 = "TC20210002";

    /**
     * visible() attaches the window so views are laid out and can be tapped. The wait holds until
     * the device list shows at least one row.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor("device list", () -> rows(main.getWindow().getDecorView(), R.id.gly_device) > 0);
        return main;
    }

    /** Taps the bottom tab's word, as the user does, and returns the page it opens. */
    private static View tab(MainActivity main, int tabId, int index) {
        // Taps the tab's text, not the tab container.
        tap(textOf(main.findViewById(tabId)));
        // Each tab's fragment is tagged with its index as a string. The wait needs both the
        // fragment and its view, because the view is created after the fragment is added.
        waitFor("tab " + index, () -> main.getFragmentManager().findFragmentByTag(String.valueOf(index)) != null
            && main.getFragmentManager().findFragmentByTag(String.valueOf(index)).getView() != null);
        return main.getFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    @Test
    public void messagesFromTheMyTabPageMarkReadAndDelete() {
        // The first visit comes before any message exists, to check the empty state and its text.
        loginAs("msg@example.com", "secret1");
        bind(CAM);
        MainActivity main = home();
        View my = tab(main, R.id.rly_my, 4);
        tap(textOf(my.findViewById(R.id.ly_tongzhi)));
        MsgActivity empty = next(main, MsgActivity.class);
        waitFor("empty state", () -> empty.findViewById(R.id.ly_no_data).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.str_no_sys_msg), ((TextView) empty.findViewById(R.id.tv_context)).getText().toString());

        // Twelve notices on CAM and one motion event with a jpg, so thirteen messages in all.
        for (int i = 0; i < 12; i++) server.pushMessage(CAM, 0, 0, "Notice " + i, null);
        server.pushMessage(CAM, 3, 1, "Someone passed", "jpg");
        // the scene tab reads the motion events and keeps the unread counts
        tab(main, R.id.lly_scene, 1);
        // Visiting the scene tab reads the single motion event. Detection is then 0, and the sum
        // equals the 12 unread notices.
        waitFor("unread counts", () -> savedCounts() != null && savedCounts().getSys() == 12);
        assertEquals(0, savedCounts().getDetection());
        assertEquals(12, savedCounts().getSum());

        tap(textOf(tab(main, R.id.rly_my, 4).findViewById(R.id.ly_tongzhi)));
        MsgActivity msgs = next(main, MsgActivity.class);
        ListView list = msgs.findViewById(R.id.swipe_target);
        // The first page holds 10 rows, newest first, so Notice 11 is at the top.
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("Notice 11", ((MsgVo) list.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, msgs.findViewById(R.id.ly_no_data).getVisibility());
        // Pulling up loads the remaining 2 rows, with the oldest, Notice 0, last.
        pullUp(msgs.findViewById(R.id.refreshLayout));
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("Notice 0", ((MsgVo) list.getAdapter().getItem(11)).getTitle());
        // the rows loaded by paging are marked read, on the backend and in the kept counts
        waitFor("marked read", () -> savedCounts().getSys() == 10);
        assertEquals(10, counts().getSys());
        assertEquals(10, savedCounts().getSum());

        // The long-click listener is called directly for position 0, Notice 11, which opens the
        // delete confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm();
        waitFor("deleted", () -> list.getAdapter().getCount() == 11);
        assertEquals(msgs.getString(R.string.str_del_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Notice 10", ((MsgVo) list.getAdapter().getItem(0)).getTitle());
        // Notice 11 was unread, so deleting it takes the unread notices from 10 to 9.
        assertEquals(9, counts().getSys());
        // Thirteen messages pushed minus one deleted leaves 12, read or unread.
        assertEquals(12, counts().getSum() + counts().getRead());
    }

    @Test
    public void motionDetectionImagesByDeviceAndDayOpenedAndDeleted() {
        loginAs("eye@example.com", "secret1");
        bind(CAM);
        bind(CAM2);
        // Two images on CAM and one video on CAM2. The video's id is kept to check the play URL
        // later.
        server.pushMessage(CAM, 3, 1, "Person passing", "jpg");
        server.pushMessage(CAM, 3, 1, "Person passing", "jpg");
        long video = server.pushMessage(CAM2, 3, 3, "Lingering", "avi").get(0);
        MainActivity main = home();
        View root = main.getWindow().getDecorView();

        // one camera's records from its row of the home list
        clickItem(root, R.id.gly_device, 0, R.id.ly_ipc_alarm, false);
        MotionDetectionAllImageActivity all = next(main, MotionDetectionAllImageActivity.class);
        View list = all.getWindow().getDecorView();
        waitFor("camera's images", () -> rows(list, R.id.recyclerView) == 2);
        // Three motion events were pushed. Reading this camera's two leaves one unread.
        waitFor("its events read", () -> savedCounts() != null && savedCounts().getDetection() == 1);
        clickItem(list, R.id.recyclerView, 0, R.id.rl_item_device, false);
        // The picture screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent full = shadowOf(all).getNextStartedActivityForResult().intent;
        SnapshotLocalActivity picture = Robolectric.buildActivity(SnapshotLocalActivity.class, full).setup().visible().get();
        assertEquals(2, ((ViewPager) picture.findViewById(R.id.picViewPager)).getAdapter().getCount());
        tap(picture.findViewById(R.id.im_del));
        confirm();
        waitFor("picture deleted", picture::isFinishing);
        // Robolectric does not return results by itself. Handing RESULT_OK back makes the list
        // reload, now with one image.
        shadowOf(all).receiveResult(full, Activity.RESULT_OK, new Intent());
        waitFor("list reloaded", () -> rows(list, R.id.recyclerView) == 1);

        // the account's records of all cameras on the scene tab, by device and by day
        View scene = tab(main, R.id.lly_scene, 1);
        // The scene tab lists every camera: one image left on CAM plus the video on CAM2.
        waitFor("all cameras", () -> rows(scene, R.id.recyclerView) == 2);
        tap(textOf(scene.findViewById(R.id.ly_device_filter)));
        // Row 2 of the device filter is the one the assertion below shows to be CAM2.
        clickItem(scene, R.id.list_search_device, 2, R.id.ly_item_device, false);
        waitFor("second camera only", () -> rows(scene, R.id.recyclerView) == 1);
        assertEquals(CAM2, ((TextView) scene.findViewById(R.id.tv_device_filter)).getText().toString());
        clickItem(scene, R.id.recyclerView, 0, R.id.rl_item_device, false);
        Intent play = nextIntent(main);
        assertEquals(KapinjiH264G711VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the media URL built from the server base, the message id and the
        // avi suffix.
        assertEquals(server.baseUrl() + "/media/msg/" + video + ".avi", play.getStringExtra("URL"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // No messages were pushed yesterday, so the list empties and the no-message view shows.
        pickDay(scene, yesterday);
        waitFor("nothing yesterday", () -> rows(scene, R.id.recyclerView) == 0);
        assertEquals(View.VISIBLE, scene.findViewById(R.id.rl_no_msg).getVisibility());
        pickDay(scene, Calendar.getInstance());
        waitFor("today again", () -> rows(scene, R.id.recyclerView) == 1);

        // several at once in edit mode
        tap(scene.findViewById(R.id.iv_right));
        clickItem(scene, R.id.recyclerView, 0, R.id.im_selector, false);
        tap(textOf(scene.findViewById(R.id.ly_delete)));
        confirm();
        waitFor("deleted", () -> rows(scene, R.id.recyclerView) == 0);
        // Cross-checks on the backend: of the type-3 messages, only CAM's remaining image is left.
        List<?> left = (List<?>) ((Map<?, ?>) api("/api/message/list", "type", 3).getResult()).get("result");
        assertEquals(1, left.size());
        assertEquals(CAM, ((Map<?, ?>) left.get(0)).get("deviceNo"));
    }

    @Test
    public void shareByLoginNameSetPermissionsAndUnshare() {
        // bob exists only as an account. ann logs in and owns CAM.
        server.addUser("bob@example.com", "secret1");
        loginAs("ann@example.com", "secret1");
        bind(CAM);
        MainActivity main = home();
        DeviceShareActivity share = openShare(main);
        // Before sharing, the share list holds one row, the administrator.
        waitFor("the administrator listed", () -> rows(share.getWindow().getDecorView(), R.id.device_share_recyclerView) == 1);

        // An unknown account is refused with the backend's message, and the permission screen
        // stays open.
        DevicePermissionActivity unknown = invite(share, "nobody@example.com");
        click(unknown.getWindow().getDecorView(), R.id.tv_submit1);
        waitFor("refused", () -> "account does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());

        DevicePermissionActivity bob = invite(share, "bob@example.com");
        // Selects the camera permission before submitting. The backend then stores the selection
        // as the text [1,2].
        click(bob.getWindow().getDecorView(), R.id.im_share_permission_camera);
        click(bob.getWindow().getDecorView(), R.id.tv_submit1);
        waitFor("shared", bob::isFinishing);
        assertEquals(bob.getString(R.string.str_invite_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[1,2]", permissions("bob@example.com"));

        // The share screen is opened again so its list is loaded fresh and shows bob.
        DeviceShareActivity again = openShare(main);
        View users = again.getWindow().getDecorView();
        waitFor("both listed", () -> rows(users, R.id.device_share_recyclerView) == 2);
        // Row 1 is bob, as the account name checked below shows.
        clickItem(users, R.id.device_share_recyclerView, 1, R.id.rl_device_item, false);
        DevicePermissionActivity rights = next(again, DevicePermissionActivity.class);
        assertEquals("bob@example.com", ((TextView) rights.findViewById(R.id.tv_context2)).getText().toString());
        assertTrue(rights.findViewById(R.id.im_share_permission_camera).isSelected());
        assertFalse(rights.findViewById(R.id.im_share_permission_setting).isSelected());
        // Turns on the setting permission and saves with the title-bar button, which makes the
        // stored text [1,2,4].
        click(rights.getWindow().getDecorView(), R.id.im_share_permission_setting);
        click(rights.getWindow().getDecorView(), R.id.tv_right);
        waitFor("saved", rights::isFinishing);
        assertEquals(rights.getString(R.string.str_update_permission), ShadowToast.getTextOfLatestToast());
        assertEquals("[1,2,4]", permissions("bob@example.com"));

        clickItem(users, R.id.device_share_recyclerView, 1, R.id.rl_device_item, false);
        DevicePermissionActivity cancel = next(again, DevicePermissionActivity.class);
        // The second submit button withdraws the share after confirmation, after which bob no
        // longer appears in CAM's user list.
        click(cancel.getWindow().getDecorView(), R.id.tv_submit2);
        confirm();
        waitFor("unshared", cancel::isFinishing);
        assertEquals(cancel.getString(R.string.str_cancel_share_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, permissions("bob@example.com"));
    }

    @Test
    public void myQrCodeSavedSharedAndScannedToShareADevice() throws Exception {
        // loginAs returns the account, whose QR code value the screen must show.
        UserVo bobUser = loginAs("bob@example.com", "secret1");
        MainActivity bobsHome = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        MyQrActivity qr = open(bobsHome, tab(bobsHome, R.id.rly_my, 4), R.id.iv_icon, MyQrActivity.class);
        // The save below works on the QR card, so it waits until the card has a height.
        waitFor("QR card laid out", () -> qr.findViewById(R.id.ly_qr_bitmap).getHeight() > 0);
        assertEquals(bobUser.getQrcode(), ((TextView) qr.findViewById(R.id.device_qr_number)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.im_qr)).getDrawable()).getBitmap());

        File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(camera.mkdirs() || camera.isDirectory()); // a phone's picture folder
        click(qr.getWindow().getDecorView(), R.id.btn_download_qr_image);
        // The saved picture is expected in DCIM/Camera, and exactly one file must be there.
        String[] saved = new File(camera, "Camera").list();
        assertNotNull(saved);
        assertEquals(Arrays.toString(saved), 1, saved.length);
        assertTrue(saved[0].endsWith("juyi.png"));

        click(qr.getWindow().getDecorView(), R.id.iv_right);
        // Sharing wraps an ACTION_SEND intent in a chooser. The picture is passed as a content URI
        // from the app's file provider, with read permission granted.
        Intent chooser = nextIntent(qr);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.talleto.iot.camera.fileprovider/external/TalletoCamera/MyShareQr.png", png.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the device owner scans the shared picture in the share screen's scanner
        loginAs("ann@example.com", "secret1");
        bind(CAM);
        MainActivity main = home();
        DeviceShareActivity share = openShare(main);
        clickText(share.getWindow().getDecorView(), share.getString(R.string.my_qr));
        CaptureActivity scanner = next(share, CaptureActivity.class);
        click(scanner.getWindow().getDecorView(), R.id.tv_album);
        // Scanning from the album starts a picker for a result. The picker's chooser is cleared
        // from the queue, then the saved picture's URI is returned as the picked data.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).clearNextStartedActivities(); // the album chooser
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
        // Decoding ends by starting the next screen, so the wait holds until an activity has been
        // started.
        waitFor("decoded", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        DevicePermissionActivity rights = next(scanner, DevicePermissionActivity.class);
        // The decoded value reaches the permission screen as the USER_ID extra.
        assertEquals(bobUser.getQrcode(), rights.getIntent().getStringExtra("USER_ID"));
        click(rights.getWindow().getDecorView(), R.id.tv_submit1);
        waitFor("shared", rights::isFinishing);
        // Submitting without changing any permission stores [1] for bob.
        assertEquals("[1]", permissions("bob@example.com"));
    }

    // ---- helpers ----

    private static DeviceShareActivity openShare(MainActivity main) {
        // The share entry of the first device row, which is CAM in the tests that call this.
        clickItem(main.getWindow().getDecorView(), R.id.gly_device, 0, R.id.ly_ipc_device_share, false);
        return next(main, DeviceShareActivity.class);
    }

    /** The share screen's "by phone / e-mail" entry, the account typed in, on to the permission screen. */
    private static DevicePermissionActivity invite(DeviceShareActivity share, String account) {
        // The entry whose text is the string str_phone opens the invite screen.
        clickText(share.getWindow().getDecorView(), share.getString(R.string.str_phone));
        InviteMemberActivity invite = next(share, InviteMemberActivity.class);
        ((TextView) invite.findViewById(R.id.et_value)).setText(account);
        click(invite.getWindow().getDecorView(), R.id.tv_submit);
        return next(invite, DevicePermissionActivity.class);
    }

    /** The permissions the backend keeps for that account on the camera; null when not shared. */
    @SuppressWarnings("unchecked")
    private static String permissions(String loginName) {
        // Walks CAM's user list on the backend and returns the permissions of the row whose
        // userName matches. It returns null when no row matches.
        for (Map<String, Object> u : (List<Map<String, Object>>) api("/api/device/user/list", "deviceNo", CAM).getResult()) {
            if (loginName.equals(u.get("userName"))) return (String) u.get("permissions");
        }
        return null;
    }

    /** Opens the scene tab's calendar and taps the day (a month back first when it lies in the last month). */
    private static void pickDay(View scene, Calendar day) {
        // Tapping the calendar title opens the calendar.
        tap(textOf(scene.findViewById(R.id.ly_calendar_title)));
        CalendarView calendar = scene.findViewById(R.id.calendar);
        // Only the month is compared, so any day outside the current month leads to one step back.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) tap(scene.findViewById(R.id.im_calender_previous));
        waitFor("calendar laid out", () -> calendar.getWidth() > 0);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Weeks are taken to start on Sunday, since DAY_OF_WEEK is 1 for Sunday. The cell is the
        // column offset of the 1st plus the day minus 1. For example, a month starting on
        // Wednesday (4) gives offset 3, so day 10 is cell 12: column 5, row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float density = calendar.getResources().getDisplayMetrics().density;
        // x is the centre of the column. y adds a 40 dp header to 90 pixels per row, so cell 12
        // gives x = width/7 × 5.5 and y = 40 dp + 135 px.
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f), y = 40 * density + 90 * (cell / 7 + 0.5f);
        long t = android.os.SystemClock.uptimeMillis();
        // A press and a release at the same point, 50 ms apart, so the calendar sees a tap on that
        // cell.
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the view (android:onClick text) whose text is the given string. */
    private static void clickText(View root, String text) {
        // The view is found by its text. If no view has that text, the test fails with its name.
        View v = find(root, text);
        assertNotNull("no view " + text, v);
        v.performClick();
        // Idling the main looper runs the work the click posted before the caller goes on.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
