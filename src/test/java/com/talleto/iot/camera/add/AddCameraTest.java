package com.talleto.iot.camera.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraAddActivity;
import com.talleto.iot.camera.device.camera.activity.CameraEyesVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.AddCameraDeviceQrActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAddDeviceFailActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraConnectionDeviceActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraConnectionSucceedActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraEnterDeviceSerialNumberActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSetoutActivity;
import com.talleto.iot.camera.device.devicenetworkaccess.DevioceConnectionFailed;
import com.talleto.iot.camera.device.devicenetworkaccess.NewIPCDeviceNetworkActivity;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.tutk.IOTC.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera from the home screen's "add" button: QR Wi-Fi set-up, serial number, LAN search. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest extends AppTestSupport {
    private static final String QR_DEVICE = StandInCamera.deviceNo(StandInCamera.DEFAULT_UID);

    @Test
    public void addsByQrWifiSetup() throws Exception {
        UserVo user = loginAs("qr@example.com", "secret1");
        AddCameraDeviceQrActivity qr = qrScreen("home-pass").get();
        String text = qrText(qr);
        // phoneOnWifi gives the phone the loopback address, so this is the IP the QR code must
        // carry for the camera's answer to reach the phone.
        String phone = InetAddress.getLoopbackAddress().getHostAddress();
        assertTrue(text, text.startsWith("WIFI:T:WPA;S:Home-WiFi;P:home-pass;IP:" + phone + ";PORT:80"));
        tap(qr.findViewById(R.id.tv_operation_tips)); // "Help": what to do when the camera does not answer
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(qr.getString(R.string.indicator_light_red_and_blue), shadowOf(tips).getTitle().toString());
        tips.dismiss();
        StandInCamera.showQr(text);
        // This panel becomes visible once the screen has the camera's answer and starts asking the
        // backend whether the device came online.
        waitFor("the camera's answer", () -> qr.findViewById(R.id.ly_inquire_net).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen looks every 5 s
        CloudCameraConnectionSucceedActivity done = next(qr, CloudCameraConnectionSucceedActivity.class).get();
        assertEquals(QR_DEVICE, done.getIntent().getStringExtra("DEVICE_NO"));
        // The backend records the logged-in user as the device's admin, which proves the bind went
        // through rather than just the screen change.
        assertEquals(user.getUserId(), ((Number) server.deviceInfo(QR_DEVICE).get("adminId")).longValue());

        MainActivity home = rename(done, "Porch");
        waitFor("the home list", () -> homeTitles(home).contains("Porch"));
        // the phone no longer reads its Wi-Fi's name (no location permission, say): the last one read is offered again
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        // A WifiInfo with no SSID stands for a name the phone cannot read; a fresh set-up screen
        // must still fill in "Home-WiFi", the last name it read.
        assertEquals("Home-WiFi", ((EditText) setout(context().getString(R.string.sacn_connecttion)).findViewById(R.id.et_wifi_name)).getText().toString());
    }

    @Test
    public void emptyPasswordAndNoAnswerTimeOutToTheFailureScreen() throws Exception {
        loginAs("nopwd@example.com", "secret1");
        ActivityController<AddCameraDeviceQrActivity> qr = qrScreen("");
        assertTrue(qrText(qr.get()).contains(";P:wifi123456789a;")); // the app's stand-in for "no password"
        // try/finally makes sure the screen is destroyed and its UDP port closed even when an
        // assertion fails, so the later tests of the JVM are unaffected.
        try {
            qr.get().findViewById(R.id.btn_next_step).performClick(); // the camera cannot join: nothing comes
            // Moves the main Looper's clock 201 s in one step, past the screen's give-up timeout,
            // without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
            assertTrue(qr.get().isFinishing());
            DevioceConnectionFailed failed = next(qr.get(), DevioceConnectionFailed.class).get();
            // The failure screen is told by this extra which set-up path failed; the test pins the
            // value the QR screen passes.
            assertEquals("4", failed.getIntent().getStringExtra("CONFIG_TYPE"));
            assertNotNull(ShadowDialog.getLatestDialog());
            // No answer came, so the backend must not have bound the device to anyone.
            assertNull(server.deviceInfo(QR_DEVICE).get("adminId"));
        } finally {
            qr.destroy(); // closes the UDP port
        }
    }

    @Test
    public void addsBySerialNumber() throws Exception {
        UserVo user = loginAs("sn@example.com", "secret1");
        // A factory record with serial number, UID and password, so the backend knows the serial
        // before the user types it.
        server.addFactoryDevice("TC2021000000A", "TLTKSERIALNUMBER0001", "admin123", 3);
        CloudCameraEnterDeviceSerialNumberActivity serial = serialScreen("TC2021000000A");
        CloudCameraConnectionSucceedActivity done = next(serial, CloudCameraConnectionSucceedActivity.class).get();
        assertEquals(context().getString(R.string.str_add_success), ShadowToast.getTextOfLatestToast());
        ListView rooms = done.findViewById(R.id.listView);
        // The room list fills asynchronously; only once an item is checked can the default room be
        // read.
        waitFor("the rooms", () -> rooms.getAdapter() != null && rooms.getCheckedItemPosition() >= 0);
        assertTrue(String.valueOf(rooms.getAdapter().getItem(rooms.getCheckedItemPosition())).endsWith("Living room"));
        rename(done, "Garden");
        Map<String, Object> info = server.deviceInfo("TC2021000000A");
        assertEquals(user.getUserId(), ((Number) info.get("adminId")).longValue());
        assertEquals("Garden", info.get("deviceName"));
    }

    @Test
    public void unpluggedCameraAddedBySerialWaitsThenBindsWhenItComesUp() throws Exception {
        UserVo user = loginAs("plug@example.com", "secret1");
        server.addFactoryDevice("TC2021000000B", "TLTKSERIALNUMBER0002", "admin123", 3);
        // Registered without a password, the camera counts as known but not online, so the app
        // must wait instead of binding.
        StandInCamera.register("TLTKSERIALNUMBER0002", null); // not on the network
        CloudCameraConnectionDeviceActivity waiting = next(serialScreen("TC2021000000B"), CloudCameraConnectionDeviceActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen asks the backend every 5 s
        // isQuerying turns false only when a backend round trip has finished, so the assertions
        // below see the result of at least one check.
        waitFor("the backend's answer", () -> !(Boolean) ReflectionHelpers.getField(waiting, "isQuerying"));
        assertFalse(waiting.isFinishing());
        assertNull(server.deviceInfo("TC2021000000B").get("adminId"));

        // Giving the camera its password brings it online; the next 5 s poll must then bind and
        // move on.
        StandInCamera.register("TLTKSERIALNUMBER0002", "admin123"); // plugged in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        next(waiting, CloudCameraConnectionSucceedActivity.class);
        assertEquals(user.getUserId(), ((Number) server.deviceInfo("TC2021000000B").get("adminId")).longValue());
    }

    @Test
    public void unknownOrAlreadyBoundSerialReachesTheFailScreen() throws Exception {
        loginAs("fail@example.com", "secret1");
        // An unknown serial makes the backend answer 404; the fail screen shows the backend's
        // message as is.
        CloudCameraEnterDeviceSerialNumberActivity serial = serialScreen("TX9999999999Z"); // backend 404
        assertEquals("device not found, check the serial number", failMessage(serial));

        server.addFactoryDevice("TC2021000000B", "TLTKSERIALNUMBER0002", "admin123", 3);
        // The same logged-in user binds the device directly through the API, so the screen then
        // meets the backend's already-bound answer (1008).
        assertEquals(200, api("/api/device/bind", "deviceNo", "TC2021000000B").getCode());
        CloudCameraEnterDeviceSerialNumberActivity again = serialScreen("TC2021000000B"); // backend 1008
        assertEquals("the device is already bound to an account", failMessage(again));
        // The serial screen finishes itself after handing over to the fail screen, so back does
        // not return to it.
        assertTrue(again.isFinishing());
    }

    @Test
    public void lanSearchOffersTheCameraWhoseHotspotThePhoneJoined() throws Exception {
        loginAs("lan@example.com", "secret1");
        StandInCamera.hotspot(true);
        try {
            CloudCameraSetoutActivity setout = setout("AP");
            setout.findViewById(R.id.tv_next).performClick();
            CameraAddActivity add = next(setout, CameraAddActivity.class).get();
            phoneOnWifi("HDCamplus-1234"); // the user joins the camera's own hotspot, then goes on
            add.findViewById(R.id.btn_next_step).performClick();
            MainActivity home = next(add, MainActivity.class).get();
            // The home screen finds the camera by LAN search, not through the backend, and lists
            // it under that name.
            waitFor("the LAN search", () -> homeTitles(home).contains("AP Camera"));
            RecyclerView list = home.findViewById(R.id.gly_device);
            // Tapping the title reaches the row's listener through the window root, as a finger
            // would.
            tap(list.getChildAt(0).findViewById(R.id.tv_title));
            Intent play = shadowOf(home).getNextStartedActivity();
            assertEquals(CameraEyesVideoActivity.class.getName(), play.getComponent().getClassName());
            DeviceVo camera = (DeviceVo) play.getSerializableExtra("EXTRA_DATA");
            assertEquals(StandInCamera.DEFAULT_UID, camera.getUid());
            assertEquals(QR_DEVICE, camera.getDeviceNo());
            // The camera was found on its hotspot, so the device opened for play is marked as AP.
            assertTrue(camera.isAp());
        } finally {
            StandInCamera.hotspot(false);
            ReflectionHelpers.setStaticField(com.talleto.iot.camera.util.WifiAdaptiveUtil.class, "fastSsid", null); // the hotspot's name is not remembered into the next test
        }
    }

    // ---- the way there, as a user goes

    /** The phone joined that Wi-Fi and got the loopback address. */
    private static void phoneOnWifi(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Home → "add" → "Scan to connect" → the phone's Wi-Fi offered, password typed → the QR screen. */
    private ActivityController<AddCameraDeviceQrActivity> qrScreen(String password) {
        phoneOnWifi("Home-WiFi");
        CloudCameraSetoutActivity setout = setout(context().getString(R.string.sacn_connecttion));
        // The set-up screen must take the Wi-Fi name from the phone's connection; the user only
        // types the password.
        assertEquals("Home-WiFi", ((EditText) setout.findViewById(R.id.et_wifi_name)).getText().toString());
        ((EditText) setout.findViewById(R.id.et_wifi_pwd)).setText(password);
        setout.findViewById(R.id.tv_next).performClick();
        return next(setout, AddCameraDeviceQrActivity.class);
    }

    /** Home → "add" → "Wi-Fi" (networked camera) → next → the serial number typed and confirmed. */
    private CloudCameraEnterDeviceSerialNumberActivity serialScreen(String serialNumber) {
        CloudCameraSetoutActivity setout = setout(context().getString(R.string.networking_connection));
        setout.findViewById(R.id.tv_next).performClick();
        CloudCameraEnterDeviceSerialNumberActivity serial = next(setout, CloudCameraEnterDeviceSerialNumberActivity.class).get();
        ((EditText) serial.findViewById(R.id.serial_number)).setText(serialNumber);
        View confirm = serial.findViewById(R.id.btn_serial_number_confirm);
        assertTrue("13 characters enable the button", confirm.isEnabled());
        confirm.performClick();
        return serial;
    }

    private CloudCameraSetoutActivity setout(String entry) {
        // A new home screen for each call; the lifecycle tracker of AppTestSupport destroys it
        // after the test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lly_add).performClick();
        NewIPCDeviceNetworkActivity pick = next(main, NewIPCDeviceNetworkActivity.class).get();
        // The entry on the network-type screen is picked by its shown text, the way the user
        // chooses it.
        AddSupport.viewWithText(pick.getWindow().getDecorView(), entry).performClick();
        return next(pick, CloudCameraSetoutActivity.class).get();
    }

    /** The success screen: name typed, room as checked, confirmed; returns the home screen it goes back to. */
    private MainActivity rename(CloudCameraConnectionSucceedActivity done, String name) {
        ((EditText) done.findViewById(R.id.et_value)).setText(name);
        done.findViewById(R.id.tv_submit).performClick();
        return next(done, MainActivity.class).get();
    }

    /**
     * The fail screen is the one the given screen starts; its text view carries the backend's
     * message.
     */
    private String failMessage(Activity from) {
        CloudCameraAddDeviceFailActivity fail = next(from, CloudCameraAddDeviceFailActivity.class).get();
        return ((TextView) fail.findViewById(R.id.tv_fail_text)).getText().toString();
    }

    /** The screen the activity starts (waited for), built and set up as Android would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // An array holds the intent because the lambda cannot assign to a local variable.
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            // Started intents are drained in order; one without a component (a permission request
            // carries only an action) is skipped, and the first with a component stops the loop,
            // so an intent for another screen fails the class check below instead of being
            // skipped.
            for (Intent i = shadowOf(from).getNextStartedActivity(); started[0] == null && i != null; ) {
                if (i.getComponent() != null) started[0] = i; else i = shadowOf(from).getNextStartedActivity(); // permission requests
            }
            return started[0] != null;
        });
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is live and tracked like any
        // other.
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    /** The text of the QR code the screen shows (its large view). */
    private static String qrText(Activity qr) throws Exception {
        // The QR is taken from the pixels actually drawn: ARGB ints in row order, width times
        // height entries.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.rl_im_qr)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        // PURE_BARCODE tells the reader the image is the code alone and unrotated, which a
        // generated bitmap is, so no detection step is needed.
        return new QRCodeReader().decode(bits, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Device names the home screen's list shows. */
    private static String homeTitles(MainActivity home) {
        // Only the rows the RecyclerView has attached are read, so names outside the laid-out area
        // are not seen.
        RecyclerView list = home.findViewById(R.id.gly_device);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles are joined with '|', e.g. "Porch|", so callers can test with contains.
            b.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append('|');
        }
        return b.toString();
    }
}
