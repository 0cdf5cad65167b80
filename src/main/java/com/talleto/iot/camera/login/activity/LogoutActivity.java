/*
 * Runs the first step of account deletion: the user ticks an agreement, opens a send-code panel
 * and requests a verification code for the logged-in account. initView finds the views and calls
 * initData, which loads the account once and wires the panel buttons; the shared click listener
 * gates the logout button on the agreement state. sendCode posts the code request and, on a 200
 * result, replaces this screen with LogoutConfirmActivity, passing the account as display text.
 * sendCodeDialog is another way into sendCode, through a confirmation dialog.
 */
package com.talleto.iot.camera.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

public class LogoutActivity extends BaseActivity {
    private ImageView wCbUserAgreement;
    private TextView wTvButtonLogout;
    private RelativeLayout wRlLogoutSendCode;
    private TextView wTvLogoutSendcodeAccount;
    private TextView wTvBtnLogout;
    private ImageView wImFinish;
    /**
     * Loaded in initData and read by sendCode and sendCodeDialog, so initData must run before
     * either send path.
     */
    private AccountInfo accountInfo;
    /**
     * Set by sendCode just before the request; userAccountNext is read later in the success
     * callback and handed to the confirm screen.
     */
    String userAccount;
    String userAccountNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets AppManager.finishAllActivity close this screen when the account is
        // destroyed.
        AppManager.addActivity(this);
        setContentView(R.layout.activity_logout);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.logout_title));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);
        wTvButtonLogout = (TextView) findViewById(R.id.tv_button_logout);
        wTvButtonLogout.setOnClickListener(onClickListener);
        // Disabled until the agreement image is toggled on; only the shared listener enables it.
        wTvButtonLogout.setEnabled(false);
        wTvLogoutSendcodeAccount = (TextView) findViewById(R.id.tv_logout_sendcode_account);
        wRlLogoutSendCode = (RelativeLayout) findViewById(R.id.rl_logout_sendcode);
        wTvBtnLogout = (TextView) findViewById(R.id.tv_btn_logout);
        wImFinish = (ImageView) findViewById(R.id.im_finish);

        // Runs last because it writes into views that are found above.
        initData();
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // A phone number takes priority over the user name; with country code 44 and phone
        // 7700900123 the label reads "+44  7700900123", with two spaces.
        if (!TextUtils.isEmpty(accountInfo.getPhone())) {
            wTvLogoutSendcodeAccount.setText("+" + accountInfo.getCountryCode() + "  " + accountInfo.getPhone());
        } else {
            wTvLogoutSendcodeAccount.setText(accountInfo.getUserName());
        }

        // The close icon only hides the send-code panel; the agreement state and the button state
        // are left as they are.
        wImFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wRlLogoutSendCode.setVisibility(View.GONE);
            }
        });

        // This panel button sends the code directly, without the confirmation dialog.
        wTvBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * One listener serves the back text, the agreement image and the logout button, dispatching on
     * view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.cb_user_agreement:
                    // The image's selected state stands in for a checkbox, and the logout button's
                    // enabled state always follows it.
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                        wTvButtonLogout.setEnabled(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                        wTvButtonLogout.setEnabled(true);
                    }
                    break;
                case R.id.tv_button_logout:
                    // The panel opens only while the agreement is selected; otherwise a toast asks
                    // the user to accept it.
                    if (wCbUserAgreement.isSelected()) {
                        wRlLogoutSendCode.setVisibility(View.VISIBLE);
                    }else {
                        CustomToast.showToast(LogoutActivity.this, getString(R.string.logout_toast));
                    }
                    break;
            }
        }
    };

    /**
     * Builds the code request from the cached account, picking phone or user name as loginName,
     * and moves to the confirm screen only on a 200 reply.
     */
    private void sendCode() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("countryCode", accountInfo.getCountryCode());
        if (!TextUtils.isEmpty(accountInfo.getPhone())) {
            userAccount = accountInfo.getPhone();
            // The display form uses one space, unlike the two-space label in initData: code 44 and
            // phone 7700900123 give "+44 7700900123".
            userAccountNext = "+" + accountInfo.getCountryCode() + " " + accountInfo.getPhone();
        } else {
            userAccount = accountInfo.getUserName();
            userAccountNext = userAccount;
        }
        params.put("loginName", userAccount);
        params.put("loginType", accountInfo.getLoginType());
        params.put("codeType", 3);
        // The progress dialog is shown before the login-mode check, so every branch below has to
        // dismiss it.
        DialogMaker.showProgressDialog(LogoutActivity.this, getString(R.string.str_submitting));
        // The callback casts its result to BaseVo, the same type passed here.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(LogoutActivity.this)) { // no request in this login mode
            DialogMaker.dismissProgressDialog();
        } else {
            HttpUtil.getInstance().post("https://service.example/api/user/code", params, type, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object object) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo baseVo = (BaseVo) object;
                    if (200 == baseVo.getCode()) {
                        // Finishing first keeps this screen off the back stack beneath the confirm
                        // screen.
                        finish();
                        LogoutConfirmActivity.start(LogoutActivity.this, userAccountNext);
                    } else {
                        // On any other code the server message is shown and the user stays here to
                        // retry.
                        ToastUtil.showToast(LogoutActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception msg) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(LogoutActivity.this, getString(R.string.str_code_send_failure));
                }
            });
        }
    }

    /**
     * Shows the target account in a custom dialog and calls sendCode only when the user confirms.
     */
    public void sendCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_style1_layout, null);
        TextView content = (TextView) view.findViewById(R.id.tv_context);
        content.setTextSize(16);
        content.setTextColor(getResources().getColor(R.color.color_373737));
        if (!TextUtils.isEmpty(accountInfo.getPhone())) {
            content.setText(getString(R.string.wiil_send_code) + "\n\n" + "+" + accountInfo.getCountryCode() + "  " + accountInfo.getPhone());
        } else {
            content.setText(getString(R.string.wiil_send_code) + "\n\n" + accountInfo.getUserName());
        }
        TextView cancel = (TextView) view.findViewById(R.id.tv_left_btn);
        cancel.setText(getString(R.string.str_cancel));
        TextView confirm = (TextView) view.findViewById(R.id.tv_right_btn);
        confirm.setText(getString(R.string.str_confirm));
        confirm.setTextColor(getResources().getColor(R.color.color_373737));
        final Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        //获取分辨率设置Dialog的大小
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(outMetrics);
        // Width is three quarters of the screen and height 0.8 of that width: a 1080-pixel-wide
        // screen gives 810 by 648.
        params.width = (int) (outMetrics.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);
        window.setAttributes(params);
        dialog.show();
        // Setting the content after show matters, because AlertDialog installs its own layout
        // during show and would replace a view set earlier.
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sending so it does not sit over the progress
                // dialog.
                dialog.dismiss();
                sendCode();
            }
        });
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, LogoutActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on the task and clears the
        // activities above it, rather than stacking a second copy.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
}
