/*
 * Drives the app through Robolectric to check push handling from end to end. startAppOn sets a
 * fake phone brand and reruns Application.onCreate so that brand's push client registers. The test
 * then logs in, opens MainActivity and reads back the push id and channel name that the server
 * fixture recorded. Other tests hand messages straight to JPushInterface and check which activity
 * the app starts, idling the main looper so posted work runs before each assertion. The static
 * registration fields of MyApplication, XiaoMiPushMessageReceiver and JuYiHmsMessageServices are
 * shared state, so startAppOn clears them before every simulated start.
 */
package com.talleto.iot.camera.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.device.camera.activity.CameraEyesCallVideoActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.login.activity.LoginActivity;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.receiver.JuYiHmsMessageServices;
import com.talleto.iot.camera.receiver.XiaoMiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration per phone brand, the id sent to the backend, and pushed messages opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTestSupport {

    @Test
    public void appStartRegistersWithTheBrandsPushServiceAndSendsTheId() {
        // Read once before the loop. The OPPO and default cases compare against this one JPush id
        // on every pass.
        String jpush = JPushInterface.getRegistrationID(context());
        // Each row pairs the brand set on the fake phone with the channel name the server must
        // record. For example, {"samsung","android"} covers a brand with no push service of its
        // own, and the default case below expects the plain JPush id for it.
        String[][] phones = {{"Xiaomi", "xiaomi"}, {"OPPO", "oppo"}, {"HUAWEI", "huawei"}, {"samsung", "android"}};
        for (String[] phone : phones) {
            // Each brand gets its own account, so pushIdOf cannot return an id stored on an
            // earlier pass of the loop.
            String name = phone[0] + "@example.com";
            startAppOn(phone[0]);
            loginAs(name, "secret1");
            // The main screen is set up after login. The wait below then polls the server until an
            // id for this account arrives.
            Robolectric.buildActivity(MainActivity.class).setup();
            if (phone[0].equals("HUAWEI")) { // the HMS client hands the new token to the app's push service
                // The Huawei token reaches the app by a service start, not through the app's own
                // registration. The test finds that start intent and runs the service with it by
                // hand, with flags 0 and start id 1.
                Intent token = startedService(JuYiHmsMessageServices.class);
                Robolectric.buildService(JuYiHmsMessageServices.class, token).create().startCommand(0, 1);
            }
            // pushIdOf returns a pair: index 0 is the id sent and index 1 is the channel name. The
            // wait ends once index 0 is non-null.
            waitFor("push id of " + phone[0], () -> server.pushIdOf(name)[0] != null);
            String[] sent = server.pushIdOf(name);
            assertEquals(phone[1], sent[1]);
            switch (phone[0]) {
                case "Xiaomi":
                    assertEquals(MiPushClient.getRegId(context()), sent[0]);
                    break;
                case "OPPO":
                    // On OPPO the id is the JPush id and the OPPO id joined by a comma. The
                    // startsWith check also requires the OPPO id to begin with OPPO_, so an empty
                    // oppoRegisterId left by startAppOn fails here.
                    assertTrue(sent[0], sent[0].startsWith(jpush + ",OPPO_") && sent[0].equals(jpush + "," + MyApplication.oppoRegisterId));
                    break;
                case "HUAWEI":
                    assertEquals(JuYiHmsMessageServices.mHuaWeiToken, sent[0]);
                    break;
                default:
                    assertEquals(jpush, sent[0]);
            }
        }
    }

    @Test
    public void loginOnAnOppoPhoneSendsTheJPushAndOppoIds() {
        startAppOn("OPPO");
        server.addUser("olga@example.com", "secret1");
        LoginActivityFirst first = Robolectric.buildActivity(LoginActivityFirst.class).setup().get();
        ((ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick(); // "Log in"
        // Builds LoginActivity from the exact intent the first screen started, so it gets the same
        // extras the app passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("olga@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        // Login finishes on a callback, so the test polls AccountUtil until it reports the account
        // as logged in.
        waitFor("login", () -> AccountUtil.getInstance().isLogin(login));
        // The expected value has the same JPush-comma-OPPO form as in the brand loop, but here it
        // is sent after logging in through the login screen.
        assertEquals(JPushInterface.getRegistrationID(login) + "," + MyApplication.oppoRegisterId, server.pushIdOf("olga@example.com")[0]);
        assertEquals("oppo", server.pushIdOf("olga@example.com")[1]);
    }

    @Test
    public void doorbellCallMessageOpensTheVideoCall() throws Exception {
        loginAs("dora@example.com", "secret1");
        // The device is bound first so the server holds a record whose deviceNo, tid and uid feed
        // the call message extras.
        assertEquals(200, api("/api/device/bind", "deviceNo", "TE20210001", "deviceName", "Door").getCode());
        Map<String, Object> device = server.deviceInfo("TE20210001");
        // createDate is carried in seconds, so the millisecond clock is divided by 1000 to match.
        long now = System.currentTimeMillis() / 1000;

        JPushInterface.deliverMessage(context(), "", "call", callExtras(device, now - 300)); // a call of 5 minutes ago
        // Idling runs whatever the receiver posted. A call 300 seconds old must start no activity
        // at all.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf((Application) context()).getNextStartedActivity());

        JPushInterface.deliverMessage(context(), "", "call", callExtras(device, now));
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(CameraEyesCallVideoActivity.class.getName(), call.getComponent().getClassName());
        // The call screen receives a DeviceVo built from the message: getDeviceNo comes from
        // device_no and getSn from uid.
        DeviceVo vo = (DeviceVo) call.getSerializableExtra("EXTRA_DATA");
        assertEquals("TE20210001", vo.getDeviceNo());
        assertEquals(device.get("uid"), vo.getSn());
    }

    @Test
    public void alarmNotificationIsShownAndOpensTheMessages() throws Exception {
        loginAs("alan@example.com", "secret1");
        assertEquals(200, api("/api/device/bind", "deviceNo", "TC20210001", "deviceName", "Garden").getCode());
        // Stores one alarm for the device on the server, with the arguments as the fixture takes
        // them. The message list opened later must show exactly this one.
        server.pushMessage("TC20210001", 3, 1, "Motion", "jpg");

        // deliverNotification returns the id the notification was posted under. That id looks it
        // up in the shadow NotificationManager.
        int id = JPushInterface.deliverNotification(context(), "Garden", "Motion detected",
            new JSONObject().put("deviceNo", "TC20210001").put("alarmType", "1").toString());
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("the notification is shown", shown);
        assertEquals("Motion detected", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        shown.contentIntent.send(); // the user taps it
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(MotionDetectionAllImageActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped notification must carry a DeviceDetailVo for the device named in the extras'
        // deviceNo.
        assertEquals("TC20210001", ((DeviceDetailVo) opened.getSerializableExtra("EXTRA_DATA")).getDeviceNo());
        MotionDetectionAllImageActivity messages = Robolectric.buildActivity(MotionDetectionAllImageActivity.class, opened).setup().get();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // The list fills from a server request after setup, so its adapter count is polled until
        // the single alarm appears.
        waitFor("the device's alarm message", () -> list.getAdapter().getItemCount() == 1);
    }

    // ---- helpers ----

    /** The app starting on a phone of that brand (MyApplication.onCreate registers with the brand's push service). */
    private void startAppOn(String brand) {
        // Brand and manufacturer are set to the same value, so either property names the phone.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(brand);
        // These fields are static and outlive each simulated start. They are cleared to empty
        // strings before onCreate so a value from an earlier brand cannot satisfy a later
        // assertion.
        MyApplication.oppoRegisterId = "";
        XiaoMiPushMessageReceiver.mXiaoMiRegId = "";
        JuYiHmsMessageServices.mHuaWeiToken = "";
        ((Application) context()).onCreate();
        // Runs the registration work that onCreate posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls the shadow application's queue of started services for up to 30 seconds, idling the
     * main looper between reads. Intents for other services are taken off the queue and dropped
     * along the way. It throws AssertionError if no matching start arrives in time.
     */
    private Intent startedService(Class<?> service) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf((Application) context()).getNextStartedService();
            if (next != null && service.getName().equals(next.getComponent().getClassName())) return next;
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("service not started: " + service.getName());
    }

    /**
     * Builds the JSON extras of a call message from the server's device record. tid and
     * createdSeconds are stored as strings, while msgId and alarmType are fixed. Only
     * createdSeconds varies, which lets one test send both an old call and a fresh one.
     */
    private static String callExtras(Map<String, Object> device, long createdSeconds) throws Exception {
        return new JSONObject().put("device_no", device.get("deviceNo")).put("deviceId", String.valueOf(device.get("tid")))
            .put("uid", device.get("uid")).put("msgId", "77").put("alarmType", "2").put("createDate", String.valueOf(createdSeconds))
            .toString();
    }
}
