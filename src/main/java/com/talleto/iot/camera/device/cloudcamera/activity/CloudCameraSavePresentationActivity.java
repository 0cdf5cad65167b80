/*
 * Shows one of two feature descriptions, chosen by the JUMP_ACTIVITY_TYPE extra. "0" sets the
 * cloud-storage title and shows its scroll view. Any other value, including a missing extra, shows
 * the detection description instead. initView finds the views and then calls initData, so onCreate
 * runs both, and the back arrow is the only click handled.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * <p>
 * 功能介绍页面
 */
public class CloudCameraSavePresentationActivity extends BaseActivity {
    private ScrollView wSlIntelligentDetection, wSlCloudSave;
    private TextView wTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_presentation);
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wSlIntelligentDetection = findViewById(R.id.sl_intelligent_detection);
        wSlCloudSave = findViewById(R.id.sl_cloud_save);

        initData();
    }

    @Override
    public void initData() {
        String jumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Putting the constant first makes a null extra fall into the else branch instead of
        // throwing.
        if ("0".equals(jumpType)) {
            wTvTitle.setText(getString(R.string.cloud_storage));
            // Only one scroll view is made visible here; the other keeps whatever visibility the
            // layout gives it.
            wSlCloudSave.setVisibility(View.VISIBLE);
        } else {
            wTvTitle.setText(R.string.hunman_detection_contetext1);
            wSlIntelligentDetection.setVisibility(View.VISIBLE);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * The jumpType passed here decides which description initData shows; CLEAR_TOP with SINGLE_TOP
     * reuses an instance already at the top.
     */
    public static void start(Context context, String jumpType) {
        Intent intent = new Intent(context, CloudCameraSavePresentationActivity.class);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
