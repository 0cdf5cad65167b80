/*
 * Drives one account-entry screen for three flows chosen by the "START_ACTIVITY_TYPE" extra: "0"
 * registers, "1" resets a forgotten password and "2" binds a phone number. onCreate inflates the
 * layout, initView wires the views and listeners and then calls initData, which shapes the form
 * for the flow and the user's locale language. The click listener, the text watcher and the
 * country dialog share the isEmail and countryCode fields, and these decide whether the action
 * button is enabled. Pressing the button validates the input and calls sendCode, which posts to
 * the code endpoint and, on code 200 or 500, finishes this screen and opens
 * EnterConfirmationCodeActivity.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 注册/绑定 转向页
 */

public class NewRegisterOrBindingActivity extends BaseActivity {
    /**
     * True while the account field takes an email instead of a phone number. sendCode reads it to
     * choose loginType 1 or 0 and to skip countryCode, and the text watcher reads it to choose the
     * length rule.
     */
    private boolean isEmail = false;
    private TextView wTvCountry, wTvButtonOperation, wTvServiceAgreement,
            wTvPrivacyPolicy, wTvCutover, wTvTitle;
    private ClearableEditText wEtAccount;
    private View wViewCountry;
    /**
     * countryCode is stored without the plus sign and shown with one. mActivityType holds the flow
     * code as a string. mConfirmationCode is only assigned from a response with code 200.
     */
    private String countryCode = "86", mActivityType, mConfirmationCode;
    private ImageView wCbUserAgreement;
    private LinearLayout wLyUserAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_or_binding);
        initView();
    }

    @Override
    public void initView() {
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvCountry = (TextView) findViewById(R.id.tv_country);
        // With the default code this shows "+86".
        wTvCountry.setText(String.format("+%s", countryCode));
        wTvCountry.setOnClickListener(onClickListener);
        wTvButtonOperation = (TextView) findViewById(R.id.tv_button_operation);
        wTvButtonOperation.setOnClickListener(onClickListener);
        wLyUserAgreement = (LinearLayout) findViewById(R.id.ly_user_agreement);
        wTvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        wTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        wTvServiceAgreement.setOnClickListener(onClickListener);
        wTvPrivacyPolicy.setOnClickListener(onClickListener);
        wTvCutover = (TextView) findViewById(R.id.tv_cutover);
        wTvCutover.setOnClickListener(onClickListener);
        (findViewById(R.id.im_finish)).setOnClickListener(onClickListener);
        wEtAccount = (ClearableEditText) findViewById(R.id.et_account);
        wViewCountry = findViewById(R.id.view_country);
        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);
        // Called last because initData changes the views found above.
        initData();
    }

    @Override
    public void initData() {
        // The flow code is matched as the strings "0", "1" and "2". Any other value leaves the
        // layout as inflated.
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
        Locale locale = LocaleUtils.getUserLocale(NewRegisterOrBindingActivity.this);
        // Registration starts in phone mode with the country picker only for a Chinese locale.
        // Every other language switches to email mode.
        if ("0".equals(mActivityType)) {
            //注册
            if (!locale.getLanguage().equals("zh")) {
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                wTvCutover.setText(getString(R.string.str_register_by_phone));
                isEmail = true;
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Stays disabled until the text watcher sees valid input.
            wTvButtonOperation.setEnabled(false);
        } else if ("2".equals(mActivityType)) {
            //绑定手机号
            wTvTitle.setText(getString(R.string.bindding_phone));
            // Binding moves the agreement row to the bottom centre with a 35 px bottom margin
            // (setMargins takes pixels). The cutover link is hidden, so binding uses phone numbers
            // only.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, 35);
            wLyUserAgreement.setLayoutParams(layoutParams);
            wTvCutover.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            wTvButtonOperation.setText(getString(R.string.str_next_step));
        } else if ("1".equals(mActivityType)) {
            //忘记密码
            wTvTitle.setText(getString(R.string.str_forgot_pwd));
            wLyUserAgreement.setVisibility(View.GONE);
            wTvButtonOperation.setEnabled(false);
            // A forgotten password starts in phone mode for Chinese, with the link offering mail.
            // Other languages start in email mode.
            if (locale.getLanguage().equals("zh")) {
                wTvCutover.setText(getString(R.string.str_reset_by_mail));
            } else {
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                isEmail = true;
                wTvCutover.setText(getString(R.string.str_reset_by_phone));
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        // Caps the account at 50 characters. The watcher is attached after initData has set the
        // mode, so it applies the mode's length rule.
        wEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        wEtAccount.addTextChangedListener(textWatcher);
    }

    /**
     * Passes activityType as the extra that initData reads. The flags clear activities above an
     * existing instance of this screen instead of stacking another.
     */
    public static void start(Context context, String activityType) {
        Intent intent = new Intent(context, NewRegisterOrBindingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("START_ACTIVITY_TYPE", activityType);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_country:
                    country();
                    break;
                case R.id.tv_button_operation:
                    // The email check only requires an "@" somewhere in the text. Phone mode skips
                    // it.
                    if (!wEtAccount.getEditableText().toString().contains("@") && isEmail) {
                        ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.email_foramt_error));
                        return;
                    }
                    // Registration and binding send a code only when the agreement image is
                    // selected (toggled below). A password reset sends it directly.
                    if (mActivityType.equals("0") || mActivityType.equals("2")) {
                        if (wCbUserAgreement.isSelected()) {
                            sendCode();
                        } else {
                            CustomToast.showToast(NewRegisterOrBindingActivity.this, R.string.user_agreement_toast);
                        }
                    } else {
                        sendCode();
                    }
                    break;
                case R.id.tv_service_agreement:
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 0);
                    break;
                case R.id.tv_privacy_policy:
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 1);
                    break;
                case R.id.cb_user_agreement:
                    // The ImageView acts as a checkbox through its selected state.
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                    }
                    break;
                case R.id.tv_cutover:
                    // Only flows "0" and "1" toggle between phone and email. Flow "2" does nothing
                    // here, and its link is hidden anyway.
                    switch (mActivityType) {
                        case "0":
                        case "1":
                            if (isEmail) {
                                isEmail = false;
                                wTvCountry.setVisibility(View.VISIBLE);
                                wViewCountry.setVisibility(View.VISIBLE);
                                wEtAccount.setHint(getString(R.string.str_phone));
                                wEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                                if ("0".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_register_by_mail));
                                } else if ("1".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_reset_by_mail));
                                }
                            } else {
                                isEmail = true;
                                wTvCountry.setVisibility(View.GONE);
                                wViewCountry.setVisibility(View.GONE);
                                wEtAccount.setHint(getString(R.string.str_email));
                                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                                if ("0".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_register_by_phone));
                                } else if ("1".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_reset_by_phone));
                                }

                            }
                            // Clearing the text fires afterTextChanged under the new mode. The
                            // length is then 0, which disables the button.
                            wEtAccount.setText("");
                    }
                    break;
                case R.id.im_finish:
                    finish();
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Phone mode with code "86" needs exactly 11 characters: 10 disables the button and 11
            // enables it. Other codes and email mode need at least one character.
            int length = wEtAccount.getText().toString().length();
            boolean b;
            if (!isEmail) {
                if ("86".equals(countryCode)) {
                    //手机号11位校验
                    b = length == 11;
                } else {
                    b = length != 0;
                }
            } else {
                b = length != 0;
            }
            wTvButtonOperation.setEnabled(b);
        }
    };


    private void country() {
        new AlertDialog.Builder(this).setTitle(R.string.str_country_tips)
                .setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // country_values is indexed in parallel with country_names by which. For
                        // example, choosing the entry whose value is "86" shows "+86".
                        String[] country = getResources().getStringArray(R.array.country_values);
                        wTvCountry.setText(String.format("+%s", country[which]));
                        countryCode = country[which];
                        // This only partly mirrors the watcher. Switching to "86" disables the
                        // button unless the length is 11, but it does not enable it at 11. Other
                        // codes enable it when the field is non-empty.
                        if ("86".equals(countryCode)) {
                            if (wEtAccount.getText().toString().length() != 11) {
                                wTvButtonOperation.setEnabled(false);
                            }
                        } else {
                            if (wEtAccount.getText().toString().length() > 0) {
                                wTvButtonOperation.setEnabled(true);
                            }
                        }
                    }
                }).show();
    }

    private void sendCode() {

        // The name sent is lowercased and trimmed. The next screen gets the text trimmed but not
        // lowercased.
        String loginName = wEtAccount.getEditableText().toString().toLowerCase().trim();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Phone mode sends countryCode and rejects an empty number. Email mode sends no
        // countryCode, and emptiness is caught earlier by the "@" check.
        if (!isEmail) {
            requestDataBase.put("countryCode", countryCode);
            if (StringUtil.isEmpty(loginName)) {
                ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_phone_error));
                return;
            }

        }
        requestDataBase.put("loginName", loginName);

        // loginType is 1 for email and 0 for phone. codeType is the flow number parsed from
        // mActivityType, so "2" becomes 2.
        requestDataBase.put("loginType", isEmail ? 1 : 0);
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));
        // The progress dialog shows before the login-mode check. When getLoginMode returns true,
        // the dialog is dismissed and no request is made.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous subclass keeps the generic type, so the response is parsed as
        // BaseVo<String>.
        Type type = new TypeToken<BaseVo<String>>() {
        }.getType();
        boolean loginMode = DataUtil.getLoginMode(this);
        if (loginMode) {
          DialogMaker.dismissProgressDialog();
          return;
        }
        // The callbacks dismiss the dialog shown above before acting on the result.
        HttpUtil.getInstance().post("https://api.service.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo<String> baseVo = (BaseVo<String>) o;
                // On 200 the result is kept as the confirmation code and passed on. This screen
                // finishes, but its context still starts the next screen.
                if (200 == baseVo.getCode()) {
                    mConfirmationCode = baseVo.getResult();
                    NewRegisterOrBindingActivity.this.finish();
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this, mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_success));
                } else if (baseVo.getCode() == 500) {
                    NewRegisterOrBindingActivity.this.finish();
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this, mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, baseVo.getMessage());
                } else {
                    // Any other code keeps the user on this screen and shows the server's message.
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, baseVo.getMessage());
                }

            }

            @Override
            public void onError(String url, Exception e) {
                // A failed request shows a generic failure toast and stays on this screen.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_failure));
            }

        });
    }
}
