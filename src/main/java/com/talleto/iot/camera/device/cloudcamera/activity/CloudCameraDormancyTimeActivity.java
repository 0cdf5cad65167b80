/*
 * Reads and sets, over the current P2P client, how long the device waits before going dormant,
 * offered as five fixed choices with 0 shown as closed. initView builds one radio button per TIMES
 * entry and calls initData, which first checks the value cached in the DeviceDetailVo, then asks
 * the device on a pool thread and re-checks when it answers. Saving sends the chosen value, and on
 * success returns the updated DeviceDetailVo to the caller as the activity result.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.DormancyTimeoutListener;

/**
 * 休眠时间：通过P2P读取和设置设备无人观看后的自动休眠时间（秒，0为不休眠）
 */
public class CloudCameraDormancyTimeActivity extends BaseActivity {
    /**
     * Choice i is shown by the radio button with id i + 1; the labels treat the values as seconds.
     */
    private static final int[] TIMES = {0, 15, 30, 60, 120};

    private DeviceDetailVo deviceDetailVo;
    private BaseP2PTool p2PTool;
    private RadioGroup radioGroup;

    /**
     * The context must be an Activity, since it is cast to call startActivityForResult.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraDormancyTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_dormancy_time);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_dormancy_time);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setOnClickListener(onClickListener);
        radioGroup = findView(R.id.rg_dormancy_time);
        for (int i = 0; i < TIMES.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 so the value -1 that getCheckedRadioButtonId returns with nothing
            // checked stays below every button id.
            button.setId(i + 1);
            button.setText(TIMES[i] == 0 ? getString(R.string.str_close)
                    : String.format(getString(R.string.str_x_seconds), TIMES[i]));
            radioGroup.addView(button);
        }
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Shows the cached value at once; the device's answer below may replace it.
        check(deviceDetailVo.getDormancyTime());
        p2PTool = P2PUtil.mClientP2P;
        // With no P2P client the cached value stays shown and save reports the device as offline.
        if (p2PTool == null) {
            return;
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                p2PTool.getDormancyTimeout(new DormancyTimeoutListener() {
                    @Override
                    public void dormancyTimeoutResult(final int time) {
                        // The listener may run off the main thread, so the model and radio group
                        // are updated on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceDetailVo.setDormancyTime(time);
                                check(time);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A time not present in TIMES checks no button and leaves the current selection unchanged.
     */
    private void check(int time) {
        for (int i = 0; i < TIMES.length; i++) {
            if (TIMES[i] == time) {
                radioGroup.check(i + 1);
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    save();
                    break;
                default:
                    break;
            }
        }
    };

    private void save() {
        int checked = radioGroup.getCheckedRadioButtonId();
        // Nothing is checked, so there is nothing to send.
        if (checked < 1) {
            return;
        }
        if (p2PTool == null) {
            ToastUtil.showToast(this, R.string.str_device_offline);
            return;
        }
        // Maps the button id back to its value; example: id 3 gives TIMES[2], which is 30.
        final int time = TIMES[checked - 1];
        DialogMaker.showProgressDialog(this, getString(R.string.setting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Failure can surface either as a negative return from the call itself or as a
                // negative result in the listener; each path dismisses the progress dialog.
                int ret = p2PTool.setDormancyTimeout(time, new DormancyTimeoutListener() {
                    @Override
                    public void dormancyTimeoutResult(final int res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                if (res < 0) {
                                    ToastUtil.showToast(CloudCameraDormancyTimeActivity.this, R.string.set_fail);
                                    return;
                                }
                                // The model is updated only after the device accepts the value, so
                                // a failed save leaves the caller's copy as it was.
                                deviceDetailVo.setDormancyTime(time);
                                ToastUtil.showToast(CloudCameraDormancyTimeActivity.this, R.string.successful_setup);
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_DATA", deviceDetailVo);
                                // The caller receives the updated DeviceDetailVo through
                                // onActivityResult with RESULT_OK.
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });
                if (ret < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraDormancyTimeActivity.this, R.string.set_fail);
                        }
                    });
                }
            }
        });
    }
}
