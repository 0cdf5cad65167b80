/*
 * Lets a signed-in user change the login password. Three length-capped fields share one watcher
 * that turns on the submit button, and the submit path checks the two new entries against each
 * other and against the old one before posting them. A reply with code 200 logs the user out
 * through MainActivity and closes this screen, any other code shows the server message, and a
 * transport error shows a generic failure toast. The progress dialog opened before the request is
 * dismissed on every exit of the request path.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

public class ModifyPwdActivity extends BaseActivity {

    private static final String TAG = "ModifyPwdActivity";
    private ClearableEditText etOldPwd;
    private ClearableEditText etNewPwd;
    private ClearableEditText etNewPwdAgain;
    private TextView tvSubmit;

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task and drops any
        // activities above an existing one, instead of stacking a second copy of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        // initData runs before initView and is empty, so the views get no preset values.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_modify_login_pwd);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        etOldPwd = (ClearableEditText) findView(R.id.et_old_pwd);
        // Each field is capped at 16 characters. With the watcher's minimum of 6, only entries of
        // 6 to 16 characters can enable submit.
        etOldPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etOldPwd.addTextChangedListener(textWatcher);

        etNewPwd = (ClearableEditText) findView(R.id.et_new_pwd);
        etNewPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etNewPwd.addTextChangedListener(textWatcher);

        etNewPwdAgain = (ClearableEditText) findView(R.id.et_new_pwd_again);
        etNewPwdAgain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etNewPwdAgain.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        // Submit starts disabled, and only the watcher turns it on, once all three fields hold at
        // least 6 characters.
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    /**
     * Validation runs in a fixed order, and either failure stops the request. A mismatch between
     * the two new entries is reported before a new password equal to the old one. Example: old
     * abc123, new abc123, repeat abc124 shows only the mismatch toast.
     */
    private void submit() {
        showKeyboard(false);
        String oldPwd = etOldPwd.getEditableText().toString();
        String newPwd = etNewPwd.getEditableText().toString();
        String newPwdAgain = etNewPwdAgain.getEditableText().toString();
        if (!newPwd.equals(newPwdAgain)) {
            ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(ModifyPwdActivity.this);
        // The server receives the old password under the key password and the replacement under
        // newPassword.
        requestDataBase.put("password", oldPwd);
        requestDataBase.put("newPassword", newPwd);
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The TypeToken gives HttpUtil the BaseVo type, so the callback's response object can be
        // cast to BaseVo.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        String requestUrl = "https://api.example/api/user/update/password";
        // When DataUtil.getLoginMode returns true, no request is sent, and the dialog just opened
        // is dismissed so it does not stay on screen.
        if (DataUtil.getLoginMode(ModifyPwdActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post(requestUrl, requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String requestURL, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                // Only code 200 counts as success. Logout runs before finish, and the toast still
                // uses this activity as its context after finish has been called.
                if (200 == baseVo.getCode()) {
                    MainActivity.logout(ModifyPwdActivity.this, true);
                    ModifyPwdActivity.this.finish();
                    ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(ModifyPwdActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String requestURL, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * One watcher serves all three fields, so a change in any of them re-evaluates all three
     * lengths together.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean enabled = etOldPwd.getText().length() >= 6
                    && etNewPwd.getText().length() >= 6
                    && etNewPwdAgain.getText().length() >= 6;
            tvSubmit.setEnabled(enabled);
        }
    };

}
