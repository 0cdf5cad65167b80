/*
 * Runs the confirmation-code screen. The expected code, account, country code, email flag and
 * screen type come in as Intent extras. Type "2" shows the rl_new group and any other type shows
 * the rl_old group. When the code box is full and matches, the screen opens
 * NewSettingPasswordActivity. The bind button checks the code and password fields, binds the phone
 * number through an HTTP post, stores the returned session data and jumps to the main screen. A
 * 60-second countdown gates the resend labels, and each successful resend replaces
 * mConfirmationCode with the code from the reply, which all later comparisons use.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.ComApplication;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.VerifyCodeView;

import java.lang.reflect.Type;

public class EnterConfirmationCodeActivity extends BaseActivity {
    private TextView wTvEnterConfirmationCodeContext;
    private TextView wTvConfirmationCodeCountdown;
    private TextView wTvConfirmationCode;
    VerifyCodeView verifyCodeView;
    private ImageView wImFinish;
    private TextView wTvEnterCode;
    private RelativeLayout wRlOld;
    private EditText wEtCode;
    private EditText wEtPwd;
    private TextView wTvButtonBind;
    private RelativeLayout wRlNew;
    /**
     * Shared by both resend labels: started in initData, restarted by each resend click and
     * cancelled in onDestroy.
     */
    private CountDownTimer wCountDownTimer;
    /**
     * The code that typed input is compared against locally. It is set from the extra and replaced
     * by each successful resend.
     */
    private String mConfirmationCode;
    private String mAccount;
    /**
     * Screen type kept as a string: "2" picks the rl_new layout, and sendCode parses it as the
     * code type.
     */
    private String mActivityType;
    private String mCountryCode;
    private boolean isEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_confirmation_code);
        // initView ends by calling initData, which needs the views already bound.
        initView();
    }

    @Override
    public void initView() {
        wTvEnterConfirmationCodeContext
            = findViewById(R.id.tv_enter_confirmation_code_context);
        wTvConfirmationCodeCountdown = findViewById(R.id.tv_confirmation_code_countdown);
        wTvConfirmationCode = findViewById(R.id.tv_confirmation_code);
        verifyCodeView = findViewById(R.id.verify_code_view);
        wImFinish = findViewById(R.id.im_finish);
        wTvEnterCode = findViewById(R.id.tv_enter_code);
        wEtCode = findViewById(R.id.et_code);
        wEtPwd = findViewById(R.id.et_pwd);
        wTvButtonBind = findViewById(R.id.tv_button_bind);
        wRlNew = findViewById(R.id.rl_new);
        wRlOld = findViewById(R.id.rl_old);

        CheckBox imPwdSee = findViewById(R.id.im_pwd_see);
        // Switches the password between visible and hidden. Resetting the selection keeps the
        // cursor at the end after the input type is swapped.
        imPwdSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);/** 密码可见 */
                }else {
                    wEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);/** 密码不可见 */
                }
                wEtPwd.setSelection(wEtPwd.getText().toString().length());
            }
        });
        wTvButtonBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is checked against the stored one before the emptiness check, so
                // a mismatch shows the code error first. mConfirmationCode must be non-null here
                // or equals throws.
                if (!mConfirmationCode.equals(wEtCode.getText().toString())) {
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.confirmation_code_error));
                    return;
                }
                // Both fields must be non-empty; the password gets no other check here.
                if (wEtCode.getText().length() > 0 && wEtPwd.getText().length() > 0) {
                    bindPhone();
                } else {
                    CustomToast.showToast(EnterConfirmationCodeActivity.this,
                        getString(R.string.str_enter_null));
                }
            }
        });

        initData();
    }

    @Override
    public void initData() {
        mConfirmationCode = getIntent().getStringExtra("CONFIRMATION_CODE");
        // trim is called on the extra directly, so ACCOUNT must be present. Surrounding spaces are
        // removed before the account is shown and sent.
        mAccount = getIntent().getStringExtra("ACCOUNT").trim();
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");/** 区域编码 */
        isEmail = getIntent().getBooleanExtra("IS_EMAIL", false);/** 是否是邮箱 */
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
        // The type is compared as a string, so START_ACTIVITY_TYPE must be set. Only "2" shows
        // rl_new and relabels the heading; every other value shows rl_old.
        if (mActivityType.equals("2")) {
            wTvEnterCode.setText(getString(R.string.setting_login_pwd));
            wRlNew.setVisibility(View.VISIBLE);
        } else {
            wRlOld.setVisibility(View.VISIBLE);
        }
        String sendCode = getString(R.string.send_confirmation_code);
        // %s%s joins the prompt and the account directly, with no space between them.
        wTvEnterConfirmationCodeContext.setText(String.format("%s%s", sendCode, mAccount));

        wImFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Fires once the box is full. A match closes this screen and opens
        // NewSettingPasswordActivity with the same data; a mismatch empties the box and shows the
        // code error.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                if (verifyCodeView.getEditContent().equals(mConfirmationCode)) {
                    finish();
                    NewSettingPasswordActivity.start(EnterConfirmationCodeActivity.this, mConfirmationCode, mAccount, mCountryCode, isEmail, mActivityType);
                } else {
                    verifyCodeView.clearnAll();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.confirmation_code_error));
                }
            }

            @Override
            public void invalidContent() {

            }
        });
        // Counts down 60 seconds with a tick each second and starts as soon as the screen loads;
        // both labels show the same countdown.
        wCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows 59 followed by the resend
                // text.
                wTvConfirmationCodeCountdown.setText(String.format("%s%s", String.valueOf(millisUntilFinished / 1000),
                    getString(R.string.get_confirmation_code_again)));
                wTvConfirmationCode.setText(String.format("%s%s", String.valueOf(millisUntilFinished / 1000),
                    getString(R.string.get_confirmation_code_again)));
            }

            @Override
            public void onFinish() {
                // At zero, both labels turn the theme color, read as resend and become clickable.
                wTvConfirmationCodeCountdown.setTextColor(getResources()
                    .getColor(R.color.color_theme));
                wTvConfirmationCode.setTextColor(getResources()
                    .getColor(R.color.color_theme));
                wTvConfirmationCodeCountdown.setText(getString(R.string.str_resend));
                wTvConfirmationCode.setText(getString(R.string.str_resend));
                wTvConfirmationCodeCountdown.setEnabled(true);
                wTvConfirmationCode.setEnabled(true);
            }
        }.start();
        // Restarts the full 60-second countdown and greys and disables this label until onFinish
        // enables it again, then asks for a new code.
        wTvConfirmationCodeCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCountDownTimer.start();
                wTvConfirmationCodeCountdown.setTextColor(getResources()
                    .getColor(R.color.color_dddddd));
                wTvConfirmationCodeCountdown.setEnabled(false);

                sendCode();
            }
        });
        // Same as the other label: restarts the countdown, disables this label and requests a new
        // code.
        wTvConfirmationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wCountDownTimer.start();
                wTvConfirmationCode.setTextColor(getResources()
                    .getColor(R.color.color_dddddd));
                wTvConfirmationCode.setEnabled(false);

                sendCode();
            }
        });
    }

    /**
     * 跳转
     *
     * @param pContext          上下文
     * @param pConfirmationCode 验证码
     * @param pAccount          账号
     * @param pCountryCode      国家电话前缀
     * @param isEmail           是否是邮箱地址
     * @param pActivityType     跳转界面类型
     */
    public static void start(Context pContext, String pConfirmationCode, String
        pAccount, String pCountryCode, boolean isEmail, String pActivityType) {
        Intent intent = new Intent(pContext,
            EnterConfirmationCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CONFIRMATION_CODE", pConfirmationCode);
        intent.putExtra("ACCOUNT", pAccount);
        intent.putExtra("COUNTRY_CODE", pCountryCode);
        intent.putExtra("IS_EMAIL", isEmail);
        intent.putExtra("START_ACTIVITY_TYPE", pActivityType);
        pContext.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick or finish callback touches the views after the screen is
        // destroyed.
        wCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Phone accounts need the country code and a non-empty number before a request is built;
        // email accounts skip both.
        if (!isEmail) {
            /** 邮箱登陆不需要加上区域编码 */
            requestDataBase.put("countryCode", mCountryCode);/** 前面需要加上区域编码 */
            if (StringUtil.isEmpty(mAccount)) {
                /** 手机号不能为空 */
                ToastUtil.showToast(this, getString(R.string.str_phone_error));
                return;
            }
        }
        requestDataBase.put("loginName", mAccount);/** 登陆账号 */
        // loginType is 1 for an email account and 0 for a phone number.
        requestDataBase.put("loginType", isEmail ? 1 : 0);/** 登陆类型，0 手机号登陆，1 邮箱登陆 */
        // Integer.valueOf parses the screen type, so "2" becomes 2. A non-numeric type throws
        // NumberFormatException before any request is sent.
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));/** 验证码类型 */

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type responseType = new TypeToken<BaseVo<String>>() {
        }.getType();

        // The login-mode check runs after the dialog opens, so it dismisses the dialog before
        // returning without sending.
        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/user/code", requestDataBase, responseType,
            new HttpCallback() {
                @Override
                public void onSuccess(String pS, Object pO) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<String> baseVo = (BaseVo) pO;
                    // On 200 the code box is emptied and the returned code replaces
                    // mConfirmationCode, so earlier codes no longer match.
                    if (200 == baseVo.getCode()) {
                        verifyCodeView.clearnAll();
                        mConfirmationCode = baseVo.getResult();
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                            getString(R.string.str_code_send_success));
                    } else {
                        /** 输出信息 */
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                            baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String pS, Exception pE) {
                    // A failed send leaves the stored code unchanged, while the countdown already
                    // restarted by the click keeps running.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                        getString(R.string.str_code_send_failure));
                }
            });
    }

    /**
     * 绑定手机号码
     */
    private void bindPhone() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The country code is always sent because this path binds a phone number. code is the
        // stored value, which equals the typed one after the click check.
        requestDataBase.put("countryCode", mCountryCode);/** 前面需要加上区域编码 */
        requestDataBase.put("phone", mAccount);
        requestDataBase.put("code", mConfirmationCode);
        requestDataBase.put("password", wEtPwd.getText().toString());

        bindPhone(requestDataBase);
    }

    /**
     * 绑定手机号码
     *
     * @param pRequestDataBase 请求数据
     */
    private void bindPhone(RequestDataBase pRequestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type responseType = new TypeToken<BaseVo<UserVo>>() {
        }.getType();

        if(DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/user/bind/phone", pRequestDataBase, responseType,
            new HttpCallback() {
                @Override
                public void onSuccess(String pS, Object pO) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<UserVo> baseVo = (BaseVo) pO;
                    // On 200 the session is saved in a fixed order: token to preferences, user
                    // data, account name, login type as a string, then the login flag. Only after
                    // that does the screen jump to the main screen.
                    if (200 == baseVo.getCode()) {
                        UserVo userVo = baseVo.getResult();//存储token
                        PreferencesUtil.putString(ComApplication.getContext(),
                            "token",
                            userVo.getToken());
                        //保存用户信息
                        DataUtil.getInstance().saveUserData(EnterConfirmationCodeActivity.this, userVo);
                        AccountUtil.getInstance().saveHistoryAccount(EnterConfirmationCodeActivity.this,
                            userVo.getLoginName());//保存账号
                        AccountUtil.getInstance().saveLoginType(EnterConfirmationCodeActivity.this,
                            String.valueOf(userVo.getLoginType()));//保存登陆方式
                        AccountUtil.getInstance().login(EnterConfirmationCodeActivity.this);//标记登陆
                        toMainActivity();//跳转到主页
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                            getString(R.string.str_bind_phone_success));
                    } else {
                        /** 输出信息 */
                        ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                            baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String pS, Exception pE) {
                    // A failure leaves both fields filled so the user can press bind again.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this,
                        R.string.str_submit_failure);
                }
            });
    }

    /**
     * 跳转到主界面
     */
    private void toMainActivity() {
        // Finishes the activities held by AppManager, opens MainActivity, then finishes this
        // screen as well.
        AppManager.finishAllActivity();
        MainActivity.start(this);
        finish();
    }
}
