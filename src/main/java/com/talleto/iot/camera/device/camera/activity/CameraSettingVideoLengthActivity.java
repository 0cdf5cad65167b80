/*
 * Lets the user pick one of four preset durations for a device and saves the choice to the server.
 * startActivityForResult passes in a DeviceDetailVo. initView builds one radio button per LENGTHS
 * entry, and initData checks the button matching the device's current value. On success, submit
 * writes the new value into the same DeviceDetailVo and returns it under EXTRA_DATA with
 * RESULT_OK.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * 录像时长（分钟）
 */
public class CameraSettingVideoLengthActivity extends BaseActivity {
    /**
     * Offered durations in minutes. Radio button ids are index + 1, so reordering this array
     * changes which id maps to which length.
     */
    private static final int[] LENGTHS = {5, 10, 15, 30};

    private DeviceDetailVo deviceDetailVo;
    private RadioGroup radioGroup;

    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingVideoLengthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // context is cast to Activity below, so it must be one; the result then reaches that
        // activity's onActivityResult with requestCode.
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_length);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_record_length);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setOnClickListener(onClickListener);
        radioGroup = findView(R.id.rg_video_duration);
        for (int i = 0; i < LENGTHS.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids run from 1, so any id below 1, including the -1 returned when nothing is
            // checked, means no choice in submit.
            button.setId(i + 1);
            button.setText(LENGTHS[i] + getString(R.string.minute));
            radioGroup.addView(button);
        }
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        for (int i = 0; i < LENGTHS.length; i++) {
            // If the stored length matches no preset, no button is checked, and saving does
            // nothing until the user picks one.
            if (LENGTHS[i] == deviceDetailVo.getVideoLength()) {
                radioGroup.check(i + 1);
            }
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
                default:
                    break;
            }
        }
    };

    private void submit() {
        int checked = radioGroup.getCheckedRadioButtonId();
        if (checked < 1) {
            return;
        }
        // Maps the id back to minutes; e.g. id 3 gives LENGTHS[2] = 15.
        final int length = LENGTHS[checked - 1];
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The server receives seconds: 15 minutes is sent as 900, while deviceDetailVo keeps the
        // value in minutes.
        requestDataBase.put("videoLength", length * 60);
        // When getLoginMode is true, submit returns here silently, with no request and no message.
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera.example/api/device/camera/setting/video/length", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                // Only code 200 counts as success. Any other code shows the server message and
                // keeps the screen open so the user can save again.
                if (200 == baseVo.getCode()) {
                    // The local copy changes only after the server accepts, so the returned result
                    // matches what was saved.
                    deviceDetailVo.setVideoLength(length);
                    ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_modify_success);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(CameraSettingVideoLengthActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
