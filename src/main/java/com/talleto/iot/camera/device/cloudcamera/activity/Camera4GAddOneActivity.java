/*
 * Shows a step screen whose next button passes the config type on to
 * CloudCameraEnterDeviceSerialNumberActivity. If getLoginMode is true, next only shows a toast
 * instead. start puts a device model and config type into the Intent. initData keeps only the
 * config type, which it reads once while the screen is created, before any click can use it.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.DataUtil;

/**
 * 添加4G摄像头第一步：插卡开机，然后输入设备序列号
 */
public class Camera4GAddOneActivity extends BaseActivity {
    /**
     * Read from the CONFIG_TYPE extra in initData. It is null if the Intent lacks that extra, and
     * is then passed on as null.
     */
    private String mConfigType;

    public static void start(Context context, String deviceModel, String configType) {
        Intent intent = new Intent(context, Camera4GAddOneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_MODEL", deviceModel);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_4g_add_one);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.btn_next_step).setOnClickListener(onClickListener);
        initData();
    }

    @Override
    public void initData() {
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.btn_next_step:
                    //游客模式不能绑定设备
                    if (DataUtil.getLoginMode(Camera4GAddOneActivity.this)) {
                        ToastUtil.showToast(Camera4GAddOneActivity.this, R.string.str_youke_toast);
                        return;
                    }
                    // Unlike CameraAddActivity, this screen is not finished here, so it stays
                    // below the next step and back returns to it.
                    CloudCameraEnterDeviceSerialNumberActivity.start(Camera4GAddOneActivity.this, mConfigType);
                    break;
                default:
                    break;
            }
        }
    };
}
