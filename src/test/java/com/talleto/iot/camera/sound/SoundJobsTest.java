/*
 * Drives the sound device's screens under Robolectric: device info and password, settings, alarm
 * clocks, notes and the lamp. Each test logs in, binds the device to the account, creates the home
 * screen in host(), and starts the screen under test from main with that screen's static start
 * method; next() then builds the activity from the intent main recorded. Results are checked
 * against the backend, through server.deviceInfo for device fields and server.records for alarms,
 * notes and lamp tasks, polled with waitFor because saves answer asynchronously. The lighting test
 * also points the app's WebSocket client at the server through the "ws.server" system property,
 * and @After undoes the P2P, WebSocket and property state after each test.
 */
package com.talleto.iot.camera.sound;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.device.sound.activity.*;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.common.wheel.LoopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static com.talleto.iot.camera.sound.SoundSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sound device (info and settings, alarm clocks, notes, lighting). Nothing in the app starts its screens: each job
 * starts its screen from the logged-in home screen the way the screen's own static start(...) builds the intent, with the
 * sound device bound to the account on the stand-in backend; the rest is reached from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the lamp's colour palette is read from its bitmap's pixels
public class SoundJobsTest extends AppTestSupport {
    /**
     * Set by host(); the screens under test are started from it, and next(main, ...) reads the
     * intent it recorded.
     */
    private MainActivity main;

    @After
    public void disconnect() {
        // Every test ends by stopping the P2P client, the app's WebSocket and the "ws.server"
        // property, so none of them carries into the next test.
        P2PUtil.stopP2PClient();
        MyApplication.getContext().stopWebSocket();
        System.clearProperty("ws.server");
    }

    /** Logs in, binds the sound device, opens the home screen; returns the device as the home list holds it. */
    private DeviceVo host() {
        // Logging in comes before binding so the bind is made for this account.
        loginAs("sound@example.com", "pw123456");
        bind(SOUND);
        // The home screen is set up without visible(); it serves only as the context that starts
        // the screens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return homeDevice(SOUND);
    }

    private Map<String, Object> device() {
        // Each call reads the record afresh, so waitForDevice sees each update.
        return server.deviceInfo(SOUND);
    }

    private void waitForDevice(String key, Object value) {
        // Both sides go through String.valueOf, so waitForDevice("infrared", 40) matches an
        // Integer or a Long 40 alike.
        waitFor(key + " = " + value, () -> String.valueOf(value).equals(String.valueOf(device().get(key))));
    }

    /**
     * Takes a root view rather than an activity, so the same helper fills fields in dialogs' decor
     * views and in list rows.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void submit(Activity a) {
        // The list is laid out first so its rows are created and bound before submit is clicked.
        layout(a, R.id.recycleView);
        a.findViewById(R.id.tv_submit).performClick();
    }

    private static void toastIs(Activity a, int text) {
        // Toasts may come after a backend round trip, so the text is polled instead of read once.
        waitFor(a.getString(text), () -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void stopTracking(SeekBar bar, int progress) {
        // setProgress does not call onStopTrackingTouch; the test calls the bar's registered
        // listener itself, as releasing a finger would, after setting the value.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void infoSettingsVolumeAndPassword() {
        DeviceVo vo = host();
        SoundSettingActivity.start(main, vo);
        SoundSettingActivity settings = next(main, SoundSettingActivity.class);
        // The settings screen loads its device record asynchronously; its rows depend on it, so
        // the test waits for it.
        waitFor("device record", () -> ReflectionHelpers.getField(settings, "deviceDetailVo") != null);

        // device info: reconnect with the device password (the P2P session the password change goes through)
        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_device_info));
        SoundInfoActivity info = next(settings, SoundInfoActivity.class);
        // A wrong device password is tried first, and reconnecting must fail with the
        // password-error toast.
        type(row(info, R.id.recycleView, info.getString(R.string.str_pwd)), R.id.et_detail, "000000");
        row(info, R.id.recycleView, info.getString(R.string.str_reconnect)).findViewById(R.id.tv_title).performClick();
        toastIs(info, R.string.str_pwd_error);
        type(row(info, R.id.recycleView, info.getString(R.string.str_pwd)), R.id.et_detail, SOUND_PWD);
        row(info, R.id.recycleView, info.getString(R.string.str_reconnect)).findViewById(R.id.tv_title).performClick();
        // The info screen closing marks a successful reconnect; the password must then be cached
        // under the device's serial number.
        waitFor("P2P session", info::isFinishing);
        assertEquals(SOUND_PWD, DataUtil.getInstance().getDeviceCache(info, vo.getSn()));

        // change password: the account password is checked by the backend first
        String change = settings.getString(R.string.str_modify_pwd);
        clickRow(settings, R.id.recycleView, change);
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_pwd, "wrong-pw");
        confirm();
        // The backend refuses the wrong account password with this exact text, and settings must
        // not start any screen.
        waitFor("refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, started(settings));
        clickRow(settings, R.id.recycleView, change);
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_pwd, "pw123456");
        confirm();
        // The password screen is started only after the backend accepts, so the test waits for the
        // intent before building it.
        waitFor("password screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        ModifyDevicePwdActivity pwd = next(settings, ModifyDevicePwdActivity.class);
        type(pwd.getWindow().getDecorView(), R.id.et_old_pwd, SOUND_PWD);
        type(pwd.getWindow().getDecorView(), R.id.et_new_pwd, "654321");
        type(pwd.getWindow().getDecorView(), R.id.et_new_pwd_again, "654321");
        pwd.findViewById(R.id.tv_submit).performClick();
        // The new device password must reach the backend, after which the password screen closes
        // itself.
        waitForDevice("password", "654321");
        waitFor("password screen closes", pwd::isFinishing);

        // settings saved on the backend: infrared
        row(settings, R.id.recycleView, settings.getString(R.string.str_infrared_switch)).findViewById(R.id.common_selection_switch).performClick();
        // The switch is checked by the backend value 40, and the settings screen then closes.
        waitForDevice("infrared", 40);
        waitFor("settings close", settings::isFinishing);

        // the sound settings: information shown, name and volume saved on the backend
        SoundSettingActivity2.start(main, detail(SOUND));
        // SoundSettingActivity2 is started with detail(SOUND), the backend's detail record, rather
        // than the home list's DeviceVo.
        SoundSettingActivity2 sound = next(main, SoundSettingActivity2.class);
        // row() fails if no row shows that text, so these two lines check that the ID and firmware
        // rows are present.
        row(sound, R.id.recycleView, SOUND);                                              // device ID
        row(sound, R.id.recycleView, sound.getString(R.string.str_current_new_version)); // firmware
        clickRow(sound, R.id.recycleView, sound.getString(R.string.str_device_name));
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_pwd, "Kitchen");
        confirm();
        // The rename goes through a dialog field and must reach the backend.
        waitForDevice("deviceName", "Kitchen");
        waitFor("the new name shown", () -> find(layout(sound, R.id.recycleView), "Kitchen") != null); // from the backend's answer
        stopTracking(row(sound, R.id.recycleView, sound.getString(R.string.str_volume_control)).findViewById(R.id.seekBar), 80);
        // The volume must read 80 on the backend after tracking stops.
        waitForDevice("volume", 80);
    }

    @Test
    public void alarmClocksAddSwitchEditDelete() {
        DeviceVo vo = host();
        AlarmActivity.start(main, vo);
        AlarmActivity alarms = next(main, AlarmActivity.class);
        alarms.findViewById(R.id.iv_right).performClick();
        AlarmAddActivity add = next(alarms, AlarmAddActivity.class);

        clickRow(add, R.id.recycleView, add.getString(R.string.str_alarm_tag));
        AlarmNameActivity name = next(add, AlarmNameActivity.class);
        type(name.getWindow().getDecorView(), R.id.et_value, "Wake up");
        name.findViewById(R.id.tv_left).performClick();
        back(name, add);

        clickRow(add, R.id.recycleView, add.getString(R.string.str_repeat));
        AlarmRepeatActivity repeat = next(add, AlarmRepeatActivity.class);
        ListView days = repeat.findViewById(R.id.listView);
        // Positions 1 and 3 become weeks [1,3], which the list later shows as Monday and
        // Wednesday.
        days.performItemClick(item(repeat, R.id.listView, 1), 1, 0);
        days.performItemClick(item(repeat, R.id.listView, 3), 3, 0);
        repeat.findViewById(R.id.tv_left).performClick();
        back(repeat, add);

        clickRow(add, R.id.recycleView, add.getString(R.string.str_alarm_ring));
        AlarmRingsActivity rings = next(add, AlarmRingsActivity.class);
        // The ring list is filled from the backend, so the test waits before clicking position 1,
        // which must be saved as "Birds".
        waitFor("backend rings", () -> count(rings, R.id.listView) > 0);
        ListView ringList = rings.findViewById(R.id.listView);
        ringList.performItemClick(item(rings, R.id.listView, 1), 1, 0);
        back(rings, add);

        layout(add, R.id.recycleView);
        LoopView hour = add.findViewById(R.id.lv_hour), minute = add.findViewById(R.id.lv_minute);
        // The wheels are left where they start, so their current values form the expected time,
        // padded: hour 7 and minute 5 give "07:05".
        String time = String.format("%02d:%02d", hour.getSelectedItem(), minute.getSelectedItem());
        submit(add);
        waitFor("saved", add::isFinishing);
        List<Map<String, Object>> saved = server.records("alarm", SOUND);
        assertEquals(1, saved.size());
        // Name, time, weeks and status are joined into one string; a new alarm is saved with
        // status 0.
        assertEquals("Wake up|" + time + "|[1,3]|0", saved.get(0).get("name") + "|" + saved.get(0).get("time") + "|" + saved.get(0).get("weeks") + "|" + saved.get(0).get("status"));
        assertTrue(String.valueOf(saved.get(0).get("ring")), String.valueOf(saved.get(0).get("ring")).contains("\"name\":\"Birds\""));
        back(add, alarms);
        waitFor("list", () -> count(alarms, R.id.listView) == 1);
        assertNotNull(find(item(alarms, R.id.listView, 0), "Wake up，Mon   Wed   "));

        // switch it off
        item(alarms, R.id.listView, 0).findViewById(R.id.sb_switch).performClick();
        // Switching the alarm off is stored as status 1.
        waitFor("switched off", () -> Integer.valueOf(1).equals(server.records("alarm", SOUND).get(0).get("status")));

        // edit: a new label
        ListView list = alarms.findViewById(R.id.listView);
        list.performItemClick(item(alarms, R.id.listView, 0), 0, 0);
        AlarmAddActivity edit = next(alarms, AlarmAddActivity.class);
        clickRow(edit, R.id.recycleView, edit.getString(R.string.str_alarm_tag));
        AlarmNameActivity rename = next(edit, AlarmNameActivity.class);
        type(rename.getWindow().getDecorView(), R.id.et_value, "Gym");
        rename.findViewById(R.id.tv_left).performClick();
        back(rename, edit);
        submit(edit);
        // Editing must update the same record, which the following size check confirms.
        waitFor("updated", () -> edit.isFinishing() && "Gym".equals(server.records("alarm", SOUND).get(0).get("name")));
        assertEquals(1, server.records("alarm", SOUND).size());
        back(edit, alarms);

        // delete: long press, confirm
        waitFor("list", () -> count(alarms, R.id.listView) == 1);
        // The long-click listener is called directly with the first row, as a long press would
        // call it.
        list.getOnItemLongClickListener().onItemLongClick(list, item(alarms, R.id.listView, 0), 0, 0);
        confirm();
        waitFor("deleted", () -> server.records("alarm", SOUND).isEmpty());
        waitFor("list empty", () -> count(alarms, R.id.listView) == 0);
    }

    @Test
    public void notesAddWithTimeEditDeleteAndEmptyRefused() {
        DeviceVo vo = host();
        NoteActivity.start(main, vo);
        NoteActivity notes = next(main, NoteActivity.class);
        notes.findViewById(R.id.iv_right).performClick();
        NoteAddActivity add = next(notes, NoteAddActivity.class);

        submit(add);
        // Content is checked before time: with both missing, the empty-content toast comes first.
        assertEquals(add.getString(R.string.str_content_is_empty), ShadowToast.getTextOfLatestToast());
        type(add.getWindow().getDecorView(), R.id.et_content, "Buy milk");
        submit(add);
        assertEquals(add.getString(R.string.str_please_select_time), ShadowToast.getTextOfLatestToast());

        clickRow(add, R.id.recycleView, add.getString(R.string.str_time));
        NoteTimeActivity when = next(add, NoteTimeActivity.class);
        // Rounded down to the whole minute, for example 125000 ms gives 120000, because the time
        // screen may drop seconds.
        long before = System.currentTimeMillis() / 60000 * 60000;
        // Submitting the time screen unchanged accepts its default time.
        submit(when);
        back(when, add);
        submit(add);
        waitFor("saved", add::isFinishing);
        List<Map<String, Object>> saved = server.records("note", SOUND);
        assertEquals(1, saved.size());
        assertEquals("Buy milk", saved.get(0).get("content"));
        long at = Long.parseLong((String) saved.get(0).get("time"));
        // The note time is stored as a string of milliseconds and must fall within a minute of
        // when the test ran.
        assertTrue("note time " + at, at >= before - 60000 && at <= System.currentTimeMillis() + 60000);
        back(add, notes);
        waitFor("list", () -> count(notes, R.id.listView) == 1);

        // The row's modify icon opens the same add screen, this time for editing.
        item(notes, R.id.listView, 0).findViewById(R.id.iv_modify).performClick();
        NoteAddActivity edit = next(notes, NoteAddActivity.class);
        type(edit.getWindow().getDecorView(), R.id.et_content, "Buy oat milk");
        submit(edit);
        waitFor("updated", () -> edit.isFinishing() && "Buy oat milk".equals(server.records("note", SOUND).get(0).get("content")));
        back(edit, notes);

        waitFor("list", () -> find(item(notes, R.id.listView, 0), "Buy oat milk") != null);
        // The row's delete icon asks for confirmation before the record goes.
        item(notes, R.id.listView, 0).findViewById(R.id.iv_del).performClick();
        confirm();
        waitFor("deleted", () -> server.records("note", SOUND).isEmpty());
    }

    @Test
    public void lightingSwitchColourBrightnessAndTimedTasks() {
        DeviceVo vo = host();
        // Set before the screen starts, so the WebSocket client it opens connects to this server.
        System.setProperty("ws.server", server.wsUrl());
        LightingActivity.start(main, vo);
        LightingActivity lamp = next(main, LightingActivity.class);
        // The lamp's status reaches the screen over the WebSocket, so the test waits for an open
        // connection before reading it.
        waitFor("status push connected", () -> MyApplication.getmSocketClient() != null && MyApplication.getmSocketClient().isOpen());
        waitFor("device record", () -> ReflectionHelpers.getField(lamp, "deviceDetailVo") != null);
        TextView status = lamp.findViewById(R.id.tv_status);

        assertEquals(lamp.getString(R.string.str_light_touch_open), status.getText().toString()); // the lamp is off
        tap(status); // the on/off row encloses its text
        waitFor("lamp on", () -> lamp.getString(R.string.str_light_touch_close).equals(status.getText().toString()));
        // Switching on stores lampStatus 0 with the colour ff0000; switching off later stores 1.
        assertEquals("0 ff0000", device().get("lampStatus") + " " + device().get("rgb"));
        tap(status);
        waitFor("lamp off", () -> lamp.getString(R.string.str_light_touch_open).equals(status.getText().toString()));
        waitForDevice("lampStatus", 1);

        // colour from the palette: turns the lamp on in that colour, then changes it
        ImageView palette = lamp.findViewById(R.id.iv_palette);
        Bitmap colours = ((BitmapDrawable) palette.getDrawable()).getBitmap();
        // The palette is touched at the top centre, and the stored colour must be that pixel's
        // colour.
        touch(palette, colours.getWidth() / 2, 1);
        waitFor("lamp on", () -> lamp.getString(R.string.str_light_touch_close).equals(status.getText().toString()));
        assertEquals(hex(colours.getPixel(colours.getWidth() / 2, 1)), device().get("rgb"));
        touch(palette, colours.getWidth() / 5, colours.getHeight() / 2);
        waitForDevice("rgb", hex(colours.getPixel(colours.getWidth() / 5, colours.getHeight() / 2)));

        // Brightness is saved when tracking stops, as with the volume bar.
        stopTracking(lamp.findViewById(R.id.seekBar), 30);
        waitForDevice("brightness", 30);

        // lighting settings: smart mode, timed tasks
        lamp.findViewById(R.id.iv_right).performClick();
        LightingSettingActivity setting = next(lamp, LightingSettingActivity.class);
        row(setting, R.id.recycleView, setting.getString(R.string.str_intelligent_mode)).findViewById(R.id.common_selection_switch).performClick();
        waitForDevice("smartMode", 1);
        clickRow(setting, R.id.recycleView, setting.getString(R.string.str_timed_task));
        LightingTimedTaskActivity tasks = next(setting, LightingTimedTaskActivity.class);
        tasks.findViewById(R.id.iv_right).performClick();
        LightingTimedTaskAddActivity add = next(tasks, LightingTimedTaskAddActivity.class);
        // The add screen is laid out before its wheels are set.
        layout(add, R.id.recycleView);
        ((LoopView) add.findViewById(R.id.lv_hour_s)).setInitPosition(8); // the wheels turned to 08 and 09 o'clock
        ((LoopView) add.findViewById(R.id.lv_hour_e)).setInitPosition(7);
        submit(add);
        // An end hour before the start hour must be refused.
        assertEquals(add.getString(R.string.str_starttime_must_before_endtime), ShadowToast.getTextOfLatestToast());
        ((LoopView) add.findViewById(R.id.lv_hour_e)).setInitPosition(9);
        submit(add);
        // Correct hours without any weekday must still be refused.
        assertEquals(add.getString(R.string.str_please_select_weekday), ShadowToast.getTextOfLatestToast());
        ViewGroup days = add.findViewById(R.id.lly_days);
        ((ViewGroup) days.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) days.getChildAt(5)).getChildAt(0).performClick();
        submit(add);
        waitFor("saved", add::isFinishing);
        Map<String, Object> task = server.records("lamp", SOUND).get(0);
        // Only the hours are compared; the minutes come from where the wheels start.
        assertTrue(String.valueOf(task), String.valueOf(task.get("startTime")).startsWith("08:") && String.valueOf(task.get("endTime")).startsWith("09:"));
        // Day children 1 and 5 become weeks [1,5], and a new task is saved with status 0.
        assertEquals("[1,5] 0", task.get("weeks") + " " + task.get("status"));
        back(add, tasks);
        waitFor("task list", () -> count(tasks, R.id.listView) == 1);

        item(tasks, R.id.listView, 0).findViewById(R.id.sb_switch).performClick();
        // Switching the task off is stored as status 1.
        waitFor("task off", () -> Integer.valueOf(1).equals(server.records("lamp", SOUND).get(0).get("status")));
        ListView list = tasks.findViewById(R.id.listView);
        // opening the task that is off and saving it unchanged keeps it off
        list.performItemClick(item(tasks, R.id.listView, 0), 0, 0);
        LightingTimedTaskAddActivity edit = next(tasks, LightingTimedTaskAddActivity.class);
        submit(edit);
        waitFor("saved again", edit::isFinishing);
        // Saving the task unchanged must keep status 1, not reset it to 0.
        assertEquals(1, server.records("lamp", SOUND).get(0).get("status"));
        back(edit, tasks);
        // The long-click listener is called directly, then the confirm dialog is accepted.
        list.getOnItemLongClickListener().onItemLongClick(list, item(tasks, R.id.listView, 0), 0, 0);
        confirm();
        waitFor("task deleted", () -> server.records("lamp", SOUND).isEmpty());
    }

    private static void touch(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP in view-local coordinates; the colour checks above show that the
        // palette acts on it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String hex(int pixel) {
        // The mask drops alpha: 0xFFFF0000 gives "ff0000", lowercase with six digits, in the
        // backend's rgb format.
        return String.format("%06x", pixel & 0xffffff);
    }
}
