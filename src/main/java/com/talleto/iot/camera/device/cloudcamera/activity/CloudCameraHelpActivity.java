/*
 * Shows one of two help sections behind a shared title bar, chosen by the JUMP_ACTIVITY_TYPE
 * extra: "0" shows cloud help and any other value shows ordering instructions. The left title
 * button closes the screen.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * 功   能 帮助中心
 */
public class CloudCameraHelpActivity extends BaseActivity {

    /**
     * Holds the JUMP_ACTIVITY_TYPE extra; it must not be null, because initData calls equals on
     * it.
     */
    private String jumpAvtivity;
    private LinearLayout wLyCloudHelp;
    private LinearLayout wLyFlowBuyHelp;
    private TextView wTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_help);
        initView();
    }

    @Override
    public void initView() {
        TextView mBtnRight = (TextView) findViewById(R.id.tv_left);
        mBtnRight.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wLyCloudHelp = (LinearLayout) findViewById(R.id.ly_cloud_help);
        wLyFlowBuyHelp = (LinearLayout) findViewById(R.id.ly_flow_buy_help);

        initData();

    }

    @Override
    public void initData() {
        jumpAvtivity = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Only the matching section is made visible; the other keeps whatever visibility the
        // layout gives it.
        if (jumpAvtivity.equals("0")){
            wTvTitle.setText(R.string.help_context);
            wLyCloudHelp.setVisibility(View.VISIBLE);
        } else {
            wTvTitle.setText(getString(R.string.ordering_instructions));
            wLyFlowBuyHelp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers pass "0" for cloud help or any other non-null string for ordering instructions.
     */
    public static void start(Context context, String jumpActivityType){
        Intent intent = new Intent(context, CloudCameraHelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpActivityType);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
