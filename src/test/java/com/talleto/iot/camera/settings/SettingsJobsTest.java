/*
 * Robolectric tests that change a camera's settings through the app's screens and check each
 * change twice: in the test server's device record and by reading the value back from the camera
 * over P2P. Each test starts at settingsFromLiveView, which logs in, binds one of two cameras,
 * opens it from the home list through its live view and waits until the settings screen holds the
 * backend's record. Later screens open from there with the SettingsSupport helpers (open, tapOpen,
 * next, clickRow, label); saved values are awaited with waitForDevice, which polls
 * server.deviceInfo. Camera reads go through camera with a listener class and a lambda that sends
 * the P2P request, its answer arriving as an Object array.
 */
package com.talleto.iot.camera.settings;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveren.common.util.AccountUtil;
import com.syveren.common.view.SwitchButton;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.PowerMangerActivity;
import com.talleto.iot.camera.device.camera.activity.*;
import com.talleto.iot.camera.device.cloudcamera.activity.*;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.*;
import com.tutk.IOTC.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.talleto.iot.camera.settings.SettingsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Camera and alarm settings, reached from the home list and the live views' settings buttons, read back from camera and backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {
    /**
     * The two serials pick the two paths of settingsFromLiveView: any serial other than EYES takes
     * the cloud camera branch.
     */
    private static final String EYES = "TE20210001", CLOUD = "TC20210001";

    @After
    public void disconnect() {
        // Stops the P2P client after each test, since every test opens a live view that uses it.
        P2PUtil.stopP2PClient();
    }

    /** Logs in, binds the camera, opens it from the home list and its live view, and presses the live view's settings button. */
    private Activity settingsFromLiveView(String deviceNo) {
        loginAs("set@example.com", "pw123456");
        bind(deviceNo);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = main.findViewById(R.id.gly_device);
        waitFor("home list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Lays the list out at 1080x1920 so that getChildAt(0) returns the first device's item
        // view and can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Activity settings;
        if (EYES.equals(deviceNo)) {
            Activity first = open(list.getChildAt(0), main, R.id.rl_item_device, CameraEyesVideoFirstActivity.class);
            // Waits for a P2P client with a non-negative status and for the first screen's video
            // area to be enabled before entering the live view.
            waitFor("P2P session", () -> P2PUtil.mClientP2P != null && P2PUtil.status >= 0 && first.findViewById(R.id.rl_camera_eyes_video).isEnabled());
            Activity live = tapOpen(first, first.findViewById(R.id.tv_eyes_first_context), CameraEyesVideoActivity.class);
            tap(live.findViewById(R.id.iv_rotate)); // rotation: the live view's mirror button
            // The second value of the camera's rotate answer must read 1 after the tap, showing
            // the button reached the camera itself.
            waitFor("rotation on the camera", () -> num(camera(GetVideoRotateListener.class, l -> P2PUtil.mClientP2P.getVideoRotateMode((GetVideoRotateListener) l))[1]) == 1);
            settings = open(live, R.id.iv_right, CameraSettingActivity.class);
        } else {
            Activity live = open(list.getChildAt(0), main, R.id.rl_item_device, CloudCameraVideoActivity.class);
            // The cloud live view needs no extra tap; a non-negative session id is what is taken
            // as the link being ready.
            waitFor("P2P session", () -> P2PUtil.mClientP2P != null && P2PUtil.mClientP2P.getSid() >= 0);
            settings = open(live, R.id.iv_right, NewCloudCameraSettingActivity.class);
        }
        // the backend's record (/api/device/info) replaces the live view's copy, which has an admin id but no detection area
        waitFor("device record", () -> ((DeviceDetailVo) ReflectionHelpers.getField(settings, "deviceDetailVo")).getDetectArea() != null);
        return settings;
    }

    private Map<String, Object> device(String deviceNo) {
        // Read afresh on each call, so the polling waits below see the server's updates.
        return server.deviceInfo(deviceNo);
    }

    private void waitForDevice(String deviceNo, String key, Object value) {
        // Both sides go through String.valueOf, so an Integer 1 matches "1" and a null expected
        // value matches a missing or null key, as with adminId after deletion.
        waitFor(key + " = " + value, () -> String.valueOf(value).equals(String.valueOf(device(deviceNo).get(key))));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void cameraRenamePasswordInformationAndDelete() {
        Activity settings = settingsFromLiveView(EYES);
        // Settings rows are found by their label text, so these tests follow the shown strings.
        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_device_info));
        CameraInfoActivity info = next(settings, CameraInfoActivity.class);
        // The version shown must equal the version in the server's record for the device.
        assertEquals(device(EYES).get("version"), ((TextView) info.findViewById(R.id.tv_version)).getText().toString());

        clickRow(info, R.id.recycleView, info.getString(R.string.str_device_name));
        CameraModifyNameActivity rename = next(info, CameraModifyNameActivity.class);
        // An empty name is refused with a toast, and the later wait shows the valid name reaching
        // the backend.
        type(rename, R.id.et_value, "");
        rename.findViewById(R.id.tv_right).performClick();
        assertEquals(rename.getString(R.string.str_please_input_device_name), ShadowToast.getTextOfLatestToast());
        type(rename, R.id.et_value, "Porch");
        rename.findViewById(R.id.tv_right).performClick();
        waitForDevice(EYES, "deviceName", "Porch");

        clickRow(info, R.id.recycleView, info.getString(R.string.str_modify_pwd));
        CameraVerificationPasswordActivity check = next(info, CameraVerificationPasswordActivity.class);
        // A wrong device password gives the error toast and no new screen; the right one,
        // admin123, opens the change screen.
        type(check, R.id.et_value, "guess");
        check.findViewById(R.id.tv_submit).performClick();
        assertEquals(check.getString(R.string.str_device_pwd_error), ShadowToast.getTextOfLatestToast());
        type(check, R.id.et_value, "admin123");
        CloudCameraChangePasswordActivity change = open(check, R.id.tv_submit, CloudCameraChangePasswordActivity.class);
        type(change, R.id.et_old_pwd, "admin123");
        change.findViewById(R.id.btn_change_password_next).performClick();
        type(change, R.id.et_new_pwd, "porch-pwd");
        type(change, R.id.et_again_new_pwd, "porch-pwd");
        change.findViewById(R.id.btn_change_password_submit).performClick();
        // The new password must appear in the backend record before the camera is asked.
        waitForDevice(EYES, "password", "porch-pwd");
        assertEquals(-1, (int) camera(UpdatePwdListener.class, l -> { // the camera now checks the new password
            P2PUtil.mClientP2P.setUpdatePwdListener((UpdatePwdListener) l);
            return P2PUtil.mClientP2P.updatePassWord("admin123", "other-pwd");
        })[0]);

        // The info screen's submit button unbinds the device; after the confirm the backend clears
        // adminId and the app goes back home.
        info.findViewById(R.id.tv_submit).performClick();
        confirm();
        waitForDevice(EYES, "adminId", null);
        next(info, MainActivity.class);
    }

    @Test
    public void cameraOtherAlarmAndVideoSettingsAndRestart() {
        Activity settings = settingsFromLiveView(EYES);
        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_other_setting));
        CameraSettingOtherActivity other = next(settings, CameraSettingOtherActivity.class);
        TextView sd = other.findViewById(R.id.tv_sd_save_status);
        // The SD status reads normal once the camera's information has arrived, so the format step
        // runs on a known card.
        waitFor("SD card status", () -> other.getString(R.string.normal).equals(sd.getText().toString()));
        clickSwitch(other, other.getString(R.string.str_infrared_switch));
        waitForDevice(EYES, "nightMode", 1);
        Object[] night = camera(GetInfraredNightListener.class, l -> P2PUtil.mClientP2P.getInfraredNight((GetInfraredNightListener) l));
        // Both values of the camera's infrared answer are checked as one string, so a mismatch
        // shows both.
        assertEquals("15 1", num(night[0]) + " " + num(night[1]));
        clickSwitch(other, other.getString(R.string.str_24_hour_system));
        waitForDevice(EYES, "timeFormat", 1);
        // Tapping the SD status offers to format the card; after the confirm and the success
        // toast, the card's free space equals its total.
        tap(sd);
        confirm();
        waitFor("format result", () -> other.getString(R.string.str_format_sd_success).equals(ShadowToast.getTextOfLatestToast()));
        Object[] card = camera(GetDeviceInfoListener.class, l -> P2PUtil.mClientP2P.getDeviceInfo((GetDeviceInfoListener) l));
        com.talleto.p2p.entity.CameraInfo ci = (com.talleto.p2p.entity.CameraInfo) card[0];
        assertEquals(ci.getTotal(), ci.getFree());

        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_device_alert_setting));
        CameraSettingAlarmActivity alarm = next(settings, CameraSettingAlarmActivity.class);
        clickRow(alarm, R.id.recycleView, alarm.getString(R.string.str_motion_detection));
        ModifyMotionDetectionActivity motion = next(alarm, ModifyMotionDetectionActivity.class);
        // The first model on the motion screen is stored as sensitivity 99 on the backend and read
        // back as 99 from the camera.
        motion.findViewById(R.id.rly_model1).performClick();
        motion.findViewById(R.id.tv_right).performClick();
        waitForDevice(EYES, "sensitivity", 99);
        assertEquals(99, num(camera(GetMotionDetectionDensitivityListener.class, l -> P2PUtil.mClientP2P.getMotionDerect((GetMotionDetectionDensitivityListener) l))[0]));
        clickRow(alarm, R.id.recycleView, alarm.getString(R.string.str_device_ring));
        CameraSettingRingActivity ring = next(alarm, CameraSettingRingActivity.class);
        tap(label(ring, R.string.str_device_mute));
        ring.findViewById(R.id.tv_right).performClick();
        waitForDevice(EYES, "reminderSound", 0); // a cloud-bound camera's ring goes to the backend only
        // The alarm screen's record is changed in place and handed to a second ring screen built
        // directly, so its ap flag decides where the save goes.
        DeviceDetailVo onHotspot = (DeviceDetailVo) ReflectionHelpers.getField(alarm, "deviceDetailVo");
        onHotspot.setAp(true); // reached on its own hotspot, the camera is asked itself; a refusal is not taken as saved
        // Armed just before the save so the refusal meets this save's request; the failure toast
        // and the still-open screen show it was not treated as saved.
        StandInCamera.refuseNext("TLTKA1B2C3D4E5F6G7H3", 61464);
        CameraSettingRingActivity apRing = Robolectric.buildActivity(CameraSettingRingActivity.class,
                new android.content.Intent(context(), CameraSettingRingActivity.class).putExtra("EXTRA_DATA", onHotspot)).setup().get();
        tap(label(apRing, R.string.str_device_mute));
        apRing.findViewById(R.id.tv_right).performClick();
        waitFor("refusal shown", () -> apRing.getString(R.string.str_submit_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(apRing.isFinishing());
        // Reset because the record is still the alarm screen's own, used by the rows opened from
        // it below.
        onHotspot.setAp(false);
        clickRow(alarm, R.id.recycleView, alarm.getString(R.string.str_device_notice_mode));
        CameraSettingNoticeActivity notice = next(alarm, CameraSettingNoticeActivity.class);
        assertEquals(notice.getString(R.string.str_device_ring), textOf(notice.findViewById(R.id.rly_model2)).getText().toString());
        assertTrue(notice.findViewById(R.id.rly_model2).isSelected()); // the account's mode as it opens
        TextView byDefault = textOf(notice.findViewById(R.id.rly_model1));
        assertEquals(notice.getString(R.string.str_device_default), byDefault.getText().toString());
        tap(byDefault);
        assertTrue(notice.findViewById(R.id.rly_model1).isSelected());
        notice.findViewById(R.id.tv_right).performClick();
        // The wait reads the account cache, so it passes only when the saved answer has been
        // stored there.
        waitFor("notice mode saved from the backend's answer", () -> AccountUtil.getInstance().getAccountInfo(context()).getNoticeMode() == 0);

        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_device_video_setting));
        CameraSettingVideoModeActivity video = next(settings, CameraSettingVideoModeActivity.class);
        tap(label(video, R.string.str_record_mode_full_time));
        video.findViewById(R.id.tv_right).performClick();
        // Full-time recording is stored as avMode 1 and read back as 1 from the camera.
        waitForDevice(EYES, "avMode", 1);
        assertEquals(1, num(camera(GetVideoModeListener.class, l -> P2PUtil.mClientP2P.getVideoMode((GetVideoModeListener) l))[0]));

        settings.findViewById(R.id.tv_submit).performClick(); // restart
        confirm();
        // Restart is answered with the success toast, after which the settings screen starts
        // MainActivity.
        waitFor("restart answered", () -> settings.getString(R.string.str_operation_success).equals(ShadowToast.getTextOfLatestToast()));
        next(settings, MainActivity.class);
    }

    @Test
    public void cloudCameraAlarmSettings() {
        Activity settings = settingsFromLiveView(CLOUD);
        // The cloud settings screens are opened by view id rather than by row label.
        CloudCameraAlarmSettingActivity alarm = open(settings, R.id.ly_alarm_setting, CloudCameraAlarmSettingActivity.class);
        View onOff = alarm.findViewById(R.id.sw_remove_alarm_all_weight);
        View sensitivityRow = label(alarm, R.string.sensitivity);
        assertTrue(sensitivityRow.isShown()); // detection is on: its rows are there
        tap(onOff); // motion detection off: its rows go with it
        // Off is stored as sensitivity 0 on the backend and as the first value of the camera's
        // motion block.
        waitForDevice(CLOUD, "sensitivity", 0);
        assertEquals(0, num(motion()[0]));
        assertFalse(sensitivityRow.isShown());
        tap(onOff); // on again: an account told of alarms is warned once, the switch staying off; the next tap turns it on
        android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(sensitivityRow.isShown());
        tap(onOff);
        // Turning detection on restores sensitivity 66 on the backend, and the detection rows come
        // back.
        waitForDevice(CLOUD, "sensitivity", 66);
        assertTrue(sensitivityRow.isShown());

        CloudCameraAmlarmSettingParameterActivity sens = tapOpen(alarm, label(alarm, R.string.sensitivity), CloudCameraAmlarmSettingParameterActivity.class);
        sens.findViewById(R.id.rb_sensitivity_high).performClick();
        sens.findViewById(R.id.tv_right).performClick();
        // The high choice is stored as 99 on the backend and in the camera's motion block alike.
        waitForDevice(CLOUD, "sensitivity", 99);
        assertEquals(99, num(motion()[0]));

        CloudCameraAmlarmSettingParameterActivity push = tapOpen(alarm, label(alarm, R.string.alarm_interval), CloudCameraAmlarmSettingParameterActivity.class);
        push.findViewById(R.id.rb_motion_detection_push_frequency_10).performClick();
        push.findViewById(R.id.tv_right).performClick();
        // The push interval is kept in minutes on the backend (10) and in seconds on the camera
        // (10 * 60 = 600).
        waitForDevice(CLOUD, "pushFrequency", 10);
        assertEquals(600, num(camera(GetMotionDetectionPushFrequencyListener.class,
                l -> P2PUtil.mClientP2P.getMotionDetectionPushFrequency((GetMotionDetectionPushFrequencyListener) l))[0]));

        CloudCameraAlarmAreaActivity area = tapOpen(alarm, alarm.findViewById(R.id.tv_area), CloudCameraAlarmAreaActivity.class);
        View cell = area.findViewById(R.id.tv_3_5); // a finger on the cell of row 3, column 5, through the window
        // The finger is placed at the cell's centre in screen coordinates, sent as a down then an
        // up at the same point.
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            area.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
        StandInCamera.refuseNext("TLTKA1B2C3D4E5F6G7H1", 804); // the camera refuses the area: it is not saved
        area.findViewById(R.id.tv_right).performClick();
        waitFor("refusal shown", () -> area.getString(R.string.str_submit_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(area.isFinishing());
        // After the refusal the backend's area is still empty, length 0.
        assertEquals(0, ((int[]) device(CLOUD).get("detectArea")).length);
        // The second save is not refused, and the backend then stores a 64-value area.
        area.findViewById(R.id.tv_right).performClick();
        waitFor("detection area", () -> ((int[]) device(CLOUD).get("detectArea")).length == 64);
        byte[] grid = (byte[]) motion()[5]; // 24 bits a row, the first 20 the cells
        assertEquals(1 << 4, grid[6] & 1 << 4); // row 3 starts at bit 48: column 5 is bit 52
        // Bytes 0 and 59 stay clear: the touch set no cells in the rows they cover.
        assertEquals(0, grid[0]);
        assertEquals(0, grid[59]);
        int cells = 0;
        // Masking with 0xFF keeps the sign from being counted: (byte) 0x90 gives 2 bits, not 26.
        for (byte b : grid) cells += Integer.bitCount(b & 0xFF);
        assertTrue("only the touched area, not the whole: " + cells, cells > 0 && cells <= 3);
        // The backend's value at index 6 equals the camera's byte 6 read as unsigned.
        assertEquals(grid[6] & 0xFF, ((int[]) device(CLOUD).get("detectArea"))[6]);

        CloudCameraTimingAlarmActivity timing = tapOpen(alarm, alarm.findViewById(R.id.alarm_reminder_time_and_cycle), CloudCameraTimingAlarmActivity.class);
        tap(timing.findViewById(R.id.tv_start_time));
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // 8:30 is accepted in the picker and saved; the backend keeps it as 08:30:00.
        picker.updateTime(8, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        timing.findViewById(R.id.tv_right).performClick();
        waitForDevice(CLOUD, "detectStartTime", "08:30:00");
        Object[] period = motion();
        // The camera's start value is reduced to a time of day, the + 86400 keeping negatives in
        // range: 8 * 3600 + 30 * 60 = 30600, and a raw -55800 also gives (-55800 + 86400) % 86400
        // = 30600.
        assertEquals(8 * 3600 + 30 * 60, (num(period[1]) % 86400 + 86400) % 86400);

        CloudCameraPirSettingActivity pir = tapOpen(alarm, label(alarm, R.string.str_pir), CloudCameraPirSettingActivity.class);
        tap(label(pir, R.string.str_high));
        pir.findViewById(R.id.tv_right).performClick();
        // The PIR high setting is checked on the camera only, where it reads 3; no backend key is
        // awaited for it.
        waitFor("PIR sensitivity", () -> num(camera(PirSensitivityListener.class, l -> P2PUtil.mClientP2P.getPirSensitivity((PirSensitivityListener) l))[0]) == 3);
    }

    @Test
    public void cloudCameraInformationVideoAndPower() {
        Activity settings = settingsFromLiveView(CLOUD);
        CloudCameraDeviceInformationActivity info = open(settings, R.id.ly_device_information, CloudCameraDeviceInformationActivity.class);
        String version = ((TextView) info.findViewById(R.id.tv_firmware_version)).getText().toString();
        // The firmware line must contain the current_version label followed directly by the
        // version in the server's record.
        assertTrue(version, version.contains(info.getString(R.string.current_version) + device(CLOUD).get("version")));
        CameraModifyNameActivity rename = tapOpen(info, label(info, R.string.str_device_name), CameraModifyNameActivity.class);
        type(rename, R.id.et_value, "Garden");
        rename.findViewById(R.id.tv_right).performClick();
        waitForDevice(CLOUD, "deviceName", "Garden");

        CloudCameraVideoSettingActivity video = open(settings, R.id.ly_video_setting, CloudCameraVideoSettingActivity.class);
        CloudCameraVideoModeActivity mode = tapOpen(video, label(video, R.string.str_record_mode), CloudCameraVideoModeActivity.class);
        tap(label(mode, R.string.str_record_mode_full_time));
        mode.findViewById(R.id.tv_right).performClick();
        waitForDevice(CLOUD, "avMode", 1);
        assertEquals(1, num(camera(GetVideoModeListener.class, l -> P2PUtil.mClientP2P.getVideoMode((GetVideoModeListener) l))[0]));
        CloudCameraAmlarmSettingParameterActivity length = tapOpen(video, label(video, R.string.str_record_length), CloudCameraAmlarmSettingParameterActivity.class);
        TextView tenMinutes = length.findViewById(R.id.rb_video_duration_10);
        assertEquals("10 min", tenMinutes.getText().toString()); // the camera keeps minutes: 10 is sent as 600 s
        tap(tenMinutes);
        length.findViewById(R.id.tv_right).performClick();
        // The backend keeps the length in minutes (10) and the camera in seconds (600).
        waitForDevice(CLOUD, "videoLength", 10);
        assertEquals(600, num(camera(GetVideoLengthListener.class, l -> P2PUtil.mClientP2P.getVideoLength((GetVideoLengthListener) l))[0]));

        PowerMangerActivity power = open(settings, R.id.ly_power_manger, PowerMangerActivity.class);
        CloudCameraDormancyTimeActivity dormancy = open(power, R.id.ly_dormancy_timeout, CloudCameraDormancyTimeActivity.class);
        ((android.widget.RadioGroup) dormancy.findViewById(R.id.rg_dormancy_time)).check(4); // 60 s
        dormancy.findViewById(R.id.tv_right).performClick();
        // The dormancy screen finishing is taken as its save being done; the camera then reads 60
        // s.
        waitFor("dormancy saved", () -> dormancy.isFinishing());
        assertEquals(60, num(camera(DormancyTimeoutListener.class, l -> P2PUtil.mClientP2P.getDormancyTimeout((DormancyTimeoutListener) l))[0]));
    }

    private static int num(Object o) {
        // Camera answers come back as Objects; num casts to Number and unboxes to int, whatever
        // the boxed type.
        return ((Number) o).intValue();
    }

    /** The camera's motion detection block (806): sensitivity, start, end, ..., area grid. */
    private static Object[] motion() {
        return camera(GetMotionDetectionDensitivityListener.class, l -> P2PUtil.mClientP2P.getMotionDerect((GetMotionDetectionDensitivityListener) l));
    }
}
