/*
 * Shows a camera's recording mode and video length and opens the screens that edit them. Both
 * child screens are started with request code 14 and are told apart by their result code: 5 from
 * the mode screen, 3 from the duration screen. Each result replaces the held DeviceDetailVo and
 * refreshes the matching label. On back, the latest object is returned to the caller with
 * RESULT_OK.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;

/**
 * 视频设置界面
 *
 */
public class CloudCameraVideoSettingActivity extends BaseActivity {
    /**
     * Holds the latest device details; each result from a child screen replaces it, and back
     * navigation returns it.
     */
    private static DeviceDetailVo deviceDetailVo;
    private TextView wTvVideoDuration,wTvVidoMode;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    // The title-bar back button goes through onBackPressed so that the updated
                    // object is attached to the result on every exit path.
                    CloudCameraVideoSettingActivity.this.onBackPressed();
                    break;
                case R.id.ly_video_mode://视频模式
                    // Both child screens use request code 14, so onActivityResult tells them apart
                    // only by result code.
                    CloudCameraVideoModeActivity.startActivityForResult(CloudCameraVideoSettingActivity.this,deviceDetailVo,14);
                    break;
                case R.id.ly_video_duration://视频时长
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CloudCameraVideoSettingActivity.this, "video_duration", deviceDetailVo,14);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_video_setting);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_device_video_setting);

        LinearLayout wLyVideoMode = (LinearLayout) findViewById(R.id.ly_video_mode);
        LinearLayout wLyVideoDuration = (LinearLayout) findViewById(R.id.ly_video_duration);
        wTvVideoDuration = (TextView) findViewById(R.id.tv_video_duration);
        wTvVidoMode = (TextView) findViewById(R.id.tv_vido_mode);

        wLyVideoMode.setOnClickListener(onClickListener);
        wLyVideoDuration.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

        // Mode codes 0, 1, 2 and 9 map to labels; any other code leaves the label unchanged.
        switch (deviceDetailVo.getAvMode()){
            case 1:
                wTvVidoMode.setText(R.string.full_time);
                break;
            case 2:
                wTvVidoMode.setText(R.string.alarm_time);
                break;
            case 9:
                wTvVidoMode.setText(R.string.timing);
                break;
            case 0:
                wTvVidoMode.setText(R.string.close);
                break;
            default:
                break;
        }
        // The video length is shown as the number followed by the localized word for minutes.
        wTvVideoDuration.setText(deviceDetailVo.getVideoLength()+getString(R.string.minute));
    }

    /**
     * The context must be an Activity because of the cast. The clear-top and single-top flags
     * reuse an existing instance of this screen in the task instead of stacking a new one.
     */
    public static void start(Context context,DeviceDetailVo mDeviceDetailVo,int REQ_CODE) {
        Intent i = new Intent(context, CloudCameraVideoSettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("EXTRA_DATA", mDeviceDetailVo);
        ((Activity)context).startActivityForResult(i, REQ_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, as is any result code other than 5 or 3.
        if(data != null){
            switch (resultCode){
                case 5:
                    if (requestCode == 14) {
                        // Result 5 comes from CloudCameraVideoModeActivity and carries the saved
                        // mode and times.
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        switch (deviceDetailVo.getAvMode()){
                            case 1:
                                wTvVidoMode.setText(R.string.full_time);
                                break;
                            case 2:
                                wTvVidoMode.setText(R.string.alarm_time);
                                break;
                            case 9:
                                wTvVidoMode.setText(R.string.timing);
                                break;
                            case 0:
                                wTvVidoMode.setText(R.string.close);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                    if (requestCode == 14) {
                        // Result 3 is expected from the duration screen and only refreshes the
                        // length label.
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        wTvVideoDuration.setText(deviceDetailVo.getVideoLength()+getString(R.string.minute));
                    }
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA",deviceDetailVo);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }
}
