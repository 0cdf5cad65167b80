/*
 * Presents the device-type picker and routes each tapped row to the add or setup screen for that
 * model. initView looks up the header views and six row layouts, attaches the single shared
 * onClickListener to the back view and the rows, and then calls initData, which does nothing here.
 * The listener switches on the clicked view's id and passes each target screen the model string
 * and numeric type string that screen's start method takes.
 */
package com.talleto.iot.camera.device.devicenetworkaccess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraAddActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.Camera4GAddOneActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSetoutActivity;

/**
 * 设备接入方式
 */

public class DeviceNetworkAccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_network_access);
        initView();
    }


    /**
     * 启动
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // CLEAR_TOP with SINGLE_TOP means that if this screen is already in the task, the screens
        // above it are closed and the existing instance is brought back instead of a second copy
        // being stacked.
        Intent intent = new Intent(context, DeviceNetworkAccessActivity.class);
        //清空栈内activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView leftTextView = (TextView) findView(R.id.tv_title);
        leftTextView.setText(getString(R.string.str_device));
        //返回
        TextView tvleft = (TextView) findView(R.id.tv_left);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvleft.setOnClickListener(onClickListener);
        // Each row id looked up here is matched by a case in onClickListener; a row added to the
        // layout needs both a lookup here and a case there before it responds to taps.
        RelativeLayout RelativeLayoutS20 = (RelativeLayout) findViewById(R.id.rl_s20);
        RelativeLayout RelativeLayoutS82 = (RelativeLayout) findViewById(R.id.rl_s82);
        RelativeLayout RelativeLayoutOther = (RelativeLayout) findViewById(R.id.rl_other);
        RelativeLayout RelativeLayoutT10 = (RelativeLayout) findViewById(R.id.rl_t10);
        RelativeLayout RelativeLayoutT11 = (RelativeLayout) findViewById(R.id.rl_t11);
        RelativeLayout RelativeLayoutT12 = (RelativeLayout) findViewById(R.id.rl_t12);
        RelativeLayoutS20.setOnClickListener(onClickListener);
        RelativeLayoutS82.setOnClickListener(onClickListener);
        RelativeLayoutOther.setOnClickListener(onClickListener);
        RelativeLayoutT10.setOnClickListener(onClickListener);
        RelativeLayoutT11.setOnClickListener(onClickListener);
        RelativeLayoutT12.setOnClickListener(onClickListener);
        // initData is called last so that it can rely on the views found above; in this class it
        // has no body.
        initData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows t10, t11 and t12 all open the same selection screen; s82 and s20 pass their
            // model name with types "3" and "4", while the other row passes an empty model with
            // type "1".
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    CameraAddActivity.start(DeviceNetworkAccessActivity.this,"","1");
                    break;
                case R.id.rl_s82:
                    Camera4GAddOneActivity.start(DeviceNetworkAccessActivity.this,"s82","3");
                    break;
                case R.id.rl_s20:
                    CloudCameraSetoutActivity.start(DeviceNetworkAccessActivity.this,"s20","4");
                    break;
                case R.id.rl_other:
                    CameraAddActivity.start(DeviceNetworkAccessActivity.this,"","1");
                    break;
                case R.id.rl_t10:
                    NewIPCDeviceNetworkActivity.start(DeviceNetworkAccessActivity.this);
                    break ;
                case R.id.rl_t11:
                    NewIPCDeviceNetworkActivity.start(DeviceNetworkAccessActivity.this);
                    break ;
                case R.id.rl_t12:
                    NewIPCDeviceNetworkActivity.start(DeviceNetworkAccessActivity.this);
                    break ;
            }

        }
    };

}
