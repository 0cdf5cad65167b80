/*
 * Asks the user to re-enter a device's stored password before opening the password-change screen.
 * initData reads the device from the launching intent before initView wires up the views. A text
 * watcher keeps the submit button enabled only while the field has text. On submit, the entered
 * text is compared with the password cached under the device's number and tid, and only a match
 * opens the change screen.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.ClearableEditText;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraChangePasswordActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;

import org.apache.commons.lang3.StringUtils;

public class CameraVerificationPasswordActivity extends BaseActivity{

    private TextView tvSubmit;
    private ClearableEditText etValue;
    private DeviceDetailVo deviceDetailVo;

    /**
     * Passes the device as a Serializable extra under "EXTRA_DATA", which initData reads back.
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack instead of stacking a
     * second one.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CameraVerificationPasswordActivity.class);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_verification_password);

        // Must run before initView so deviceDetailVo is set before any click can reach submit.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_modify_pwd);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        // Starts disabled, and only the text watcher turns it on, so submit never runs on an empty
        // field.
        tvSubmit.setEnabled(false);
        etValue = (ClearableEditText) findView(R.id.et_value);
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        etValue.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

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
                default:
                    break;
            }
        }
    };


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Re-checked after every edit, including a clear, so the button turns off again when
            // the field is emptied.
            boolean enable = etValue.getText().length() > 0;
            tvSubmit.setEnabled(enable);
        }
    };

    private void submit() {
        String pwd = etValue.getEditableText().toString();
        // The cache key joins device number and tid with an underscore; for example, device "A1"
        // with tid 3 gives "A1_3".
        String pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
        Log.e("pwdKey", pwdKey);
        String oldPwd = DataUtil.getInstance().getDeviceCache(this, pwdKey);
        // StringUtils.equals is null-safe: if nothing is cached for the key, the non-empty input
        // never matches and the error toast is shown.
        if (!StringUtils.equals(oldPwd, pwd)) {
            ToastUtil.showToast(this, R.string.str_device_pwd_error);
            return;
        }
        // The verified password travels on the device object, so the change screen receives the
        // current password together with the device.
        deviceDetailVo.setPassword(oldPwd);
        CloudCameraChangePasswordActivity.startActivityForResult(this, deviceDetailVo, 1);
    }
}
