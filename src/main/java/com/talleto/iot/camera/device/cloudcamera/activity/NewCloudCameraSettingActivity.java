/*
 * Settings hub for one cloud camera. It receives the device record as EXTRA_DATA, may refresh it
 * from the server, and hands the current copy to each detail screen it opens. All detail screens
 * except power management are started for a result with request code 10. Any DeviceDetailVo that
 * comes back replaces the held copy, so later screens see those edits. Back, whether from the
 * title button or the system key, returns the latest record with RESULT_OK, so the caller picks up
 * every change.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.PowerMangerActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;

/**
 * The cloud camera's settings menu (missing from the sources; its callers start it as
 * start(context, deviceDetailVo, isLensOpen, requestCode)): it loads the device's record from /api/device/info and
 * opens the device information, alarm, video, cloud, cloud storage and power management screens with it.
 */
public class NewCloudCameraSettingActivity extends BaseActivity {
    /**
     * The copy that sub-screens receive; it is replaced by a successful server reply and by any
     * record a sub-screen returns.
     */
    private DeviceDetailVo deviceDetailVo;

    public static void start(Context context, DeviceDetailVo vo, boolean isLensOpen, int requestCode) {
        Intent intent = new Intent(context, NewCloudCameraSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        intent.putExtra("IS_LENS_OPEN", isLensOpen);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cloud_camera_setting);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_setting);
        // The back button and all seven menu rows share one listener that dispatches on view id.
        int[] rows = {R.id.tv_left, R.id.ly_device_information, R.id.ly_alarm_setting, R.id.ly_video_setting,
                R.id.ly_cloud_setting, R.id.ly_save_status, R.id.ly_cloud_save_buy, R.id.ly_power_manger};
        for (int id : rows) findViewById(id).setOnClickListener(onClickListener);
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // When DataUtil.getLoginMode is true, the server refresh is skipped and the passed-in
        // record is used as it is.
        if (DataUtil.getLoginMode(this)) return;
        RequestDataBase reg = new RequestDataBase(this);
        // The only request key is deviceNo, taken from the passed record, so that record must not
        // be null here.
        reg.put("deviceNo", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.camera.example/api/device/info", reg, new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType(), new HttpCallback<BaseVo<DeviceDetailVo>>() {
            @Override
            public void onSuccess(String url, BaseVo<DeviceDetailVo> vo) {
                // The held record is replaced only by a code-200 reply with a non-null result; any
                // other reply, or an error, keeps the current copy.
                if (vo != null && vo.getCode() == 200 && vo.getResult() != null) deviceDetailVo = vo.getResult();
            }

            @Override
            public void onError(String url, Exception e) {
            }
        });
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    // Routed through onBackPressed so the title back button also returns the
                    // record.
                    onBackPressed();
                    break;
                case R.id.ly_device_information:
                    CloudCameraDeviceInformationActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_alarm_setting:
                    CloudCameraAlarmSettingActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_video_setting:
                    CloudCameraVideoSettingActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_cloud_setting:
                    CloudCameraCloudSettingActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_save_status:
                    CloudCameraSaveStatusActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_cloud_save_buy: // the cloud storage plans, CD key and order (CloudCameraSaveBuyActivity)
                    CloudCameraSaveBuyActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_power_manger:
                    // Power management is started without a request code, so its changes do not
                    // come back through onActivityResult.
                    PowerMangerActivity.start(NewCloudCameraSettingActivity.this, deviceDetailVo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent carrying a DeviceDetailVo replaces the held record, whatever its
        // request or result code; a result without one leaves the record as it is.
        if (data != null && data.getSerializableExtra("EXTRA_DATA") instanceof DeviceDetailVo) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        // The result is RESULT_OK even when nothing changed, so callers should rely on the extra,
        // not the code.
        setResult(RESULT_OK, intent);
        finish();
    }
}
