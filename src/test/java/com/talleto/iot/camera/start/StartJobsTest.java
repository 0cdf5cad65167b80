package com.talleto.iot.camera.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CustomTabActivity;
import com.facebook.FacebookActivity;
import com.google.gson.reflect.TypeToken;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.login.activity.EnterConfirmationCodeActivity;
import com.talleto.iot.camera.login.activity.LoginActivity;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.login.activity.NewRegisterOrBindingActivity;
import com.talleto.iot.camera.login.activity.NewSettingPasswordActivity;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.GuideActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.fragment.LinkageFragment;
import com.talleto.iot.camera.main.fragment.SceneFragment;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.VerifyCodeView;
import com.talleto.iot.camera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** From the launcher through log in / register to the home screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestSupport {

    /**
     * Read when the test object is made, before any test body runs, so it holds the JVM's zone and
     * not the one a test sets.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a later test in the same JVM would run in Asia/Shanghai and could get the
        // guide's privacy dialog when it does not expect one.
        TimeZone.setDefault(zone);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void guideShowsPrivacyThenNextGoesToLoginOrHome() {
        // The privacy dialog is expected only for this locale and zone together, so both are set
        // before the guide is built.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue("privacy dialog for zh in Asia/Shanghai", privacy.isShowing());
        // The right-hand button agrees: the agreement is saved and the dialog closes, as the next
        // two lines check.
        privacy.findViewById(R.id.tv_right_btn).performClick();
        assertTrue(DataUtil.isAgreePrivacyAgreement(guide));
        assertFalse(privacy.isShowing());

        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View next = guide.findViewById(R.id.bt_next);
        // Next is hidden on the first of the three pages; setCurrentItem(2, false) jumps straight
        // to the last one without animating.
        assertFalse("no Next on the first page", next.isShown());
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(next);
        assertEquals(LoginActivityFirst.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        SharedPreferences prefs = guide.getSharedPreferences("camera_data", 0);
        // getBoolean defaults to true here, so a missing key also fails; the key must be saved and
        // false, meaning the guide has been seen.
        assertTrue(prefs.contains("onceGuide") && !prefs.getBoolean("onceGuide", true));

        // agreed once: no dialog any more; logged in, "next" opens the home screen
        loginAs("guide@example.com", "secret1");
        // The latest dialog is kept by identity: if the second guide showed the privacy dialog
        // again, getLatestDialog would return a different object.
        Dialog before = ShadowDialog.getLatestDialog();
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(before == ShadowDialog.getLatestDialog());
        again.findViewById(R.id.bt_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAccountAndPassword() {
        server.addUser("ann@example.com", "secret1");
        LoginActivity login = openLogin();
        TextView button = login.findViewById(R.id.tv_login);
        // Both fields are still empty: the hint toast appears at once and no request is made.
        button.performClick();
        assertEquals(login.getString(R.string.btn_logn_hint), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_pwd, "wrong1");
        button.performClick();
        // The refusal text is the backend's, shown as a toast, so the test waits for it instead of
        // reading it right away.
        waitFor("refusal", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountUtil.getInstance().isLogin(login));

        type(login, R.id.et_pwd, "secret1");
        button.performClick();
        waitFor("login", () -> AccountUtil.getInstance().isLogin(login));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", AccountUtil.getInstance().getAccountInfo(login).getLoginName());
        assertTrue(AccountUtil.getInstance().getAccountInfo(login).getUserId() > 0);
    }

    @Test
    public void wechatAndFacebookGoThroughTheirSdks() {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.iv_wechat));
        assertEquals(login.getString(R.string.str_sys_not_wechat), ShadowToast.getTextOfLatestToast());

        tap(login.findViewById(R.id.iv_facebook));
        // Facebook's screen is started for a result, so it is taken from the for-result queue and
        // its intent is handed back canceled below.
        Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
        // the SDK's screens are declared: its log-in screen, and the custom tab the browser returns to
        assertNotNull(login.getPackageManager().resolveActivity(fb, 0));
        // The browser returns to the app through this browsable fbconnect URI; it has to resolve
        // to the SDK's CustomTabActivity in this package.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("fbconnect://cct.com.talleto.iot.camera")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(CustomTabActivity.class.getName(), login.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        shadowOf(login).receiveResult(fb, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.facebook_cancel_login), ShadowToast.getTextOfLatestToast());

        // WeChat's answer, as the WeChat app sends it to WXEntryActivity, logs in a WeChat user (phone bound) and goes home
        api("/api/user/code", "loginName", "13900002222", "codeType", 2);
        Map<?, ?> wei = (Map<?, ?>) api("/api/user/login", "openId", "wx-code-1", "loginType", 2, "userName", "Wei").getResult();
        PreferencesUtil.putString(login, "token", (String) wei.get("token"));
        assertEquals(200, api("/api/user/bind/phone", "phone", "13900002222", "code", server.lastCode("13900002222")).getCode());
        // The token is removed again so the WeChat answer below starts from a logged-out app.
        PreferencesUtil.remove(login, "token");
        // The response carries the same code used as openId above, so the app's WeChat log in
        // finds the user just made.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The extras are the response's bundle plus the sender fields of a message from the WeChat
        // app, with the command type taken from the response.
        Intent wx = new Intent(login, WXEntryActivity.class).putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_wxapi_command_type", resp.getType())
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        assertNotNull(login.getPackageManager().resolveActivity(wx, 0));
        // WXEntryActivity finishes as soon as it handles the answer; the log in itself completes
        // later, hence the wait.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
        waitFor("WeChat login", () -> AccountUtil.getInstance().isLogin(login));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The saved login type is the string "2", the same loginType the WeChat user was created
        // with.
        assertEquals("2", AccountUtil.getInstance().getLoginType(login));
    }

    @Test
    public void registerWithTheSentCode() {
        LoginActivityFirst first = Robolectric.buildActivity(LoginActivityFirst.class).setup().get();
        // Index 1 is the second choice on LoginActivityFirst, which starts the registration
        // screen.
        clickChild(first, 1); // "Sign up"
        NewRegisterOrBindingActivity register = Robolectric.buildActivity(NewRegisterOrBindingActivity.class,
            shadowOf(first).getNextStartedActivity()).setup().get();
        type(register, R.id.et_account, "bob@example.com");
        View send = register.findViewById(R.id.tv_button_operation);
        // The first press is refused with a toast because the agreement is not checked; the
        // second, after checking it, sends the code.
        send.performClick();
        assertEquals(register.getString(R.string.user_agreement_toast), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.cb_user_agreement).performClick();
        send.performClick();
        // The registration screen finishes once the code has been sent, and by then the server has
        // recorded it.
        waitFor("code screen", () -> register.isFinishing());
        String code = server.lastCode("bob@example.com");
        assertNotNull(code);

        EnterConfirmationCodeActivity enter = Robolectric.buildActivity(EnterConfirmationCodeActivity.class,
            shadowOf(register).getNextStartedActivity()).setup().get();
        // The second child of VerifyCodeView is the EditText the digits are typed into.
        EditText digits = (EditText) ((VerifyCodeView) enter.findViewById(R.id.verify_code_view)).getChildAt(1);
        // This code always differs from the real one: if the sent code is 111111 it types 222222,
        // otherwise 111111.
        digits.setText(code.equals("111111") ? "222222" : "111111");
        assertEquals(enter.getString(R.string.confirmation_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
        digits.setText(code);
        // A matching code finishes the screen straight away, with no backend round trip to wait
        // for.
        assertTrue(enter.isFinishing());

        NewSettingPasswordActivity pwd = Robolectric.buildActivity(NewSettingPasswordActivity.class,
            shadowOf(enter).getNextStartedActivity()).setup().get();
        type(pwd, R.id.et_pwd, "secret2");
        type(pwd, R.id.et_pwd_again, "secret2");
        pwd.findViewById(R.id.tv_submit).performClick();
        waitFor("registered and logged in", () -> AccountUtil.getInstance().isLogin(pwd));
        assertEquals(MainActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob@example.com", AccountUtil.getInstance().getAccountInfo(pwd).getLoginName());
        // Asking again for a registration code (codeType 0) for the now registered address does
        // not return 200; the test expects 1002.
        assertEquals(1002, api("/api/user/code", "loginName", "bob@example.com", "codeType", 0).getCode());
    }

    @Test
    public void homeListsDevicesAndTabsShowTheirData() throws Exception {
        // The device is bound, one alarm message is pushed for it and one service is redeemed for
        // it before home is built, so each tab has one item to show.
        UserVo user = loginAs("carl@example.com", "secret1");
        assertEquals(200, api("/api/device/bind", "deviceNo", "TC20210001", "deviceName", "Door").getCode());
        server.pushMessage("TC20210001", 3, 1, "Motion", "1");
        Map<?, ?> plan = (Map<?, ?>) ((List<?>) api("/api/cloud/list").getResult()).get(0);
        // A CD key for the first cloud plan, redeemed on the device, gives the linkage tab one
        // service in use.
        server.addCdKey("HOME-KEY-1", ((Number) plan.get("tid")).longValue());
        assertEquals(200, api("/api/cloud/use/code", "deviceNo", "TC20210001", "code", "HOME-KEY-1").getCode());

        // The controller is kept so that home can be paused, stopped and destroyed later, while
        // its tabs still wait on the backend.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = home.get();
        RecyclerView list = main.findViewById(R.id.gly_device);
        // One child view in the list means the bound device's row has been laid out.
        waitFor("the bound device in the home list", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Door", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The tap goes through the window root, so it reaches the row's listener; the started
        // intent carries the device as a DeviceVo under EXTRA_DATA.
        tap(row.findViewById(R.id.tv_title));
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudCameraVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("TC20210001", ((DeviceVo) video.getSerializableExtra("EXTRA_DATA")).getDeviceNo());

        main.findViewById(R.id.lly_scene).performClick();
        waitFor("the alarm message in the scene tab", () -> {
            // Looked up again on each check, since the tab's list may not exist until the tab's
            // view is made.
            RecyclerView messages = main.findViewById(R.id.recyclerView);
            return messages != null && messages.getAdapter().getItemCount() == 1;
        });

        main.findViewById(R.id.lly_linkage).performClick();
        // The expected text is the use_service string followed by ":1", one service in use.
        String inUse = main.getString(R.string.use_service) + ":1";
        waitFor("the service in use in the linkage tab", () -> {
            TextView used = main.findViewById(R.id.tv_context4);
            return used != null && inUse.equals(used.getText().toString());
        });

        main.findViewById(R.id.rly_my).performClick();
        waitFor("the account in the my tab", () -> {
            TextView account = main.findViewById(R.id.tv_count);
            return account != null && user.getLoginName().equals(account.getText().toString());
        });

        // leaving the app while the scene and linkage tabs ask the backend: the linkage pager stops, late failures find no tab
        SceneFragment scene = (SceneFragment) main.getFragmentManager().findFragmentByTag("1");
        LinkageFragment linkage = (LinkageFragment) main.getFragmentManager().findFragmentByTag("3");
        // The linkage tab's pager timer is read now, so the same instance can still be checked
        // after the screen is destroyed.
        Timer pager = ReflectionHelpers.getField(linkage, "timer");
        // Both tab requests go to a backend that never answers; once both are waiting, home is
        // destroyed, and then the connections break so both failures arrive with no screen left.
        leaveWhileWaiting(2, () -> {
            scene.requestHaveImageDate();
            linkage.requestUserAllServciesList();
        }, () -> home.pause().stop().destroy());
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled, so
            // this only succeeds if the pager timer still runs.
            pager.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the linkage tab's pager timer still runs");
        } catch (IllegalStateException cancelled) {
            // as it should be
        }
    }

    // ---- helpers ----

    private LoginActivity openLogin() {
        // Index 0 is the first choice, "Log in"; the LoginActivity is built from the intent it
        // starts.
        LoginActivityFirst first = Robolectric.buildActivity(LoginActivityFirst.class).setup().get();
        clickChild(first, 0); // "Log in"
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }

    /** LoginActivityFirst's choices carry no ids, only android:onClick: click the n-th one. */
    private static void clickChild(Activity activity, int index) {
        // The first child of the content frame is the layout's root, whose direct children are the
        // choices.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(index).performClick();
    }

    /**
     * Sets the text directly, with no key events, which is enough for screens that read the field
     * when a button is pressed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
