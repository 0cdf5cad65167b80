/*
 * Lets the user edit a device's name and saves it with a POST that carries deviceName and
 * deviceNo. The device comes in as the EXTRA_DATA extra, and its current name pre-fills a
 * 15-character field. The save button runs submit, which rejects an unchanged or empty name before
 * sending. On a 200 response the device gets the new name and is returned as EXTRA_DATA with
 * RESULT_OK, which the caller's result handler reads. Other outcomes show a toast and keep the
 * screen open.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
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
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * Modify device name
 */
public class CameraModifyNameActivity extends BaseActivity {
    private ClearableEditText etValue;
    private DeviceDetailVo deviceDetailVo;
    private TextView tvRight;

    /**
     * A plain launch delivers no result to the caller. The server may still be updated, but the
     * caller's copy of the device is not refreshed through onActivityResult.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailsVo) {
        Intent intent = new Intent(context, CameraModifyNameActivity.class);
        intent.putExtra("EXTRA_DATA", deviceDetailsVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity because it is cast. CameraInfoActivity uses this form with
     * request code 10 to get the renamed device back.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailsVo, int operation) {
        Intent intent =  new Intent(context, CameraModifyNameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailsVo);
        ((Activity) context).startActivityForResult(intent, operation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_modify_name);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_name);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);
        etValue = (ClearableEditText) findView(R.id.et_value);
        // The filter is installed before initData sets the text, so a stored name longer than 15
        // characters is cut to 15 when shown.
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etValue.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (deviceDetailVo != null) {
            etValue.setText(deviceDetailVo.getDeviceName());
            // Places the cursor after the last character of the pre-filled name.
            int length = etValue.getText().length();
            etValue.setSelection(length);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
            }
        }
    };

    private void submit() {
        String vlaue = etValue.getEditableText().toString();
        // The unchanged check runs before the empty check. With a stored name of "Door", an input
        // of "Door" shows the same-name toast and sends nothing. An input of "" passes this check
        // and is stopped by the empty check below.
        if (deviceDetailVo.getDeviceName().equals(vlaue)) {
            ToastUtil.showToast(this, R.string.str_device_name_modify_same);
            return;
        }
        if (StringUtil.isEmpty(vlaue)) {
            ToastUtil.showToast(this, R.string.str_please_input_device_name);
            return;
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceName", vlaue);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // Hands the built request to the overload below, which handles the network call.
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        // When DataUtil.getLoginMode returns true, this returns before showing any dialog or
        // sending any request.
        if (DataUtil.getLoginMode(this)) return;
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Parsed as BaseVo<FamilyVo>, but only the code and message are read below.
        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String response, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // The name is read from the field again when the response arrives, not taken
                    // from the value that was sent.
                    deviceDetailVo.setDeviceName(etValue.getEditableText().toString());
                    ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_modify_success);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    // RESULT_OK plus this extra is exactly what CameraInfoActivity checks before
                    // rebuilding its rows.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(CameraModifyNameActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String error, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Registered on the name field in initView; none of its callbacks changes any state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = etValue.getText().length();
        }
    };

}
