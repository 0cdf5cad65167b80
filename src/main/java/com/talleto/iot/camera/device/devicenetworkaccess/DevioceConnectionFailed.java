/*
 * Shows the connection-failure screen for a device setup attempt and sends the user back to the
 * setup screen with the same configuration type. start stores the type under "CONFIG_TYPE";
 * onCreate runs initView, which hides the back view, finds the views and wires one shared
 * listener, and then initData, which reads that type into mConfigType and opens the failure-help
 * dialog at once. The ap_net link always reopens CloudCameraSetoutActivity with mConfigType, while
 * retry and the back key do so only for types "2", "3" and "4"; all three then close this screen.
 */
package com.talleto.iot.camera.device.devicenetworkaccess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSetoutActivity;
import com.talleto.iot.camera.util.CustomDialogUtil;

/**
 * 设备无法连接失败
 */

public class DevioceConnectionFailed extends BaseActivity {


    private TextView wApNet;
    private TextView wTvFailText;
    private TextView wSacnFailDialog;
    /**
     * Holds the "CONFIG_TYPE" extra; it is null when the launcher did not supply one.
     */
    private String mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devioce_connection_failed);
        initView();
    }


    /**
     * 启动过程
     * @param context 上下文
     * @param configType 配网方式
     */
    public static void start(Context context, String configType){

        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP with SINGLE_TOP reuses
        // an instance already in the task instead of stacking another.
        Intent intent = new Intent(context, DevioceConnectionFailed.class);
        //清空栈内activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("CONFIG_TYPE",configType);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        wApNet.setText(getString(R.string.sacn_connecttion));
        // The help dialog opens as soon as the screen appears; the sacn_fail_dialog link reopens
        // the same two messages, joined by a blank line, later on.
        CustomDialogUtil.customDialog(DevioceConnectionFailed.this,
                getString(R.string.device_connection_fail_prompt_context_1)+"\n\n"+getString(R.string.device_connection_fail_prompt_context2), getString(R.string.scan_fail));

    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.connecting_device));

        wApNet = (TextView) findViewById(R.id.ap_net);
        wTvFailText = (TextView) findViewById(R.id.tv_fail_text);
        wSacnFailDialog = (TextView) findViewById(R.id.sacn_fail_dialog);
        Button btnRetry = (Button) findViewById(R.id.btn_retry);

        wApNet.setOnClickListener(onClickListener);
        wSacnFailDialog.setOnClickListener(onClickListener);
        btnRetry.setOnClickListener(onClickListener);

        // initData must run after the lookups above because it writes to wApNet.
        initData();

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ap_net:
                    CloudCameraSetoutActivity.start(DevioceConnectionFailed.this,mConfigType);

                    finish();
                    break;
                case R.id.sacn_fail_dialog:
                    CustomDialogUtil.customDialog(DevioceConnectionFailed.this,
                            getString(R.string.device_connection_fail_prompt_context_1)+"\n\n"+
                            getString(R.string.device_connection_fail_prompt_context2),
                            getString(R.string.scan_fail));
                    break;
                case R.id.btn_retry:
                    // The string constants sit on the left so a null mConfigType matches no branch
                    // instead of throwing.
                    if("2".equals(mConfigType) || "4".equals(mConfigType)){
                        CloudCameraSetoutActivity.start(DevioceConnectionFailed.this,mConfigType);
                    }else if("3".equals(mConfigType)){
                        CloudCameraSetoutActivity.start(DevioceConnectionFailed.this,mConfigType);
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // For type "1" or any other value no setup screen is opened, so finishing just returns to
        // whatever lies below in the stack.
        if("2".equals(mConfigType) || "4".equals(mConfigType)){
            CloudCameraSetoutActivity.start(DevioceConnectionFailed.this,mConfigType);

        }else if("3".equals(mConfigType)){
            CloudCameraSetoutActivity.start(DevioceConnectionFailed.this,mConfigType);
        }else if("1".equals(mConfigType)){

        }
        finish();
    }
}
