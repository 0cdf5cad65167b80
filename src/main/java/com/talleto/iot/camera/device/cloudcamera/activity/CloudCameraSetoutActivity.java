/*
 * Reads the device model and pairing mode from the launching intent and shows a WiFi name and
 * password form only for modes "2" and "4", with the name prefilled from the phone's current
 * network. On Next it routes to the next add-device screen and closes itself. Modes "2" and "4" go
 * to the QR screen with the typed credentials, mode "3" goes to serial-number entry, and every
 * other value, null included, goes to the camera add screen.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraAddActivity;
import com.talleto.iot.camera.util.WifiAdaptiveUtil;
import com.talleto.iot.camera.util.WifiUtil;

/**
 * 添加设备的准备步骤：给摄像机上电并等待语音提示，然后按配网方式进入下一步。
 * CONFIG_TYPE: "1" AP，"2" 智能配网，"3" 4G，"4" 二维码
 */
public class CloudCameraSetoutActivity extends BaseActivity {
    private EditText wEtWifiName, wEtWifiPwd;
    /**
     * Both come from intent extras and either may be null: the two-argument start passes a null
     * model, and nothing checks the mode.
     */
    private String mDeviceModel, mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_setout);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.setout_title);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wEtWifiName = (EditText) findViewById(R.id.et_wifi_name);
        wEtWifiPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        mDeviceModel = getIntent().getStringExtra("DEVICE_MODEL");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        if (needWifi()) {
            wEtWifiName.setText(WifiAdaptiveUtil.getWifiName(this));
        } else {
            // For other modes the whole WiFi block is hidden, so next() never reads those fields.
            findViewById(R.id.ly_wifi).setVisibility(View.GONE);
        }
    }

    /** 二维码和智能配网需要把手机所连WiFi告诉摄像机 */
    private boolean needWifi() {
        return "2".equals(mConfigType) || "4".equals(mConfigType);
    }

    private void next() {
        if (needWifi()) {
            // Only the name is trimmed and required; the password goes through as typed and may be
            // empty.
            String wifiName = wEtWifiName.getText().toString().trim();
            if (TextUtils.isEmpty(wifiName)) {
                ToastUtil.showToast(this, R.string.setout_wifi_name_hint);
                return;
            }
            // The third argument is whatever WifiUtil returns for the "SYSTEM_WIFI_IPADDRESS" key.
            AddCameraDeviceQrActivity.start(this, wifiName, wEtWifiPwd.getText().toString(),
                    WifiUtil.getInfo(this, "SYSTEM_WIFI_IPADDRESS"), mConfigType);
        } else if ("3".equals(mConfigType)) {
            CloudCameraEnterDeviceSerialNumberActivity.start(this, mConfigType);
        } else {
            // A missing model is sent as an empty string rather than null.
            CameraAddActivity.start(this, mDeviceModel == null ? "" : mDeviceModel, mConfigType);
        }
        // Reached by every branch except the empty-name return, which keeps this page open for
        // correction.
        finish();
    }

    public static void start(Context context, String configType) {
        start(context, null, configType);
    }

    public static void start(Context context, String deviceModel, String configType) {
        Intent intent = new Intent(context, CloudCameraSetoutActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of this screen in the task is
        // brought forward and the screens above it are dropped, instead of a second copy being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_MODEL", deviceModel);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }
}
