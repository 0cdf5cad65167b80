/*
 * Changes a device's password in two stages. The new password is first set on the device through
 * the shared P2P client. Only when the device reports success is it sent to the server and then
 * cached locally under the device's serial. The device comes from a static field set by start(),
 * and initData registers the P2P result listener before the form is built. The submit button stays
 * disabled until all three fields hold at least six characters, and submit() checks the entries
 * before handing the device call to a background thread.
 */
package com.talleto.iot.camera.device.sound.activity;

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
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.UpdatePwdListener;

import java.lang.reflect.Type;

public class ModifyDevicePwdActivity extends BaseActivity {
    private static final String TAG = "ModifyDevicePwdActivity";
    /**
     * Static rather than an Intent extra, so it holds whichever device start() was last called
     * with; it is read when the server request is built.
     */
    private static DeviceVo deviceVo;
    private ClearableEditText etOldPwd, etNewPwd, etNewPwdAgain;
    private TextView tvSubmit;
    private String defaultPwd = "YOUR_DEFAULT_PASSWORD";

    public static void start(Context context, DeviceVo vo) {
        Intent intent = new Intent(context, ModifyDevicePwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        deviceVo = vo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_modify_device_pwd);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        etOldPwd = findView(R.id.et_old_pwd);
        // The old password may be up to 18 characters and the new one up to 12; with the
        // six-character minimum below, a new password is 6 to 12 characters long.
        etOldPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        etOldPwd.addTextChangedListener(textWatcher);
        etNewPwd = findView(R.id.et_new_pwd);
        etNewPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        etNewPwd.addTextChangedListener(textWatcher);
        etNewPwdAgain = findView(R.id.et_new_pwd_again);
        etNewPwdAgain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        etNewPwdAgain.addTextChangedListener(textWatcher);

        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Registers on the shared static P2P client so that the outcome of updatePassWord reaches
        // this screen's listener.
        P2PUtil.mClientP2P.setUpdatePwdListener(updatePwdCallBack);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left://返回
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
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
            // Runs after any of the three fields changes and rechecks all of them. For example,
            // old "123456", new "abcdef" and confirmation "abc" keep the button disabled.
            boolean enable = etOldPwd.getText().length() >= 6 && etNewPwd.getText().length() >= 6 && etNewPwdAgain.getText().length() >= 6;
            tvSubmit.setEnabled(enable);
        }
    };

    private void submit() {
        showKeyboard(false);
        String oldPwd = etOldPwd.getEditableText().toString();
        String newPwd = etNewPwd.getEditableText().toString();
        String newPwd2 = etNewPwdAgain.getEditableText().toString();
        // A confirmation that differs, or a new password equal to the old one, is rejected before
        // anything is sent.
        if (!newPwd.equals(newPwd2)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // updatePassWord runs off the main thread; its result arrives later through
        // updatePwdCallBack.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                P2PUtil.mClientP2P.updatePassWord(oldPwd, newPwd);
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    private UpdatePwdListener updatePwdCallBack = new UpdatePwdListener() {
        @Override
        public void updatePassWordResult(final int i) {
            // UI work is posted to the main thread with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    // A result of 0 means the device accepted the change; the new password is read
                    // again from the field and passed to the server step.
                    if (i == 0) {
                        submit(etNewPwd.getEditableText().toString());
                    } else {
                        ToastUtil.showToast(ModifyDevicePwdActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    private void submit(String pwd) {
        DialogMaker.showProgressDialog(ModifyDevicePwdActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase data = new RequestDataBase(this);
        data.put("password", pwd);
        data.put("deviceNo", deviceVo.getDeviceNo());
        // When getLoginMode returns true, the server step and the local cache update are skipped,
        // even though the device already holds the new password.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/device/update", data, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) data;
                if (200 == vo.getCode()) {
                    // The cache entry is keyed by serial number and stores the new password,
                    // written only after the server replies with code 200.
                    DataUtil.getInstance().addDeviceCache(ModifyDevicePwdActivity.this, deviceVo.getSn(), pwd);
                    finish();
                    ToastUtil.showToast(ModifyDevicePwdActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(ModifyDevicePwdActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyDevicePwdActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
