/*
 * Shows a camera's storage status: the cloud-storage subscription comes from an HTTP service, and
 * the SD-card capacity and format state are read over the P2P tool. initData picks the path. AP
 * and type-4 devices skip the cloud query and go straight to getDeviceInformation; other devices
 * query cloud status first, and its success callback then starts getDeviceInformation. Each
 * device-info result also starts a P2P read of the cloud-video switch. P2P work runs as AsyncTasks
 * on the shared FULL_TASK_EXECUTOR, and results return through runOnUiThread or MyHandle. Toggling
 * the switch sets it on the device first; only on device success is it reported to the server
 * through setCloudSwitch, and the switch is flipped back on any failure.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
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
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.TimestampToTimeDate;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.listener.FormatSdCardListener;
import com.talleto.p2p.listener.GetCloudVideoSwitchStatusListener;
import com.talleto.p2p.listener.GetDeviceInfoListener;
import com.talleto.p2p.listener.SetCloudVideoSwitchStatusListener;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudCameraSaveStatusActivity extends BaseActivity {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so handleMessage can touch views. It receives message 1 for set-switch
     * results and 2 for read-switch results.
     */
    MyHandle myHandle = new MyHandle();
    private LinearLayout wLyCloudSave;
    private LinearLayout wLySdSave;
    private TextView wTvCloudSaveEndData;
    private TextView wTvSdSaveStatus;
    private TextView wTvSdUseSpace;
    private TextView wTvSdToalSpace;
    private ProgressBar wPbSdMemorySpace;
    private Switch wSwCloudVideoSwitchStatus;
    /**
     * Holds the last cloud status result. It is written only on a 200 response with a non-null
     * result, and stays null otherwise.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;//云存储状态
    /**
     * Loading dialog shown while the SD card formats; the format listener dismisses it.
     */
    private BuildBean buildBean;
    private LinearLayout wlyCloudVideoSwitchStatus;
    private View wViewSaveStatusLine;
    /**
     * Captured from P2PUtil.mClientP2P in initData. Each P2P task checks it for null and does
     * nothing when it is null.
     */
    private BaseP2PTool p2PTool;
    private DeviceDetailVo deviceDetailVo;
    /**
     * 1 for on and 0 for off. The click listener sets it from the switch after the click has
     * toggled it, and MyHandle case 1 reads it to pass on to setCloudSwitch.
     */
    private int switchStatus;
    /**
     * Static, and replaced by a new cached pool on every initData. All four task types run here,
     * so they can overlap instead of queuing on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_status);
        initView();
    }

    @Override
    public void initView() {
        TextView tvLeft = findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.save_status));
        wViewSaveStatusLine = findViewById(R.id.view_save_status_line);
        wlyCloudVideoSwitchStatus = findViewById(R.id.ly_cloud_video_switch_status);
        wLyCloudSave = findViewById(R.id.ly_cloud_save);
        wLyCloudSave.setOnClickListener(onClickListener);
        wLySdSave = findViewById(R.id.ly_sd_save);
        wLySdSave.setOnClickListener(onClickListener);
        wTvCloudSaveEndData = findViewById(R.id.tv_cloud_save_end_data);
        wTvSdSaveStatus = findViewById(R.id.tv_sd_save_status);
        wTvSdUseSpace = findViewById(R.id.tv_sd_use_space);
        wTvSdToalSpace = findViewById(R.id.tv_sd_toal_space);
        wPbSdMemorySpace = findViewById(R.id.pb_sd_memory_space);
        wSwCloudVideoSwitchStatus = findViewById(R.id.sw_cloud_video_switch_status);
        wSwCloudVideoSwitchStatus.setOnClickListener(onClickListener);
        initData();
    }

    @Override
    public void initData() {
        // Put there by start(). The rest of the screen dereferences it without a null check, so it
        // must be present.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        p2PTool = P2PUtil.mClientP2P;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        // AP devices and type-4 devices hide the cloud row and skip the cloud query; the switch
        // row keeps its layout visibility.
        if (deviceDetailVo.isAp() || 4 == deviceDetailVo.getType()) {//AP设备及类型4设备不用查询云服务
            wLyCloudSave.setVisibility(View.GONE);
            getDeviceInformation();
        } else {
            wLyCloudSave.setVisibility(View.VISIBLE);
            requestCloudSaveStatus();
        }
    }

    /**
     * The context must be an Activity, because of the cast below. CLEAR_TOP with SINGLE_TOP reuses
     * an existing instance at the top of the task instead of stacking a new one.
     */
    public static void start(final Context context, DeviceDetailVo deviceDetailVo, final int requestCode) {
        Intent intent = new Intent(context, CloudCameraSaveStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 获取云存储状态
     */
    public void requestCloudSaveStatus() {
        // Every branch below dismisses this dialog before getDeviceInformation shows its own.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so the HTTP
        // layer can parse the body into BaseVo<CloudSaveStatusBean>.
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();

        // When getLoginMode returns true, no server call is made and only the device is read.
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://camera-api.example/api/device/storage/status", requestDataBase, type, new HttpCallback() {

                @Override
                @SuppressLint("SetTextI18n")
                public void onSuccess(String url, Object result) {
                    DialogMaker.dismissProgressDialog();
                    // Device info is requested before the code is checked, so the SD section fills
                    // in even when the cloud status response is not 200.
                    getDeviceInformation();
                    BaseVo baseVo = (BaseVo) result;
                    // With a non-200 code the cloud views keep whatever state the layout gave
                    // them.
                    if (200 == baseVo.getCode()) {
                        if (baseVo.getResult() != null) {
                            mCloudSaveStatusData = (CloudSaveStatusBean) baseVo.getResult();
                            Log.d("获取购买状态------》", "成功" + mCloudSaveStatusData);
                            // Status 0 shows the switch row and the end date. For example,
                            // residueTime 45 takes the else branch and sets a dark text color,
                            // while 20 keeps the layout's color.
                            if (0 == mCloudSaveStatusData.getStatus()) {
                                wViewSaveStatusLine.setVisibility(View.VISIBLE);
                                wlyCloudVideoSwitchStatus.setVisibility(View.VISIBLE);
                                // Both branches set the same date text. Only the longer-remaining
                                // branch also sets the color.
                                if (mCloudSaveStatusData.getResidueTime() <= 30) {//不到1个月
                                    wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                    wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                                } else {//大于1个月
                                    wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                    wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));
                                    wTvCloudSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                                }
                            } else {
                                // For any non-zero status the switch row is hidden. A negative
                                // residueTime replaces the date text with the renewal message;
                                // otherwise the text is left as it was.
                                if (mCloudSaveStatusData.getResidueTime() < 0) {
                                    wTvCloudSaveEndData.setText(getString(R.string.renewal_fee));
                                }
                                wViewSaveStatusLine.setVisibility(View.GONE);
                                wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                            }
                        } else {
                            // A 200 response with a null result hides every cloud-detail view.
                            wViewSaveStatusLine.setVisibility(View.GONE);
                            wTvCloudSaveEndData.setVisibility(View.GONE);
                            wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    // Device info is not requested on this path, so the SD section stays unfilled.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
                }

            });
        } else {
            // Login-mode path: the cloud section is not populated and only the device is read.
            DialogMaker.dismissProgressDialog();
            getDeviceInformation();
        }
    }

    /*******************************************************
     * 获取设备信息
     ******************************************************/
    private void getDeviceInformation() {
        // The device-info callback or its error path dismisses this dialog.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        new GetDeviceInformation().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 格式化弹出
     */
    public void formatSdDialog() {
        // Formatting starts only from the positive button. This dialog is reached from the SD row
        // click, or through cardException after that dialog is confirmed first.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog is stored in buildBean so the format listener,
                        // running later on another thread, can dismiss it.
                        buildBean = DialogUIUtils.showLoading(CloudCameraSaveStatusActivity.this, getString(R.string.str_format_sd_tips), false, true, false, true);
                        buildBean.show();
                        setFormatSdCardReq();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /*******************************************************
     * 格式化sd卡
     ******************************************************/
    private void setFormatSdCardReq() {
        // Runs on the shared pool; the result arrives only through the FormatSdCardListener.
        new SetFormatSdCardTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /*******************************************************
     * 设置云存储服务是否开启
     ******************************************************/
    private void setCloudVideoSwitchStatus(int switchStatus) {
        // On device success this dialog stays open until setCloudSwitch's response. Error paths
        // dismiss it directly.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        new setCloudVideoSwitchStatusTask(switchStatus).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /***********************************************
     * 获取云存储服务是否开启
     *************************************************/
    private void getCloudVideoSwitchStatus() {
        // No dialog is shown here. A failure dismisses whatever progress dialog is currently open.
        new getCloudVideoSwitchStatusTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    /**
     * Reads the device's cloud-video switch and forwards the status to MyHandle as message 2.
     */
    private class getCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // A negative return means the request failed at once. Otherwise the status arrives
                // later on the listener's thread, so it is posted through the handler.
                int errorCode = p2PTool.getCloudVideoSwitchStatus(new GetCloudVideoSwitchStatusListener() {
                    @Override
                    public void getCloudVideoSwitchStatus(int status) {
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = status;
                        message.sendToTarget();
                        Log.e("ttt", "设置云存储服务是否开启结果" + status);
                    }
                });
                if (errorCode < 0) {
                    Log.d("设备返回错误码----->", "" + errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Sends the requested switch state to the device; the device's answer goes to MyHandle as
     * message 1.
     */
    private class setCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The task's own copy of the requested state. MyHandle reads the activity field instead,
         * which matches unless the switch was clicked again in between.
         */
        int switchStatus;

        public setCloudVideoSwitchStatusTask(int switchStatus) {
            this.switchStatus = switchStatus;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // The status from this callback reaches MyHandle, where a value of 0 or above
                // counts as success.
                int errorCode = p2PTool.setCloudVideoSwitchStatus(switchStatus, new SetCloudVideoSwitchStatusListener() {
                    @Override
                    public void setCloudVideoSwitchStatus(int status) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = status;
                        message.sendToTarget();
                        Log.e("ttt", "设置云存储服务是否开启结果" + status);
                    }
                });
                if (errorCode < 0) {
                    Log.d("设备返回错误码----->", "" + errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            // The click had already flipped the switch, so flipping it again
                            // restores the state shown before the attempt.
                            wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                            ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Runs on the main thread and routes P2P switch results into UI changes and the follow-up
     * server call.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Success passes the change on to the server and leaves the progress dialog
                    // for setCloudSwitch to close. Failure closes the dialog and reverts the
                    // switch.
                    if (msg.arg1 >= 0) {
                        ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getString(R.string.successful_setup));
                        setCloudSwitch(switchStatus);
                    } else {
                        DialogMaker.dismissProgressDialog();
                        wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                        ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_submit_failure);
                    }
                    break;
                case 2:
                    // Any status of 1 or more shows the switch as on; 0 and negative values show
                    // it off.
                    if (msg.arg1 >= 1) {
                        wSwCloudVideoSwitchStatus.setChecked(true);
                    } else {
                        wSwCloudVideoSwitchStatus.setChecked(false);
                    }
                    break;
            }
        }
    }

    /**
     * Asks the device to format its SD card. The return value of formatSdCard is not checked, so
     * every outcome comes from the listener.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                p2PTool.formatSdCard(new FormatSdCardListener() {
                    @Override
                    public void formatSdCardResult(final int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a successful format the device is read again, so the
                                // capacity, the status text and the switch refresh.
                                if (errorCode >= 0) {
                                    getDeviceInformation();
                                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        // This runs on the listener thread, right after the result runnable is
                        // posted, not inside it.
                        DialogUIUtils.dismiss(buildBean);
                    }
                });
            }
            return null;
        }
    }

    /*******************************************************
     * 获取设备信息
     ******************************************************/
    @SuppressLint("StaticFieldLeak")
    private class GetDeviceInformation extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                int errorCode = p2PTool.getDeviceInfo(new GetDeviceInfoListener() {
                    @Override
                    public void deviceInfo(final CameraInfo cameraInfo) {
                        runOnUiThread(new Runnable() {
                            private String capacityUsed;
                            private String capacityTotal;

                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                // Sizes are shown as megabytes and converted to gigabytes from
                                // 1024 up. For example, total 30000 and free 25000 give used 5000,
                                // shown as "29.30G" and "4.88G", with progress
                                // (int)(5000/30000*100) = 16. A total of 800 shows as "800M".
                                double total = cameraInfo.getTotal();
                                double used = cameraInfo.getTotal() - cameraInfo.getFree();
                                if (total / 1024 >= 1) {
                                    capacityTotal = String.format("%.2f", total / 1024) + "G";
                                } else {
                                    capacityTotal = String.format("%.0f", total) + "M";
                                }
                                if (used / 1024 >= 1) {
                                    capacityUsed = String.format("%.2f", used / 1024) + "G";
                                } else {
                                    capacityUsed = String.format("%.0f", used) + "M";
                                }
                                wTvSdToalSpace.setText(getString(R.string.total) + capacityTotal);//总大小
                                wTvSdUseSpace.setText(getString(R.string.used) + capacityUsed);//使用大小
                                wPbSdMemorySpace.setProgress((int) (used / total * 100));
                                // A positive total counts as a card present. A format value of
                                // exactly 1 is normal; anything else turns the text red and may
                                // prompt a format through cardException.
                                if (total > 0) {
                                    if (1 == cameraInfo.getFormat()) {
                                        wTvSdSaveStatus.setText(R.string.normal);
                                    } else {
                                        wTvSdSaveStatus.setText(R.string.exception_format);
                                        wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                        cardException();
                                    }
                                } else {
                                    // A total of 0 or less is shown in red as no card inserted.
                                    wTvSdSaveStatus.setText(R.string.unplugged_card);
                                    wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                }
                            }
                        });
                        // Called on the listener thread after the UI runnable is posted, so a
                        // switch read follows every device-info result, including the one after a
                        // format.
                        getCloudVideoSwitchStatus();//获取云视频开关状态
                    }
                });

                // A negative code means the device did not accept the request, so the dialog is
                // closed and a hint is shown.
                if (errorCode < 0) {
                    Log.d("设备返回错误码----->", "" + errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * One listener serves the back button, the cloud row, the SD row and the switch, dispatching
     * on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.ly_cloud_save://点击购买云存储套餐
                    // Opens the purchase screen for this device, passing "0" and request code 10.
                    ValueAddedServicesBuyActivity.start(CloudCameraSaveStatusActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.ly_sd_save:
                    //点击格式化SD卡
                    if (!deviceDetailVo.isAp() && !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {//不是管理员
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    formatSdDialog();
                    break;
                case R.id.sw_cloud_video_switch_status:
                    // The Switch has already toggled by the time onClick runs, so isChecked is the
                    // newly requested state.
                    if (wSwCloudVideoSwitchStatus.isChecked()) {//打开
                        switchStatus = 1;
                    } else {
                        switchStatus = 0;
                    }
                    setCloudVideoSwitchStatus(switchStatus);
                    break;
            }
        }
    };

    /**
     * Offers to format an abnormal card. It returns early for AP devices and for non-admins, so
     * only the admin of a non-AP device is prompted.
     */
    private void cardException() {
        if (deviceDetailVo.isAp() || !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(getString(R.string.erroe_sd_dialog_context))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming here opens formatSdDialog, so formatting needs a second
                        // confirmation.
                        formatSdDialog();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * 设置云存储开关
     * 接口--/api/device/camera/setting/storage
     *
     * @param storageType 1开启 0关闭
     */
    public void setCloudSwitch(final int storageType) {
        // Runs only after the device has confirmed the switch change; the server is then told
        // storageType 1 for on or 0 for off.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("storageType", storageType);
        requestDataBase.put("p2P", true);
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://camera-api.example/api/device/camera/setting/storage", requestDataBase, type, new HttpCallback() {

                @Override
                @SuppressLint("SetTextI18n")
                public void onSuccess(String url, Object result) {
                    // Device info is re-read whatever the code, which shows a new progress dialog
                    // and re-reads the switch from the device.
                    getDeviceInformation();
                    BaseVo baseVo = (BaseVo) result;
                    // A non-200 code reverts the switch and shows the server's message. The
                    // device-info callback closes the open dialog in that case.
                    if (200 == baseVo.getCode()) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.str_operation_success));
                    } else {
                        wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                        ToastUtil.showToast(CloudCameraSaveStatusActivity.this, baseVo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    // On a network failure the switch is flipped back, even though the device
                    // already accepted the change.
                    wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
                }

            });
        } else {
            // In login mode the device keeps the new state and the server is not told; only the
            // dialog is closed.
            DialogMaker.dismissProgressDialog();
        }
    }

}
