/*
 * Final screen of registration or password recovery. It takes a new password twice, checks it
 * locally, and posts it with the account and verification code passed in by start. initView wires
 * the buttons and then calls initData, so the extras are read before any submit. submit calls
 * resetPassword when the type extra is "1" and register otherwise. Both show the shared loading
 * dialog and close it in every callback. A successful registration stores the returned login data
 * and opens the main screen; a successful reset just closes this screen.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.ComApplication;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 设置新密码：注册(START_ACTIVITY_TYPE "0")的最后一步，或忘记密码("1")后重设密码
 */
public class NewSettingPasswordActivity extends BaseActivity {
    /**
     * The two password inputs, which must match before anything is sent.
     */
    private EditText wEtPwd, wEtPwdAgain;
    /**
     * Filled from Intent extras in initData; each is null when its extra is absent.
     */
    private String mConfirmationCode, mAccount, mCountryCode, mActivityType;
    /**
     * When true, countryCode is left out of the request.
     */
    private boolean isEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting_password);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_set_pwd);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wEtPwd = (EditText) findViewById(R.id.et_pwd);
        wEtPwdAgain = (EditText) findViewById(R.id.et_pwd_again);
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        mConfirmationCode = getIntent().getStringExtra("CONFIRMATION_CODE");
        mAccount = getIntent().getStringExtra("ACCOUNT");
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        // A missing flag reads as false, so the account is treated as a phone number and
        // countryCode is sent.
        isEmail = getIntent().getBooleanExtra("IS_EMAIL", false);
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
    }

    private void submit() {
        showKeyboard(false);
        String pwd = wEtPwd.getText().toString();
        String pwdAgain = wEtPwdAgain.getText().toString();
        // The checks run in order and the first failure shows its toast and stops. For example, ""
        // gets the hint, "abc" (3 chars) gets the length tip, and "abcdef" with "abcdeg" gets the
        // mismatch message.
        if (pwd.isEmpty()) {
            ToastUtil.showToast(this, R.string.str_pwd_hint);
            return;
        }
        // Both bounds are inclusive, so 6 and 16 characters pass. The length counts UTF-16 chars.
        if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtil.showToast(this, R.string.str_pwd_tips);
            return;
        }
        if (!pwd.equals(pwdAgain)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("loginName", mAccount);
        requestDataBase.put("password", pwd);
        requestDataBase.put("code", mConfirmationCode);
        // Only phone-number accounts carry a country code.
        if (!isEmail) {
            requestDataBase.put("countryCode", mCountryCode);
        }
        // The constant is compared first, so a null type is safe. Any value other than "1",
        // including null and "0", goes to register.
        if ("1".equals(mActivityType)) {
            resetPassword(requestDataBase);
        } else {
            register(requestDataBase);
        }
    }

    /**
     * 注册，成功后按登录处理（保存token和用户信息，进入主页）
     */
    private void register(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous TypeToken subclass captures the full generic type BaseVo<UserVo>, so
        // HttpUtil is told what to parse the response into.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        // When DataUtil.getLoginMode returns true, no request is sent and the dialog just shown is
        // closed at once, with no message to the user.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.example/api/user/register", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) obj;
                // Success needs code 200 and a non-null user. Anything else shows the server's
                // message.
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    UserVo user = baseVo.getResult();
                    // All of this is stored before finishAllActivity and MainActivity.start, so it
                    // is in place when the main screen opens.
                    DataUtil.setLoginMode(NewSettingPasswordActivity.this, false);
                    PreferencesUtil.putString(ComApplication.getContext(), "token", user.getToken());
                    DataUtil.getInstance().saveUserData(NewSettingPasswordActivity.this, user);
                    AccountUtil.getInstance().saveHistoryAccount(NewSettingPasswordActivity.this, user.getLoginName());
                    AccountUtil.getInstance().saveLoginType(NewSettingPasswordActivity.this, String.valueOf(user.getLoginType()));
                    AccountUtil.getInstance().login(NewSettingPasswordActivity.this);
                    // The other activities are finished, the main screen is started from this
                    // activity's context, and this activity also calls finish.
                    AppManager.finishAllActivity();
                    MainActivity.start(NewSettingPasswordActivity.this);
                    finish();
                } else {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                // Network and parse errors get a generic failure text, not a server message.
                ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 忘记密码：重设后回到登录页
     */
    private void resetPassword(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.example/api/user/forgotPassword", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                // The response is read as a raw BaseVo, and only its code is checked; the result
                // is ignored.
                BaseVo baseVo = (BaseVo) obj;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_success);
                    // Only this screen closes, and the user returns to whatever screen is below
                    // it.
                    finish();
                } else {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_failure);
            }
        });
    }

    /**
     * @param confirmationCode 验证码
     * @param account          账号（手机号或邮箱）
     * @param countryCode      国家电话前缀
     * @param isEmail          是否是邮箱
     * @param activityType     "0" 注册，"1" 忘记密码
     */
    public static void start(Context context, String confirmationCode, String account, String countryCode, boolean isEmail, String activityType) {
        Intent intent = new Intent(context, NewSettingPasswordActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and clears the
        // activities above it, rather than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CONFIRMATION_CODE", confirmationCode);
        intent.putExtra("ACCOUNT", account);
        intent.putExtra("COUNTRY_CODE", countryCode);
        intent.putExtra("IS_EMAIL", isEmail);
        intent.putExtra("START_ACTIVITY_TYPE", activityType);
        context.startActivity(intent);
    }
}
