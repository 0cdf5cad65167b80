/*
 * Shows a single guidance screen whose buttons close it, open the system Wi-Fi settings, or go
 * back to MainActivity. start is the entry point and puts a device model and config type into the
 * launching Intent. onCreate inflates the layout, initView wires the shared click listener, and
 * initView then calls initData.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.main.activity.MainActivity;

/**
 * 添加AP摄像头：手机连接摄像头热点后回到首页，首页识别热点并在局域网内搜索到设备
 */
public class CameraAddActivity extends BaseActivity {

    public static void start(Context context, String deviceModel, String configType) {
        Intent intent = new Intent(context, CameraAddActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance already on the back stack,
        // clearing anything above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_MODEL", deviceModel);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_add);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.tv_to_setting).setOnClickListener(onClickListener);
        findView(R.id.btn_next_step).setOnClickListener(onClickListener);
        initData();
    }

    @Override
    public void initData() {
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_to_setting:
                    // The settings screen opens on top of this one, so returning from it lands
                    // back here.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case R.id.btn_next_step:
                    Intent intent = new Intent(CameraAddActivity.this, MainActivity.class);
                    // CLEAR_TOP pops every activity above an existing MainActivity, and SINGLE_TOP
                    // hands this Intent to that instance instead of recreating it. finish then
                    // removes this screen in case no MainActivity was below it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
