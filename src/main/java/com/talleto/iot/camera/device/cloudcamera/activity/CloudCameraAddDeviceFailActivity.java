/*
 * Shows why adding a device failed, using the message and device number given to start. It also
 * offers a retry that reopens CloudCameraSetoutActivity with the same config type. initView wires
 * both buttons and then calls initData, which fills the texts and mConfigType before any click can
 * read it.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * 添加设备失败：显示原因，重试回到准备步骤
 */
public class CloudCameraAddDeviceFailActivity extends BaseActivity {
    private String mConfigType;

    public static void start(Context context, String deviceNo, String message, String configType) {
        Intent intent = new Intent(context, CloudCameraAddDeviceFailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_NO", deviceNo);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_add_device_fail);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.networking_failure_prompt);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setup screen starts first and this one then finishes, so the setup screen
                // ends up on top. Passing the config type keeps the retried flow in the same mode.
                CloudCameraSetoutActivity.start(CloudCameraAddDeviceFailActivity.this, mConfigType);
                finish();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        String deviceNo = getIntent().getStringExtra("DEVICE_NO");
        String message = getIntent().getStringExtra("MESSAGE");
        ((TextView) findView(R.id.tv_fail_text)).setText(TextUtils.isEmpty(message) ? getString(R.string.networking_failure_prompt) : message);
        TextView tvDeviceNo = findView(R.id.tv_device_no);
        // Without a device number, the line is hidden entirely rather than showing a bare label.
        if (TextUtils.isEmpty(deviceNo)) {
            tvDeviceNo.setVisibility(View.GONE);
        } else {
            // e.g. device number ABC123 is shown as the device-id label, a colon, a space, then
            // ABC123.
            tvDeviceNo.setText(getString(R.string.str_device_id) + ": " + deviceNo);
        }
    }
}
