/*
 * Lets the signed-in user attach a phone number to the account or, when the stored account already
 * has one, detach it, using a verification code requested from the server. initData loads the
 * stored AccountInfo and country code before initView builds the screen, because the labels and
 * whether the phone field can be edited depend on whether a phone is stored. One TextWatcher
 * enables the send-code and submit buttons from the two fields. Sending a code starts a 60-second
 * countdown that keeps the send button disabled. Submitting posts country code, phone and code to
 * the bind or unbind endpoint, then saves the returned user and closes on success; each request is
 * skipped when DataUtil.getLoginMode returns true.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

public class BindPhoneActivity extends BaseActivity {

    private static final String TAG = BindPhoneActivity.class.getSimpleName();

    /**
     * Loaded once in initData. Its phone decides bind versus unbind for the whole life of the
     * screen, including the success toast shown after the server replies.
     */
    private AccountInfo accountInfo;

    /**
     * Dialing prefix sent with both requests, without the plus sign; it stays 86 until the
     * account's stored code or a pick in the country dialog replaces it.
     */
    private String countryCode = "86";

    private ClearableEditText etAccount;
    private EditText etCode;
    private TextView tvCountry;
    private View vCountry;
    private TextView tvCode;
    private TextView tvSubmit;

    /**
     * Running countdown after a code was sent, or null; startSendPhoneCodeTimer cancels any
     * previous one, so at most one timer ticks at a time.
     */
    private SendPhoneCodeTimer sendPhoneCodeTimer;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, closing any activities
     * above it, instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // initData must run first, because initView reads accountInfo and countryCode and would
        // throw on a null accountInfo otherwise.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_bind_phone);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        etAccount = (ClearableEditText) findView(R.id.et_account);
        etCode = (EditText) findView(R.id.et_code);
        // Length filters cap the phone field at 20 characters and the code at 6, so longer pasted
        // text is cut short.
        InputFilter[] accountFilters = new InputFilter[]{new InputFilter.LengthFilter(20)};
        etAccount.setFilters(accountFilters);
        etAccount.addTextChangedListener(textWatcher);

        InputFilter[] codeFilters = new InputFilter[]{new InputFilter.LengthFilter(6)};
        etCode.setFilters(codeFilters);
        etCode.addTextChangedListener(textWatcher);

        tvCountry = (TextView) findView(R.id.tv_country);
        tvCountry.setText(String.format("+%s", countryCode));
        tvCountry.setOnClickListener(onClickListener);
        vCountry = findView(R.id.v_country);
        tvCode = (TextView) findView(R.id.tv_send);
        tvCode.setOnClickListener(onClickListener);
        // Starts disabled; the shared TextWatcher enables it once the account field has text.
        tvCode.setEnabled(false);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        // An empty stored phone means the screen binds; otherwise it unbinds the stored number.
        tvSubmit.setText(TextUtils.isEmpty(accountInfo.getPhone()) ? R.string.str_bind : R.string.str_unbound);
        tvSubmit.setOnClickListener(onClickListener);

        // In unbind mode the stored phone is shown read-only and the country picker is hidden. The
        // TextWatcher is already attached, so setText fires afterTextChanged: with a non-empty
        // phone and an empty code, send-code becomes enabled and submit stays disabled.
        if (!TextUtils.isEmpty(accountInfo.getPhone())) {
            etAccount.setText(StrUtil.nullToStr(accountInfo.getPhone()));
            etAccount.setEnabled(false);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // Keeps the default 86 when the account has no stored country code (null or empty).
        if (!TextUtils.isEmpty(accountInfo.getCountryCode())) {
            countryCode = accountInfo.getCountryCode();
        }
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id; any other id
     * does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                case R.id.tv_country:
                    country();
                    break;
                case R.id.tv_send:
                    sendCode();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recomputed after every edit of either field. Submit needs both fields non-empty,
            // while send-code needs only a phone; for example, a typed phone with an empty code
            // enables send and disables submit.
            boolean isSubmitSuc = etAccount.getText().length() > 0 &&
                    etCode.getText().length() > 0;
            tvSubmit.setEnabled(isSubmitSuc);
            tvCode.setEnabled(etAccount.getText().length() > 0);
        }
    };

    private void submit() {
        // Values are sent exactly as typed, with no trimming or format check; the server's reply
        // alone decides whether they are accepted.
        String phone = etAccount.getEditableText().toString();
        String phoneCode = etCode.getEditableText().toString();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", countryCode);
        requestDataBase.put("phone", phone);
        requestDataBase.put("code", phoneCode);
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        // The progress dialog is shown before the login-mode check, so that branch must dismiss it
        // again before returning.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        // The endpoint is chosen by the same empty-phone test as the button label, so the label
        // and the request always match.
        HttpUtil.getInstance().post(TextUtils.isEmpty(accountInfo.getPhone()) ?
                        "https://camera-api.example/api/user/bind/phone" :
                        "https://camera-api.example/api/user/unbind/phone",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo<UserVo> response = (BaseVo<UserVo>) o;
                        // Only code 200 counts as success; any other code shows the server's
                        // message and leaves the screen open for another try.
                        if (200 == response.getCode()) {
                            UserVo vo = response.getResult();
                            DataUtil.getInstance().saveUserData(BindPhoneActivity.this,vo);

                            finish();
                            // accountInfo is not reloaded after saving, so this test still sees
                            // the phone state from when the screen opened and picks the matching
                            // bind or unbind message.
                            ToastUtil.showToast(BindPhoneActivity.this, TextUtils.isEmpty(accountInfo.getPhone()) ?
                                    R.string.str_bind_phone_success : R.string.str_unbind_phone_success);
                        } else {
                            ToastUtil.showToast(BindPhoneActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception exception) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(BindPhoneActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    private void sendCode() {
        // The typed phone is lowercased and sent as loginName; loginType 0 and codeType 2 are
        // fixed values sent with every code request.
        String phone = etAccount.getEditableText().toString().toLowerCase();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", countryCode);
        requestDataBase.put("loginName", phone);
        requestDataBase.put("loginType", 0);
        requestDataBase.put("codeType", 2);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/user/code",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo response = (BaseVo) o;
                        if (200 == response.getCode()) {
                            // The countdown starts only after the server accepts the request; a
                            // failed send leaves the button enabled so the user can retry at once.
                            startSendPhoneCodeTimer();
                            ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.str_code_send_success));
                        } else {
                            ToastUtil.showToast(BindPhoneActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception exception) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.str_code_send_failure));
                    }
                });
    }

    private void startSendPhoneCodeTimer() {
        // Cancelling first stops two timers from writing to tvCode together when a code is
        // requested again.
        cancelSendPhoneCodeTimer();
        // 60 000 ms in total with a tick every 1 000 ms, so the label counts down from about 60 to
        // 1 before onFinish runs.
        sendPhoneCodeTimer = new SendPhoneCodeTimer(60 * 1000, 1000);
        sendPhoneCodeTimer.start();
        tvCode.setEnabled(false);
    }

    private void cancelSendPhoneCodeTimer() {
        if (sendPhoneCodeTimer != null) {
            sendPhoneCodeTimer.cancel();
            sendPhoneCodeTimer = null;
        }
    }

    private class SendPhoneCodeTimer extends CountDownTimer {

        public SendPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, so 45 800 ms becomes 45; values up to 60 000
            // fit in an int. A last tick under one second gives 0 and is skipped, so the label
            // never shows zero.
            int currentSecond = (int) millisUntilFinished / 1000;
            if (currentSecond > 0) {
                tvCode.setText(String.format(getString(R.string.str_send_phone_code_during), currentSecond));
            }
        }

        @Override
        public void onFinish() {
            // Re-enables sending whatever the account field holds and replaces the countdown text
            // with the resend label.
            tvCode.setEnabled(true);
            tvCode.setText(getString(R.string.str_resend));
        }
    }

    private void country() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_country_tips);
        // country_names and country_values are parallel arrays: the index tapped in the names
        // picks the prefix at the same index in the values, so both resources must keep the same
        // order and length.
        builder.setItems(getResources().getStringArray(R.array.country_names),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] countryValues = getResources().getStringArray(R.array.country_values);
                        countryCode = countryValues[which];
                        tvCountry.setText(String.format("+%s", countryValues[which]));
                    }
                });
        builder.show();
    }
}
