/*
 * Shows a camera device's battery level and its dormancy (sleep) timeout, and lets the user change
 * the timeout. initData reads a DeviceDetailVo from the launching intent, fills the wave gauge and
 * percentage text, starts an endless rotation of the ring view, and asks the P2P client for the
 * dormancy timeout on a background pool. P2P listener callbacks only post Messages to MyHandle, so
 * view updates happen on the main thread: what 1 and 2 carry working-mode results and what 3
 * carries a dormancy time. Tapping the dormancy row opens the time picker with request code 10,
 * and its OK result is fed into that same what 3 path.
 */
package com.talleto.iot.camera.device;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraDormancyTimeActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.WaveProgress;
import com.talleto.p2p.listener.DeviceWorkingModeListener;
import com.talleto.p2p.listener.DormancyTimeoutListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * @Function 电源管理主页
 */

public class PowerMangerActivity extends BaseActivity {
    /**
     * Static, so every instance shares one cached pool that creates threads on demand; tasks run
     * through executeOnExecutor here rather than AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private WaveProgress waveProgressBar;
    private TextView tvPower;
    private LinearLayout lyDormancyTimeout;
    private TextView tvDormancyTimeout;
    private RelativeLayout wRlImYuan;
    private ValueAnimator rValue;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Built while the activity is being constructed on the main thread, so the no-argument Handler
     * binds to the main looper and its messages may touch views.
     */
    private MyHandle myHandle = new MyHandle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_manger);
        initView();
    }

    @Override
    public void initView() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        wRlImYuan = (RelativeLayout) findViewById(R.id.rl_im_yuan);
        tvPower = (TextView) findViewById(R.id.tv_power);
        lyDormancyTimeout = (LinearLayout) findViewById(R.id.ly_dormancy_timeout);//休眠
        tvDormancyTimeout = (TextView) findViewById(R.id.tv_dormancy_timeout);//休眠时间
        lyDormancyTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 10 is the one onActivityResult checks; the current deviceDetailVo
                // is passed so the picker can start from it.
                CloudCameraDormancyTimeActivity.startActivityForResult(PowerMangerActivity.this,deviceDetailVo,10);
            }
        });
        waveProgressBar = (WaveProgress) findViewById(R.id.wave_progress_bar);
        // A maximum of 100 lets the battery percentage be passed to setValue unchanged.
        waveProgressBar.setMaxValue(100);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // initData writes into waveProgressBar and tvPower, so it must run after they are looked
        // up above.
        initData();
    }

    @Override
    public void initData() {
        // Same "EXTRA_DATA" key that start() writes.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (StringUtils.isNotBlank(deviceDetailVo.getBattery())) {
            int battery = Integer.parseInt(deviceDetailVo.getBattery());
            // The gauge is capped below full: "100" draws the wave at 95, while the text still
            // reads "100%".
            waveProgressBar.setValue(battery >= 100 ? 95 : battery);
            tvPower.setText(deviceDetailVo.getBattery() + "%");
        }
        // The timeout comes back later through the listener as a what 3 message, not as the task's
        // return value.
        new GetDormancyTimeoutTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        raAnimator();
    }

    private void raAnimator() {
        // One full turn, 0 to 360, every 3 seconds, repeated forever; the linear interpolator
        // keeps the speed even, so the jump from 360 back to 0 is seamless.
        rValue = ValueAnimator.ofInt(0, 360);
        rValue.setDuration(3000);
        rValue.setRepeatCount(ValueAnimator.INFINITE);

        rValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int roatea = (int) animation.getAnimatedValue();
                wRlImYuan.setRotation(roatea);

            }
        });
        rValue.setInterpolator(new LinearInterpolator());
        rValue.start();
    }

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, PowerMangerActivity.class);
        // With SINGLE_TOP, an instance already on top of the task is reused rather than stacked
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA",deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (rValue != null) {
            // The animator repeats forever, so it is cancelled here to stop update callbacks that
            // rotate wRlImYuan after the activity is gone.
            rValue.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The picker returns an updated DeviceDetailVo under the same key, and it replaces the
            // local copy.
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            int time = deviceDetailVo.getDormancyTime();
            // The value goes through the handler so the same what 3 code formats the label and
            // stores the time.
            Message message = myHandle.obtainMessage();
            message.what = 3;
            message.arg1 = time;
            message.sendToTarget();
        }
    }

    /**
     * 获取休眠
     */
    private class GetDormancyTimeoutTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // The listener may fire later on a P2P thread; it only posts a message. A negative
                // num means the request was rejected, which is logged and closes any progress
                // dialog.
                int num = P2PUtil.mClientP2P.getDormancyTimeout(new DormancyTimeoutListener() {
                    @Override
                    public void dormancyTimeoutResult(int time) {
                        Message message = myHandle.obtainMessage();
                        message.what = 3;
                        message.arg1 = time;
                        message.sendToTarget();
                    }
                });
                if (num < 0) {
                    Log.e("获取休眠时间", String.valueOf(num));
                    DialogMaker.dismissProgressDialog();
                }
            }
            // The Boolean result is always null, and no onPostExecute is defined.
            return null;
        }
    }
    /**
     * 设置设备工作模式
     */
    private class SetDeviceWorkingModeTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Mode value passed to setDeviceWorkingMode; the device's answer arrives as a what 2
         * message.
         */
        private int mode;
        public SetDeviceWorkingModeTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                int num = P2PUtil.mClientP2P.setDeviceWorkingMode(mode,  new DeviceWorkingModeListener() {
                    @Override
                    public void deviceWorkingModeResult(int result) {
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = result;
                        message.sendToTarget();
                    }
                });
                if (num < 0) {
                    Log.e("设置工作模式", String.valueOf(num));
                    DialogMaker.dismissProgressDialog();
                }
            } else {
                // Without a P2P client the progress dialog is closed right away, because no
                // callback will come to close it.
                DialogMaker.dismissProgressDialog();
            }
            return null;
        }
    }
    /**
     * 获取设备工作模式
     */
    private class GetDeviceWorkingModeTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                int num = P2PUtil.mClientP2P.getDeviceWorkingMode(new DeviceWorkingModeListener() {
                    @Override
                    public void deviceWorkingModeResult(int result) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = result;
                        message.sendToTarget();
                    }
                });
                if (num < 0) {
                    Log.e("获取工作模式", String.valueOf(num));
                    DialogMaker.dismissProgressDialog();
                }
            }
            return null;
        }
    }
    /**
     * Dispatches on msg.what, and each case reads its value from arg1.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int mode =  msg.arg1;
                    // falls through: also dismisses the progress dialog
                case 2:
                    DialogMaker.dismissProgressDialog();
                    int model =  msg.arg1;
                    break;
                case 3:
                    int time = msg.arg1;
                    // For example, 30 shows "30S", while 0 shows the "sleep off" text instead.
                    String dormancyTimeout = time +"S";
                    if (time == 0){
                        dormancyTimeout = "关闭休眠";
                    }
                    tvDormancyTimeout.setText(dormancyTimeout);
                    // Keeps the cached object equal to what is shown, so the next picker launch
                    // starts from this value.
                    deviceDetailVo.setDormancyTime(time);
                    break;
                default:
                    break;
            }
        }
    }
}
