/*
 * Runs the second step of account deletion: the user enters the verification code and confirms, or
 * asks for the code to be sent again. initData reads the account label from the launching intent,
 * starts a 60-second resend countdown and wires the code input, confirm, resend and retry
 * controls. The resend click restarts the shared timer and calls sendCode; the confirm button
 * calls accountDestory. A 200 reply logs out, closes every registered activity and opens the login
 * screen; other replies show a message or swap to a failure panel.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.VerifyCodeView;

import java.lang.reflect.Type;

public class LogoutConfirmActivity extends BaseActivity {
    private TextView wTvCountTimerSendcode;
    private VerifyCodeView verifyCodeView;
    private TextView wTvButtonLogoutConfirm;
    private TextView wTvLogoutConfirmAccount;
    /**
     * Used only as display text; its value comes from the USER_ACCOUNT extra.
     */
    private String mUserAccount;
    private AccountInfo accountInfo;
    /**
     * Shared by initData, which starts it, and the resend click, which restarts it.
     */
    private CountDownTimer wCountDownTimer;
    private RelativeLayout wRlLogoutConfirm;
    private RelativeLayout wRlLogoutFail;
    private TextView wTvBtnAgainLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_confirm);
        // Registration lets AppManager.finishAllActivity close this screen after a successful
        // deletion.
        AppManager.addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.logout_title));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wTvCountTimerSendcode = (TextView) findViewById(R.id.tv_countTimer_sendcode);
        verifyCodeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        wTvButtonLogoutConfirm = (TextView) findViewById(R.id.tv_button_logout_confirm);
        wTvLogoutConfirmAccount = (TextView) findViewById(R.id.tv_logout_confirm_account);
        wRlLogoutFail = (RelativeLayout) findViewById(R.id.rl_logout_fail);
        wRlLogoutConfirm = (RelativeLayout) findViewById(R.id.rl_logout_confirm);
        wTvBtnAgainLogout = (TextView) findViewById(R.id.tv_btn_again_logout);

        initData();
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        // The key must match the one written by start.
        mUserAccount = intent.getStringExtra("USER_ACCOUNT");
        wTvLogoutConfirmAccount.setText(mUserAccount);
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // 验证码倒计时
        wCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wTvCountTimerSendcode.setText(String.format("%s%s", String.valueOf(millisUntilFinished / 1000), getString(R.string.get_confirmation_code_again)));
            }
            @Override
            public void onFinish() {
                // When the countdown ends, the resend text turns to the theme colour and becomes
                // clickable again.
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_theme));
                wTvCountTimerSendcode.setText(getString(R.string.str_resend));
                wTvCountTimerSendcode.setEnabled(true);
            }
        }.start();
        wTvCountTimerSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start on a running or finished timer restarts the count from the full 60
                // seconds.
                wCountDownTimer.start();
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_dddddd));
                // The label stays disabled until onFinish, so the code cannot be requested again
                // during the countdown.
                wTvCountTimerSendcode.setEnabled(false);
                sendCode();
            }
        });

        wTvButtonLogoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDestory();
            }
        });

        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Six or more characters enable confirm: "123456" enables it, "12345" disables it.
                if (verifyCodeView.getEditContent().length() > 5) {
                    wTvButtonLogoutConfirm.setEnabled(true);
                } else {
                    wTvButtonLogoutConfirm.setEnabled(false);
                }
            }

            @Override
            public void invalidContent() {

            }
        });

        // The retry button on the failure panel only closes this screen.
        wTvBtnAgainLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Unlike the first step, loginName is always the user name here, even when the account has a
     * phone.
     */
    private void sendCode() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("countryCode", accountInfo.getCountryCode());
        params.put("loginName", accountInfo.getUserName());
        params.put("loginType", accountInfo.getLoginType());
        params.put("codeType", 3);
        DialogMaker.showProgressDialog(LogoutConfirmActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(LogoutConfirmActivity.this)) { // no request in this login mode
            DialogMaker.dismissProgressDialog();
        } else {
            HttpUtil.getInstance().post("https://service.example/api/user/code", params, type, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object object) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) object;
                    if (200 == baseVo.getCode()) {
                        ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_success));
                    } else {
                        ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception msg) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }
    }

    /**
     * Sends only the entered code; the progress dialog must be dismissed on every path, as in
     * sendCode.
     */
    private void accountDestory() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("code", verifyCodeView.getEditContent());
        DialogMaker.showProgressDialog(LogoutConfirmActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(LogoutConfirmActivity.this)) { // no request in this login mode
            DialogMaker.dismissProgressDialog();
        } else {
            HttpUtil.getInstance().post("https://service.example/api/user/destroy", params, type, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object object) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) object;
                    if (200 == baseVo.getCode()) {
                        // Logout runs before all activities are closed, and the login screen is
                        // started last from this context.
                        AccountUtil.getInstance().logout(LogoutConfirmActivity.this);
                        AppManager.finishAllActivity();
                        LoginActivityFirst.start(LogoutConfirmActivity.this);
                    } else if (baseVo.getCode() == 1000 || baseVo.getCode() == 1001) {
                        ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                    } else {
                        // Any other code hides the confirm form and shows the failure panel, whose
                        // button closes the screen.
                        wRlLogoutConfirm.setVisibility(View.GONE);
                        wRlLogoutFail.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(String url, Exception msg) {
                    DialogMaker.dismissProgressDialog();
                    // A transport error reuses the send-failure message rather than a
                    // deletion-specific one.
                    ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }
    }

    public static void start(Context context, String userAccount) {
        Intent starter = new Intent(context, LogoutConfirmActivity.class);
        starter.putExtra("USER_ACCOUNT", userAccount);
        // Same flags as LogoutActivity.start: an instance already on the task is reused and the
        // activities above it are cleared.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
}
