/*
 * Robolectric tests that drive the account screens the way a user would: they click views, type
 * into fields, follow each started intent into the next screen with the AccountNav helpers, and
 * check both what the screens show (toasts, texts, visibility) and what the test backend now
 * holds. Each test first logs a user in, through loginAs or saveLogin, so the screens and direct
 * backend calls carry that user's saved token. openMyTab stores the running home screen's
 * controller in mainController, and later steps reuse it to reopen rows or to deliver new intents,
 * so it has to be called before those steps. Wrong verification codes are always picked to differ
 * from the code the server really sent, so every refusal path is exercised for certain before the
 * right code is entered.
 */
package com.talleto.iot.camera.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.syveren.common.ComApplication;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.AppTestSupport;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.talleto.iot.camera.login.activity.EnterConfirmationCodeActivity;
import com.talleto.iot.camera.login.activity.LoginActivity;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.login.activity.LogoutActivity;
import com.talleto.iot.camera.login.activity.LogoutConfirmActivity;
import com.talleto.iot.camera.login.activity.NewRegisterOrBindingActivity;
import com.talleto.iot.camera.login.activity.NewSettingPasswordActivity;
import com.talleto.iot.camera.login.activity.UserAgreementActivity;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.AboutActivity;
import com.talleto.iot.camera.main.activity.AccountSafeActivity;
import com.talleto.iot.camera.main.activity.AnyAppSettingActivity;
import com.talleto.iot.camera.main.activity.BindPhoneActivity;
import com.talleto.iot.camera.main.activity.FeedbackActivity;
import com.talleto.iot.camera.main.activity.GuideActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.ModifyPwdActivity;
import com.talleto.iot.camera.main.activity.RemindActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import static com.talleto.iot.camera.account.AccountNav.call;
import static com.talleto.iot.camera.account.AccountNav.clickRow;
import static com.talleto.iot.camera.account.AccountNav.clickText;
import static com.talleto.iot.camera.account.AccountNav.next;
import static com.talleto.iot.camera.account.AccountNav.open;
import static com.talleto.iot.camera.account.AccountNav.openRow;
import static com.talleto.iot.camera.account.AccountNav.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password reset, account safety, log out and delete, settings, reminders, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * Set by openMyTab on each call; later steps use it to reach the same home screen instance
     * again (reopening the account row, delivering the quit intent), so it is only valid after
     * openMyTab in the same test.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * Flow: login screen → forgot password → code request → code entry (wrong, then right) → new
     * password (mismatch, then match) → login, where the old password fails and the new one
     * succeeds.
     */
    @Test
    public void forgottenPasswordIsResetWithTheSentCode() {
        server.addUser("ann@example.com", "secret1");
        LoginActivityFirst first = Robolectric.buildActivity(LoginActivityFirst.class).setup().get();
        clickText(first.findViewById(android.R.id.content), "Log in");
        LoginActivity login = next(first, LoginActivity.class);
        NewRegisterOrBindingActivity forgot = open(login, R.id.tv_forgot_pwd, NewRegisterOrBindingActivity.class);
        type(forgot, R.id.et_account, "ann@example.com");
        forgot.findViewById(R.id.tv_button_operation).performClick();
        // The request screen finishes once the backend has accepted the code request, so its
        // finishing is the signal that server.lastCode has something to return.
        waitFor("code sent", forgot::isFinishing);
        String code = server.lastCode("ann@example.com");

        EnterConfirmationCodeActivity enter = next(forgot, EnterConfirmationCodeActivity.class);
        // The code is written into the EditText at child index 1 of the VerifyCodeView; the toast
        // check right after setText shows that a full code is checked on entry, with no button
        // press.
        EditText digits = (EditText) ((VerifyCodeView) enter.findViewById(R.id.verify_code_view)).getChildAt(1);
        // Guarantees a wrong code: if the server sent 111111 the test types 222222, otherwise
        // 111111, so the two can never match.
        digits.setText(code.equals("111111") ? "222222" : "111111");
        assertEquals(enter.getString(R.string.confirmation_code_error), ShadowToast.getTextOfLatestToast());
        digits.setText(code);
        NewSettingPasswordActivity pwd = next(enter, NewSettingPasswordActivity.class);
        type(pwd, R.id.et_pwd, "newpass1");
        type(pwd, R.id.et_pwd_again, "newpass2");
        pwd.findViewById(R.id.tv_submit).performClick();
        assertEquals(pwd.getString(R.string.str_new_pwd_and_again_new_pwd_not_same), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_pwd_again, "newpass1");
        pwd.findViewById(R.id.tv_submit).performClick();
        // The password screen finishes only after the backend accepts the reset, and the success
        // toast is checked after that.
        waitFor("reset", pwd::isFinishing);
        assertEquals(pwd.getString(R.string.str_pwd_reset_success), ShadowToast.getTextOfLatestToast());

        // Goes back to the login screen built at the start, which is still alive, to show that the
        // reset really replaced the password on the backend.
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("old password refused", () -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_pwd, "newpass1");
        login.findViewById(R.id.tv_login).performClick();
        waitFor("logged in", () -> AccountUtil.getInstance().isLogin(login));
        // The login screen's next start must be the home screen once the login flag is set.
        assertEquals(MainActivity.class.getName(), nextIntent(login).getComponent().getClassName());
    }

    /**
     * Covers the two local and remote refusals before a success: a mismatched repeat is refused on
     * the device, and a wrong old password is refused by the backend, which keeps the user logged
     * in.
     */
    @Test
    public void accountSafetyChangesThePasswordAfterCheckingTheOldOne() {
        loginAs("ben@example.com", "secret1");
        AccountSafeActivity safe = openAccountSafe();
        clickText(safe.findViewById(android.R.id.content), safe.getString(R.string.str_modify_login_pwd));
        ModifyPwdActivity modify = next(safe, ModifyPwdActivity.class);
        type(modify, R.id.et_old_pwd, "secret9");
        type(modify, R.id.et_new_pwd, "secret2");
        type(modify, R.id.et_new_pwd_again, "secret3");
        modify.findViewById(R.id.tv_submit).performClick();
        assertEquals(modify.getString(R.string.str_new_pwd_and_again_new_pwd_not_same), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_new_pwd_again, "secret2");
        modify.findViewById(R.id.tv_submit).performClick();
        // The toast text here is the backend's own message, so the wait succeeds only after the
        // round trip.
        waitFor("old password refused", () -> "wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountUtil.getInstance().isLogin(modify));

        type(modify, R.id.et_old_pwd, "secret1");
        modify.findViewById(R.id.tv_submit).performClick();
        waitFor("changed", modify::isFinishing);
        assertEquals(modify.getString(R.string.str_modify_success), ShadowToast.getTextOfLatestToast());
        // A successful change logs the user out locally and asks the app to quit through the
        // EXTRA_APP_QUIT extra on the next intent.
        assertFalse(AccountUtil.getInstance().isLogin(modify));
        assertTrue(nextIntent(modify).getBooleanExtra("EXTRA_APP_QUIT", false));
        // Confirms on the backend that only the new password works now: the old one gets code 1004
        // and the new one gets 200.
        assertEquals(1004, call("/api/user/login", "loginName", "ben@example.com", "password", "secret1").getCode());
        assertEquals(200, call("/api/user/login", "loginName", "ben@example.com", "password", "secret2").getCode());
    }

    @Test
    public void accountSafetyBindsAndUnbindsAPhone() {
        // a WeChat account (login type 2): the account row with its phone shows only for those
        BaseVo<UserVo> wx = call("/api/user/login", "openId", "wx-cara", "loginType", 2, "userName", "Cara");
        // The login type "2" is saved with the user so that the account screen takes the branch
        // that shows the account row.
        saveLogin(wx.getResult(), "2");
        AccountSafeActivity safe = openAccountSafe();
        assertEquals(View.VISIBLE, safe.findViewById(R.id.rl_count).getVisibility());
        // Taps the phone entry inside the account row by its text, not by id, as a user would.
        tap(find(safe.findViewById(R.id.rl_count), safe.getString(R.string.str_phone)));
        BindPhoneActivity bind = next(safe, BindPhoneActivity.class);
        // With no phone bound yet, the submit button reads "bind".
        assertEquals(bind.getString(R.string.str_bind), ((TextView) bind.findViewById(R.id.tv_submit)).getText().toString());
        type(bind, R.id.et_account, "13800001111");
        submitWithCode(bind, "13800001111");
        assertEquals(bind.getString(R.string.str_bind_phone_success), ShadowToast.getTextOfLatestToast());
        // Logs in again by openId alone to read the phone that the backend now stores for this
        // account.
        assertEquals("13800001111", call("/api/user/login", "openId", "wx-cara", "loginType", 2).getResult().getPhone());

        // Reopens account safety from the same home screen, so the row reflects the bound phone
        // that was just saved.
        AccountSafeActivity again = openRow(mainController.get(), R.id.re_my_info, AccountSafeActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_count).getVisibility());
        assertEquals("13800001111", ((TextView) again.findViewById(R.id.tv_phone_number)).getText().toString());
        tap(again.findViewById(R.id.tv_phone_number));
        BindPhoneActivity unbind = next(again, BindPhoneActivity.class);
        assertEquals(unbind.getString(R.string.str_unbound), ((TextView) unbind.findViewById(R.id.tv_submit)).getText().toString());
        // In unbind mode the phone field is disabled, so the number that is already bound is the
        // one submitted.
        assertFalse(unbind.findViewById(R.id.et_account).isEnabled());
        submitWithCode(unbind, "13800001111");
        assertEquals(unbind.getString(R.string.str_unbind_phone_success), ShadowToast.getTextOfLatestToast());
        // Unbinding clears the phone to an empty string both on the backend and in the account
        // saved on the device.
        assertEquals("", call("/api/user/login", "openId", "wx-cara", "loginType", 2).getResult().getPhone());
        assertEquals("", AccountUtil.getInstance().getAccountInfo(unbind).getPhone());
    }

    /**
     * Logs out from settings, checks that the local login state is wiped, hands the quit intent to
     * the running home screen and checks that the old token is refused by the backend.
     */
    @Test
    public void logOutReturnsToTheLoginScreenWithTheUserCleared() throws Exception {
        loginAs("dan@example.com", "secret1");
        // Saves the token before logout so it can be put back at the end to show that the server
        // no longer accepts it.
        String token = PreferencesUtil.getString(ComApplication.getContext(), "token", "");
        MainActivity main = openMyTab();
        AnyAppSettingActivity settings = openRow(main, R.id.rl_setting, AnyAppSettingActivity.class);
        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_any_exit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] quits = new Intent[1];
        waitFor("logged out", () -> (quits[0] = nextIntent(settings)) != null);
        Intent quit = quits[0];
        assertTrue(quit.getBooleanExtra("EXTRA_APP_QUIT", false));
        assertFalse(AccountUtil.getInstance().isLogin(settings));
        // Logout empties the token preference, and the saved account falls back to user id 0.
        assertEquals("", PreferencesUtil.getString(settings, "token", ""));
        assertEquals(0, AccountUtil.getInstance().getAccountInfo(settings).getUserId());
        // the running home screen gets it (single task), and goes to the login screen
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        // newIntent delivers the quit intent to the existing home screen, which is what a
        // single-task activity receives when it is started again.
        mainController.newIntent(quit);
        assertEquals(LoginActivityFirst.class.getName(), nextIntent(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Puts the old token back so that the next call sends it; the 401 shows the backend
        // invalidated it on logout.
        PreferencesUtil.putString(settings, "token", token);
        assertEquals(401, call("/api/home/list").getCode());
    }

    /**
     * Account deletion: the agreement box has to be ticked first, then a code is sent, a wrong
     * code is refused by the backend, and the right code deletes the account and leads back to the
     * login screen.
     */
    @Test
    public void deletingTheAccountTakesItsVerificationCode() {
        loginAs("eva@example.com", "secret1");
        AccountSafeActivity safe = openAccountSafe();
        clickText(safe.findViewById(android.R.id.content), safe.getString(R.string.logout_title));
        LogoutActivity logout = next(safe, LogoutActivity.class);
        // The delete button stays disabled until the agreement checkbox is clicked.
        assertFalse(logout.findViewById(R.id.tv_button_logout).isEnabled());
        logout.findViewById(R.id.cb_user_agreement).performClick();
        logout.findViewById(R.id.tv_button_logout).performClick();
        // Pressing delete reveals the send-code panel rather than leaving the screen.
        assertEquals(View.VISIBLE, logout.findViewById(R.id.rl_logout_sendcode).getVisibility());
        logout.findViewById(R.id.tv_btn_logout).performClick();
        waitFor("code sent", logout::isFinishing);
        String code = server.lastCode("eva@example.com");

        LogoutConfirmActivity confirm = next(logout, LogoutConfirmActivity.class);
        EditText digits = (EditText) ((VerifyCodeView) confirm.findViewById(R.id.verify_code_view)).getChildAt(1);
        // Uses the same pick as elsewhere: 222222 when the real code is 111111, otherwise 111111,
        // so the first attempt is always wrong.
        digits.setText(code.equals("111111") ? "222222" : "111111");
        confirm.findViewById(R.id.tv_button_logout_confirm).performClick();
        waitFor("wrong code refused", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        digits.setText(code);
        confirm.findViewById(R.id.tv_button_logout_confirm).performClick();
        Intent[] after = new Intent[1];
        waitFor("deleted", () -> (after[0] = nextIntent(confirm)) != null);
        assertEquals(LoginActivityFirst.class.getName(), after[0].getComponent().getClassName());
        // With the account deleted, logging in with its old credentials gets code 1003 instead of
        // a user.
        assertEquals(1003, call("/api/user/login", "loginName", "eva@example.com", "password", "secret1").getCode());
        // the login is cleared: the app started again leads to the login screen
        assertFalse(AccountUtil.getInstance().isLogin(confirm));
        // Starts the app's first screen from scratch, jumps straight to page index 2 without
        // animation, and taps next; with no login left it must open the login screen.
        GuideActivity restart = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) restart.findViewById(R.id.in_viewpager)).setCurrentItem(2, false);
        tap(restart.findViewById(R.id.bt_next));
        assertEquals(LoginActivityFirst.class.getName(), nextIntent(restart).getComponent().getClassName());
    }

    /**
     * The notice switch saves on toggle with no submit button; the about screen shows the
     * installed version and both agreement pages; the settings' help row opens the FAQ in a web
     * view.
     */
    @Test
    public void settingsSaveTheNoticeSwitchAndShowAboutAgreementsAndFaq() throws Exception {
        loginAs("fay@example.com", "secret1");
        MainActivity main = openMyTab();
        AnyAppSettingActivity settings = openRow(main, R.id.rl_setting, AnyAppSettingActivity.class);

        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_any_message_setting));
        RemindActivity remind = next(settings, RemindActivity.class);
        Switch notice = remind.findViewById(R.id.sw_remove_alarm_all_weight);
        assertTrue(notice.isChecked());
        // Unchecking is enough to trigger the save; the test waits for the success toast and then
        // checks that the backend and the local copy both hold notice 0.
        notice.setChecked(false);
        waitFor("saved", () -> remind.getString(R.string.str_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, call("/api/user/login", "loginName", "fay@example.com", "password", "secret1").getResult().getNotice());
        assertEquals(0, AccountUtil.getInstance().getAccountInfo(remind).getNotice());

        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_about));
        AboutActivity about = next(settings, AboutActivity.class);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // Guards the next assertion: an empty or null version name would make the formatted text
        // meaningless.
        assertFalse(version == null || version.isEmpty());
        assertEquals(about.getString(R.string.str_version_info, version), ((TextView) about.findViewById(R.id.tv_name)).getText().toString());
        assertAgreement(about, R.string.server_protocol, R.string.user_agreement, R.string.user_agreement_context);
        assertAgreement(about, R.string.privacy_policy, R.string.privacy_policy, R.string.privacy_policy_context);
        // Also checks that the "my" tab's own about row opens the about screen, not only the
        // settings entry.
        openRow(main, R.id.rl_about, AboutActivity.class);

        clickRow(settings, R.id.recycleView, settings.getString(R.string.help_context));
        PaypalWebviewActvity faq = next(settings, PaypalWebviewActvity.class);
        // Under the default locale the settings' help entry loads the English FAQ page into the
        // web view.
        assertEquals("https://help.vendor.example/html/faq/en.html", shadowOf((WebView) faq.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(settings.getString(R.string.help_context), ((TextView) faq.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ja")
    public void faqPagesFollowTheLanguage() {
        loginAs("gus@example.com", "secret1");
        MainActivity main = openMyTab();
        assertEquals("ja", LocaleUtils.getUserLocale(main).getLanguage());
        // The "my" tab's help row opens the FAQ screen directly with the Japanese page loaded.
        PaypalWebviewActvity faq = openRow(main, R.id.rl_help, PaypalWebviewActvity.class);
        assertEquals("https://www.camera-vendor.example/app/faq/ja.html", shadowOf((WebView) faq.findViewById(R.id.web_view)).getLastLoadedUrl());
        AnyAppSettingActivity settings = openRow(main, R.id.rl_setting, AnyAppSettingActivity.class);
        clickRow(settings, R.id.recycleView, settings.getString(R.string.help_context));
        // From settings only the path suffix is checked, read from the "URL" extra of the started
        // intent.
        assertTrue(nextIntent(settings).getStringExtra("URL").endsWith("/html/faq/ja.html"));
    }

    /**
     * Feedback needs text, a valid contact and may carry a picture; the picture comes from an
     * album pick answered by a fake media provider, and the backend must receive one row with one
     * image.
     */
    @Test
    public void feedbackPostsTextAndAPicture() throws Exception {
        loginAs("hal@example.com", "secret1");
        AnyAppSettingActivity settings = openRow(openMyTab(), R.id.rl_setting, AnyAppSettingActivity.class);
        clickRow(settings, R.id.recycleView, settings.getString(R.string.str_any_feedback));
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        TextView submit = feedback.findViewById(R.id.tv_submit);
        type(feedback, R.id.et_contact, "hal@example.com");
        // A contact alone leaves submit disabled, because the feedback text is still empty.
        assertFalse("empty text refused", submit.isEnabled());

        // a picture from the album
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridLayout grid = feedback.findViewById(R.id.gridLayout);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_del).getVisibility()); // the "add" cell deletes nothing
        tap(grid.getChildAt(0).findViewById(R.id.iv_icon));
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at position 1 of the source dialog, which must start an ACTION_PICK
        // intent.
        sources.getListView().performItemClick(null, 1, 1);
        Intent pick;
        // Started-for-result intents come out in order, so earlier permission requests are drained
        // until the pick intent is reached.
        do {
            pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        } while (isPermissionRequest(pick)); // the home screen's own request
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 64×48 JPEG in the cache directory, so the path the provider returns points to a
        // file the app can decode.
        File photo = new File(feedback.getCacheDir(), "door.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers a provider under the media authority so the app's lookup of the picked URI
        // resolves to the photo file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // The row holds a single value, so the query must ask for exactly one column;
                // MatrixCursor.addRow throws if the array length differs from the column count.
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{photo.getPath()});
                return row;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        // Any content URI under the media authority reaches the provider above; the query ignores
        // the URI.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivers the pick result to the screen's result handler, as if the user had chosen the
        // photo.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The grid grows from the lone "add" cell to two cells once the picture is added.
        waitFor("picture added", () -> grid.getChildCount() == 2);

        type(feedback, R.id.et_feedback, "The live view freezes at night.");
        // "hal" is neither a phone number nor an email address, so submitting it must raise the
        // contact format error.
        type(feedback, R.id.et_contact, "hal");
        submit.performClick();
        assertEquals(feedback.getString(R.string.str_contact_ways_format_error), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_contact, "hal@example.com");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor("posted", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.str_submit_success), ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> rows = server.feedback();
        assertEquals(1, rows.size());
        assertEquals("The live view freezes at night.", rows.get(0).get("content"));
        assertEquals("hal@example.com", rows.get(0).get("contact"));
        // The backend records the image count, not the bytes, so one picture gives 1.
        assertEquals(1, rows.get(0).get("images"));
    }

    // ---- helpers ----

    private MainActivity openMyTab() {
        // Builds a visible home screen and keeps its controller in the field for later reuse.
        mainController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = mainController.get();
        main.findViewById(R.id.rly_my).performClick();
        // Waits until the "my" tab's account row exists, since the tab content appears only after
        // the click is handled.
        waitFor("my tab", () -> main.findViewById(R.id.re_my_info) != null);
        return main;
    }

    private AccountSafeActivity openAccountSafe() {
        return openRow(openMyTab(), R.id.re_my_info, AccountSafeActivity.class);
    }

    /** Saves a login the way LoginActivity does after a third-party login. */
    private void saveLogin(UserVo user, String loginType) {
        // Login mode is set first, then the token that later backend calls carry, then the user
        // data and login type, and the login flag last.
        DataUtil.setLoginMode(context(), false);
        PreferencesUtil.putString(ComApplication.getContext(), "token", user.getToken());
        DataUtil.getInstance().saveUserData(context(), user);
        AccountUtil.getInstance().saveLoginType(context(), loginType);
        AccountUtil.getInstance().login(context());
    }

    /** Sends the code to the phone, refuses a wrong one with the backend's message, then submits the right one. */
    private void submitWithCode(BindPhoneActivity screen, String phone) {
        // The send button triggers the code request; the success toast marks that the server has a
        // code for this phone.
        screen.findViewById(R.id.tv_send).performClick();
        waitFor("code", () -> screen.getString(R.string.str_code_send_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = server.lastCode(phone);
        // Same pick as elsewhere: it never equals the real code, so the backend's refusal message
        // is certain.
        type(screen, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        screen.findViewById(R.id.tv_submit).performClick();
        waitFor("wrong code refused", () -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_code, code);
        screen.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the backend accepts the right code.
        waitFor("done", screen::isFinishing);
    }

    /**
     * Opens one agreement row on the about screen and checks the title and body of the page it
     * starts; the row label and the page title can be different strings.
     */
    private static void assertAgreement(AboutActivity about, int row, int title, int text) {
        clickRow(about, R.id.recycleView, about.getString(row));
        UserAgreementActivity page = next(about, UserAgreementActivity.class);
        assertEquals(about.getString(title), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(about.getString(text), ((TextView) page.findViewById(R.id.tv_agreement_context)).getText().toString());
    }
}
