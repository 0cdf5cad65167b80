/*
 * Shows a camera's paid service status and lets the user flip its cloud recording and smart
 * detection switches. initData reads the device passed through start and turns its version string
 * into a number. That number and the product id decide whether the cloud section appears. onResume
 * then refreshes the statuses from the server and, for the cloud switch, from the device over the
 * P2P tool. The detection switch is written straight to the server, while the cloud switch goes to
 * the device first on a background task whose listener posts to MyHandle, which on success calls
 * setCloudSwitch to tell the server; failed writes flip the switch back to undo the toggle the
 * click already made.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dou361.dialogui.bean.BuildBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.TimestampToTimeDate;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.GetCloudVideoSwitchStatusListener;
import com.talleto.p2p.listener.SetCloudVideoSwitchStatusListener;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyServiceStatusActivity extends BaseActivity {

    /**
     * Pool for the P2P tasks, created anew by each initData call and kept in this static field, so
     * the tasks run on a cached pool instead of AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;
    private BuildBean buildBean;
    private DeviceDetailVo deviceDetailVo;
    private BaseP2PTool p2PTool;
    private TextView wTvCloudTitle;
    private LinearLayout wLyCloudSave;
    private LinearLayout wlyCloudVideoSwitchStatus;
    private LinearLayout wLySdSave;
    private LinearLayout wLyMotionDetectionVideoSwitchStatus;
    private TextView wTvCloudSaveEndData;
    private TextView wTvMotionDetectionSaveEndData;
    private TextView wTvSdSaveStatus;
    private Switch wSwCloudVideoSwitchStatus;
    private Switch wSwMotionDetectionSwitchStatus;
    private ProgressBar wPbSdMemorySpace;
    private TextView wTvSdToalSpace;
    private TextView wTvSdUseSpace;
    private View wViewSaveStatusLine;

    private int motionSwitchStatus;
    /**
     * Numeric form of the device version built in initData; it stays 0 when the version is null,
     * which keeps the cloud section hidden and skips the cloud requests in onResume.
     */
    private long mVersion;
    /**
     * Cloud switch value chosen by the last click; MyHandle reads this activity field, not the
     * task's own copy, when it passes the value on to setCloudSwitch.
     */
    private int switchStatus;
    /**
     * Built in a field initializer, so the no-argument Handler binds to the thread that constructs
     * the activity, the main thread, and handleMessage may touch views.
     */
    MyHandle myHandle = new MyHandle();

    @Override
    protected void onResume() {
        super.onResume();
        // Same gate as the visibility check in initData, so the cloud switch and cloud status are
        // only fetched when the cloud section is shown. onCreate has already run initData, so
        // deviceDetailVo and mVersion are set here; after onActivityResult replaces
        // deviceDetailVo, this runs again with the new device.
        if(mVersion >= 10101060 && !deviceDetailVo.getPid().equals("00002108")) {
            getCloudVideoSwitchStatus();
            requestCloudSaveStatus();
        }
        // Detection status is fetched on every resume, whatever the version.
        requestDeviceDetectionStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_status);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.str_service_status));
        wTvCloudTitle = findViewById(R.id.tv_cloud_title);
        wViewSaveStatusLine = findViewById(R.id.view_save_status_line);

        wlyCloudVideoSwitchStatus=findViewById(R.id.ly_cloud_video_switch_status);
        wLyMotionDetectionVideoSwitchStatus = findViewById(R.id.ly_motion_detection_video_switch_status);
        wLyCloudSave = findViewById(R.id.ly_cloud_save);
        LinearLayout wLyMotionDetectionSave = findViewById(R.id.ly_motion_detection_save);
        wLyCloudSave.setOnClickListener(onClickListener);
        wLyMotionDetectionSave.setOnClickListener(onClickListener);
        wLySdSave = findViewById(R.id.ly_sd_save);
        wLySdSave.setOnClickListener(onClickListener);
        wTvCloudSaveEndData = findViewById(R.id.tv_cloud_save_end_data);
        wTvMotionDetectionSaveEndData = findViewById(R.id.tv_motion_detection_save_end_data);
        wTvSdSaveStatus = findViewById(R.id.tv_sd_save_status);
        wTvSdUseSpace = findViewById(R.id.tv_sd_use_space);
        wTvSdToalSpace = findViewById(R.id.tv_sd_toal_space);
        wPbSdMemorySpace = findViewById(R.id.pb_sd_memory_space);
        wSwCloudVideoSwitchStatus = (Switch) findViewById(R.id.sw_cloud_video_switch_status);
        wSwMotionDetectionSwitchStatus = (Switch) findViewById(R.id.sw_motion_detection_switch_status);
        wSwCloudVideoSwitchStatus.setOnClickListener(onClickListener);
        wSwMotionDetectionSwitchStatus.setOnClickListener(onClickListener);
        // Must run after the views above are bound, because initData sets the visibility of
        // wLyCloudSave and wViewSaveStatusLine.
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Taken from P2PUtil as it stands now; both background tasks check it for null before use.
        p2PTool = P2PUtil.mClientP2P;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        if(deviceDetailVo.getVersion() != null) {
            //将版本号各段换算成可比较的数值
            String[] strings = (deviceDetailVo.getVersion() + ".0.0.0").split("\\.");
            long i4 = 0, i3 = 0, i2 = 0, i1 = 0;
            if (strings[3].length() < 2)
                i4 = Long.parseLong(strings[3]) * 10;
            else
                i4 = Long.parseLong(strings[3]);
            if (strings[2].length() < 2)
                i3 = Long.parseLong(strings[2]) * 1000;
            else
                i3 = Long.parseLong(strings[2]) * 100;
            if (strings[1].length() < 2)
                i2 = Long.parseLong(strings[1]) * 100000;
            else
                i2 = Long.parseLong(strings[1]) * 10000;
            if (strings[0].length() < 2)
                i1 = Long.parseLong(strings[0]) * 10000000;
            else
                i1 = Long.parseLong(strings[0]) * 1000000;
            mVersion = i1 + i2 + i3 + i4;
        }
        // Hides the cloud row and its divider together for devices below the threshold or with
        // that product id.
        if(mVersion >= 10101060 && !deviceDetailVo.getPid().equals("00002108")) {
            wLyCloudSave.setVisibility(View.VISIBLE);
            wViewSaveStatusLine.setVisibility(View.VISIBLE);
        }else {
            wLyCloudSave.setVisibility(View.GONE);
            wViewSaveStatusLine.setVisibility(View.GONE);
        }
    }

    //跳转
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int code) {
        // The context must be an Activity because of the cast below, and the result comes back to
        // its onActivityResult under code. CLEAR_TOP with SINGLE_TOP reuses an instance already in
        // the task, clearing activities above it, rather than stacking a new one.
        Intent intent = new Intent(context, MyServiceStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, code);
    }

    /**
     * Last cloud status from the server; set only when a 200 response carries a result.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Last detection status; setDeviceDetectionSwitchStatus reads its id, so a detection status
     * must have loaded before the detection switch is used.
     */
    private DeviceDetectionStatusBean mDeviceDetectionStatusData;


    //获取云存储订单状态
    public void requestCloudSaveStatus() {
        // Closed again by the early return below, by onSuccess or by onError.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        RequestDataBase requestDataBase = new RequestDataBase(this);

        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        // When DataUtil.getLoginMode reports true, no request is sent and the dialog is closed at
        // once.
        if (DataUtil.getLoginMode(MyServiceStatusActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/storage/status", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String method, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> cloudSaveStatusBean = (BaseVo<CloudSaveStatusBean>) obj;
                // A code other than 200 leaves the views as they are and shows no message.
                if (200 == cloudSaveStatusBean.getCode()) {
                    if (cloudSaveStatusBean.getResult() != null) {
                        mCloudSaveStatusData = cloudSaveStatusBean.getResult();
                        Log.d("获取购买状态------》", "成功" + String.valueOf(mCloudSaveStatusData));
                        // Status 0 shows the switch row and the end date. The two residue branches
                        // differ only in color: with 30 or less the text keeps its current color,
                        // above 30 it is set to color_373737.
                        if (mCloudSaveStatusData.getStatus() == 0) {
                            wlyCloudVideoSwitchStatus.setVisibility(View.VISIBLE);
                            //到期
                            if (mCloudSaveStatusData.getResidueTime() <= 30) {
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                            } else {
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                                wTvCloudSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                            }
                        } else {//过期
                            // Any other status hides the switch row; the renewal text replaces the
                            // date only when the remaining time is below 0.
                            if (mCloudSaveStatusData.getResidueTime() < 0) {
                                wTvCloudSaveEndData.setText(getString(R.string.renewal_fee));
                            }
                            wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                        }
                    } else {
                        // A 200 response without a result hides both the end date and the switch
                        // row.
                        wTvCloudSaveEndData.setVisibility(View.GONE);
                        wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String method, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.camera_info_hint));

            }


        });
    }

    //获取智能侦测服务订单状态
    public void requestDeviceDetectionStatus() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The device number is added only when known; the request is still sent without it.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        // When DataUtil.getLoginMode reports true the request is skipped.
        if (DataUtil.getLoginMode(MyServiceStatusActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/detection/status", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String method, Object obj) {
                BaseVo<DeviceDetectionStatusBean> deviceDetectionStatusBean = (BaseVo<DeviceDetectionStatusBean>) obj;
                DialogMaker.dismissProgressDialog();
                if (200 == deviceDetectionStatusBean.getCode()) {
                    if (deviceDetectionStatusBean.getResult() != null) {
                        mDeviceDetectionStatusData = deviceDetectionStatusBean.getResult();
                        Log.d("获取购买状态------》", "成功" + String.valueOf(mDeviceDetectionStatusData));
                        // Same layout rules as the cloud status, plus the switch is set from
                        // getOpen: 1 checks it, any other value unchecks it.
                        if (mDeviceDetectionStatusData.getStatus() == 0) {
                            //判断智能侦测服务开关
                            if (mDeviceDetectionStatusData.getOpen() == 1) {
                                wSwMotionDetectionSwitchStatus.setChecked(true);
                            } else {
                                wSwMotionDetectionSwitchStatus.setChecked(false);
                            }
                            wLyMotionDetectionVideoSwitchStatus.setVisibility(View.VISIBLE);
                            //判断智能侦测服务日期
                            if (mDeviceDetectionStatusData.getResidueTime() <= 30) {
                                wTvMotionDetectionSaveEndData.setVisibility(View.VISIBLE);
                                wTvMotionDetectionSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mDeviceDetectionStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                            } else {
                                wTvMotionDetectionSaveEndData.setVisibility(View.VISIBLE);
                                wTvMotionDetectionSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mDeviceDetectionStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                                wTvMotionDetectionSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                            }
                        } else {
                            if (mDeviceDetectionStatusData.getResidueTime() < 0) {
                                wTvMotionDetectionSaveEndData.setText(getString(R.string.renewal_fee));
                            }
                            wLyMotionDetectionVideoSwitchStatus.setVisibility(View.GONE);
                        }
                    } else {
                        wTvMotionDetectionSaveEndData.setVisibility(View.GONE);
                        wLyMotionDetectionVideoSwitchStatus.setVisibility(View.GONE);
                    }
                } else {
                    // Non-200 responses show the server's own message.
                    ToastUtil.showToast(MyServiceStatusActivity.this, deviceDetectionStatusBean.getMessage());
                }
            }

            @Override
            public void onError(String method, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.str_phone_connection_failed));

            }
        });
    }

    //智能侦测开关设置
    public void setDeviceDetectionSwitchStatus(int onoff) {

        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        // onoff is 1 or 0, taken from the switch state after the click.
        requestDataBase.put("status", onoff);
        // Needs mDeviceDetectionStatusData from requestDeviceDetectionStatus; the server
        // identifies the service by this id.
        requestDataBase.put("id", String.valueOf(mDeviceDetectionStatusData.getId()));
        DialogMaker.showProgressDialog(this, getString(R.string.setting));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();

        // When DataUtil.getLoginMode reports true the request is skipped.
        if (DataUtil.getLoginMode(MyServiceStatusActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/detection/switch", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String method, Object obj) {
                BaseVo<DeviceDetectionStatusBean> deviceDetectionStatusBean = (BaseVo<DeviceDetectionStatusBean>) obj;
                DialogMaker.dismissProgressDialog();
                if (200 == deviceDetectionStatusBean.getCode()) {
                    ToastUtil.showToast(MyServiceStatusActivity.this, R.string.successful_setup);
                    Log.d("智能侦测服务------------->", "操作成功");

                } else {
                    // The Switch already toggled itself before onClick ran, so inverting isChecked
                    // restores the state the server still holds.
                    wSwMotionDetectionSwitchStatus.setChecked(!wSwMotionDetectionSwitchStatus.isChecked());
                    ToastUtil.showToast(MyServiceStatusActivity.this, deviceDetectionStatusBean.getMessage());
                }
            }

            @Override
            public void onError(String method, Exception error) {
                DialogMaker.dismissProgressDialog();
                // A network failure undoes the toggle in the same way.
                wSwMotionDetectionSwitchStatus.setChecked(!wSwMotionDetectionSwitchStatus.isChecked());
                ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.str_phone_connection_failed));


            }


        });

    }


    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //退出
                case R.id.tv_left:
                    finish();
                    break;
                //进入缴费服务
                case R.id.ly_cloud_save:
                    // Opens the purchase screen with "0" here and "1" for detection, both under
                    // request code 10, which onActivityResult watches.
                    ValueAddedServicesBuyActivity.start(MyServiceStatusActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.ly_motion_detection_save:
                    ValueAddedServicesBuyActivity.start(MyServiceStatusActivity.this, deviceDetailVo, "1", 10);
                    break;
                case R.id.ly_sd_save:
                    // Non-AP devices whose admin id differs from the signed-in user's id are
                    // refused with a toast; otherwise this click does nothing more.
                    if (!deviceDetailVo.isAp() && !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    break;
                //智能侦测
                case R.id.sw_motion_detection_switch_status:
                    // isChecked already holds the new state, because a Switch toggles before its
                    // click listener runs.
                    if (wSwMotionDetectionSwitchStatus.isChecked()) {
                        setDeviceDetectionSwitchStatus(1);
                    } else {
                        setDeviceDetectionSwitchStatus(0);
                    }
                    break;
                case R.id.sw_cloud_video_switch_status:
                    if (wSwCloudVideoSwitchStatus.isChecked()) {
                        // Stored in the field so MyHandle can forward the same value to the server
                        // once the device accepts it.
                        switchStatus = 1;
                    } else {
                        switchStatus = 0;
                    }
                    setCloudVideoSwitchStatus(switchStatus);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the device for its cloud recording switch state off the main thread. The listener's
     * status arrives as message 2 on myHandle; a negative return from the call itself is reported
     * on the UI thread instead.
     */
    private class getCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                int ret_getCloudVideoSwitchStatus = p2PTool.getCloudVideoSwitchStatus(new GetCloudVideoSwitchStatusListener() {
                    @Override
                    public void getCloudVideoSwitchStatus(int status) {
                        // obtainMessage sets myHandle as the target, so sendToTarget queues the
                        // result on the main thread.
                        Message mesg = myHandle.obtainMessage();
                        mesg.what = 2;
                        mesg.arg1 = status;
                        mesg.sendToTarget();
                        Log.e("ttt", "读取云存储服务是否开启结果" + status);
                    }
                });
                // A negative return means the query failed on the device side; the listener result
                // is not awaited here.
                if (ret_getCloudVideoSwitchStatus < 0) {
                    Log.d("设备返回错误码----->", ret_getCloudVideoSwitchStatus + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(MyServiceStatusActivity.this, getString(R.string.cloud_switch_status_fail));
                        }
                    });

                }
            }
            // The Boolean result is not used, since no onPostExecute is defined.
            return null;
        }
    }

    /**
     * Sends the chosen cloud switch value to the device off the main thread; the device's answer
     * arrives as message 1 on myHandle.
     */
    private class setCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Task's own copy, used only for the P2P call; MyHandle reads the activity's field
         * instead.
         */
        int switchStatus;

        public setCloudVideoSwitchStatusTask(int switchStatus) {
            this.switchStatus = switchStatus;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                int ret_setCloudVideoSwitchStatus = p2PTool.setCloudVideoSwitchStatus(switchStatus, new SetCloudVideoSwitchStatusListener() {
                    @Override
                    public void setCloudVideoSwitchStatus(int status) {
                        Message mesg = myHandle.obtainMessage();
                        mesg.what = 1;
                        mesg.arg1 = status;
                        mesg.sendToTarget();
                    }
                });

                // A negative return means the call itself failed, so the dialog from
                // setCloudVideoSwitchStatus is closed and the switch is flipped back on the UI
                // thread.
                if (ret_setCloudVideoSwitchStatus < 0) {
                    Log.d("设备返回错误码----->", ret_setCloudVideoSwitchStatus + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                            ToastUtil.showToast(MyServiceStatusActivity.this, R.string.str_server_error);
                        }

                    });
                }

            }
            return null;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {

        public MyHandle() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 carries the device's answer to a set request, 2 its answer to a get request.
            switch (msg.what) {
                case 1://修改云存储服务开关交互结果
                    // A non-negative device status counts as success; the progress dialog stays
                    // open until setCloudSwitch finishes, since on this path only that method
                    // dismisses it.
                    if (msg.arg1 >= 0) {
                        Log.e("ttt", "设置云存储服务是否开启结果" + switchStatus);
                        ToastUtil.showToast(MyServiceStatusActivity.this, getString(R.string.successful_setup));
                        setCloudSwitch(switchStatus);
                    } else {//设备返回错误
                        DialogMaker.dismissProgressDialog();
                        wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                        ToastUtil.showToast(MyServiceStatusActivity.this, getString(R.string.str_submit_failure));
                    }
                    break;
                case 2://获取云存储服务是否开启交互结果
                    // 0 unchecks the switch, any other value checks it.
                    if (msg.arg1 == 0) {
                        wSwCloudVideoSwitchStatus.setChecked(false);
                    } else {
                        wSwCloudVideoSwitchStatus.setChecked(true);
                    }
                    break;
            }
        }
    }

    private void setCloudVideoSwitchStatus(int switchStatus) {
        // Closed by a failed task call, by a device error in MyHandle, or by setCloudSwitch after
        // the device accepts.
        DialogMaker.showProgressDialog(this, getString(R.string.setting), false);
        setCloudVideoSwitchStatusTask setCloudVideoSwitchStatus = new setCloudVideoSwitchStatusTask(switchStatus);
        // Runs on the shared pool, so it does not wait behind other AsyncTasks.
        setCloudVideoSwitchStatus.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    public void setCloudSwitch(int statusCode) {
        // Tells the server the cloud switch value the device has accepted, sending it as
        // storageType together with a p2P flag of true.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("storageType", statusCode);
        requestDataBase.put("p2P",true);
        // Parsed as a raw BaseVo; only getCode is read from the response.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When DataUtil.getLoginMode reports true, the request is skipped and the dialog opened by
        // setCloudVideoSwitchStatus is closed.
        if (DataUtil.getLoginMode(MyServiceStatusActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/camera/setting/storage", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object response) {
                BaseVo<DeviceDetectionStatusBean> deviceDetectionStatusBean = (BaseVo<DeviceDetectionStatusBean>) response;
                DialogMaker.dismissProgressDialog();
                if (200 == deviceDetectionStatusBean.getCode()) {
                    ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.str_operation_success));
                } else {
                    // The device already took the new value, but the switch is flipped back when
                    // the server rejects it.
                    wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                    ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.set_fail));
                }

            }

            @Override
            public void onError(String tag, Exception error) {
                DialogMaker.dismissProgressDialog();
                wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 comes from the purchase screens; on RESULT_OK the device object they return
        // replaces deviceDetailVo, and the onResume that follows refreshes the statuses with it.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                }
                break;
        }
    }

    private void getCloudVideoSwitchStatus() {
        // Uses the same pool as the set task, so a get and a set can run at once.
        new getCloudVideoSwitchStatusTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }
}
