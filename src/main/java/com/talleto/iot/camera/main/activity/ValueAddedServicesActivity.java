/*
 * Menu screen for value-added services, where one shared click listener routes every tap. The
 * title bar's right button is shown with the purchased label and opens the purchased-services
 * list. The human-detection image opens the purchase screen. The cloud-storage image has a
 * listener whose case does nothing, and initData is empty.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * 增值服务界面
 */

public class ValueAddedServicesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services);
        initView();
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.tv_title);
        title.setText(R.string.value_added_services);

        TextView textViewLeft = findView(R.id.tv_left);
        textViewLeft.setOnClickListener(onClickListener);

        TextView textViewRight = findViewById(R.id.tv_right);
        textViewRight.setText(getString(R.string.purchased));
        // setTextSize(float) takes sp units, so this is 12sp and scales with the user's font-size
        // setting.
        textViewRight.setTextSize(12);
        textViewRight.setOnClickListener(onClickListener);
        textViewRight.setVisibility(View.VISIBLE);
        ImageView ivCloudCameraSave = findViewById(R.id.iv_cloud_camera_save);
        ivCloudCameraSave.setOnClickListener(onClickListener);
        ImageView ivHumanDetection = findViewById(R.id.iv_human_detection);
        ivHumanDetection.setOnClickListener(onClickListener);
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
                    // Back goes through onBackPressed rather than finish, so back handling defined
                    // in BaseActivity or the framework also runs.
                    onBackPressed();
                    break;

                case R.id.tv_right:
                    MyServicesActivity.start(ValueAddedServicesActivity.this);
                    break;

                case R.id.iv_cloud_camera_save:
                    // A tap on this image is handled but has no action.
                    break;

                case R.id.iv_human_detection:
                    // Passes null, "1" and 10 as they stand to the purchase screen's start method.
                    ValueAddedServicesBuyActivity.start(ValueAddedServicesActivity.this, null, "1", 10);
                    break;

                default:
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ValueAddedServicesActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is reused and the
        // activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
