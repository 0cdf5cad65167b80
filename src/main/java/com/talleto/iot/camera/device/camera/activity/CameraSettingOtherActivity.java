/*
 * Shows and changes a camera's other settings: infrared night vision, the indicator light, 24-hour
 * time, clock sync and SD card status and formatting. The DeviceDetailVo passed in the intent is
 * the shared state. P2P queries and their callbacks write device values into it, then post
 * numbered messages to myHandle, which rebuilds the switch list on the main thread. Switch changes
 * write the new value into the same object first and send it over P2P. For non-AP devices, some
 * results are then also posted to an HTTP service using the shared param field. Leaving the screen
 * returns the updated object to the caller.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.listener.FormatSdCardListener;
import com.talleto.p2p.listener.GetDeviceInfoListener;
import com.talleto.p2p.listener.GetInfraredNightListener;
import com.talleto.p2p.listener.GetPowerLightListener;
import com.talleto.p2p.listener.GetTimeFormatListener;
import com.talleto.p2p.listener.SetInfraredNightListener;
import com.talleto.p2p.listener.SetPowerLightListener;
import com.talleto.p2p.listener.SetTimeFormatListener;
import com.talleto.p2p.listener.SetTimeListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Settings screen bound to one device; all P2P work goes through the static P2PUtil.mClientP2P
 * client, and each request is skipped when that client is null.
 */
public class CameraSettingOtherActivity extends BaseActivity {
    private static final String TAG = CameraSettingOtherActivity.class.getSimpleName();
    /**
     * Device snapshot from the intent; background listeners and switch handlers both mutate it,
     * and onBackPressed returns it as the activity result.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Item ids for the selection list; the switch and click listeners dispatch on these values.
     */
    private final int TAG_DEVICE_INFRARED_SWITCH = 1;
    private final int TAG_DEVICE_INDICATOR_LIGHT = 2;
    private final int TAG_DEVICE_TIME_FORMAT = 4;
    private final int TAG_DEVICE_TIME_SYNC = 5;
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    /**
     * Backing list shared with selectionAdapter; updateData clears and refills it in place, so the
     * adapter must be notified afterwards.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    private TextView wTvSdSaveStatus, wTvSdUseSpace, wTvSdToalSpace;
    private ProgressBar wPbSdMemorySpace;      //sd卡内存条

    private LinearLayout wLySdSave;


    /**
     * context must be an Activity because it is cast for startActivityForResult; any other Context
     * throws ClassCastException.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingOtherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Static cached pool shared by every instance; executeOnExecutor on it lets the P2P tasks run
     * concurrently instead of queueing on AsyncTask's serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_other);
        // initData runs before initView, so items is already filled from the intent data when the
        // adapter is created over the same list.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_other_setting);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);

        wTvSdSaveStatus = (TextView) findViewById(R.id.tv_sd_save_status);
        wTvSdUseSpace = (TextView) findViewById(R.id.tv_sd_use_space);
        wTvSdToalSpace = (TextView) findViewById(R.id.tv_sd_toal_space);
        wPbSdMemorySpace = (ProgressBar) findViewById(R.id.pb_sd_memory_space);
        wLySdSave = (LinearLayout) findViewById(R.id.ly_sd_save);
        wLySdSave.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Must come first: updateData and every task read this object, and a missing extra would
        // make them throw NullPointerException.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // The two PID lists pick how infrared state is read in updateData and which level is sent
        // in updateInfrared; initData is their only filler and runs once per onCreate.
        oldDevicePidlist.add("00001000");
        oldDevicePidlist.add("00002000");
        oldDevicePidlist.add("00002001");
        oldDevicePidlist.add("00002002");
        oldDevicePidlist.add("00002006");
        oldDevicePidlist.add("00002008");

        newDevicePidlist.add("00001100");
        newDevicePidlist.add("00002100");
        newDevicePidlist.add("00002101");
        newDevicePidlist.add("00002102");
        newDevicePidlist.add("00002103");
        newDevicePidlist.add("00002104");
        newDevicePidlist.add("00002105");
        newDevicePidlist.add("00002106");
        newDevicePidlist.add("00002107");
        newDevicePidlist.add("00002203");
        newDevicePidlist.add("00002108");
        newDevicePidlist.add("64002107");
        newDevicePidlist.add("64002106");
        newDevicePidlist.add("64002102");
        newDevicePidlist.add("64002101");
        // Queries are issued at 0, 500, 1000 and 1500 ms on the main looper, so each read starts
        // separately; every result arrives later as a message to myHandle.
        new GetInfraredNightTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDeviceInformation();
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetPowerLightTask().executeOnExecutor(FULL_TASK_EXECUTOR);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new GetTimeFormatTask().executeOnExecutor(FULL_TASK_EXECUTOR);
            }
        }, 1500);

        // Fills the list from the intent values at once, before any device reply; replies later
        // trigger another rebuild through handler codes 1 and 2.
        updateData();

        // The loading dialog is closed after a fixed 1 s by the timer, whether or not any query
        // has answered.
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                DialogMaker.dismissProgressDialog();
            }
        }.start();
    }

    /**
     * Model PIDs consulted by updateData and updateInfrared; they start empty and are filled in
     * initData.
     */
    List<String> oldDevicePidlist = new ArrayList<>();
    List<String> newDevicePidlist = new ArrayList<>();

    /**
     * Rebuilds the list from deviceDetailVo alone, so any field written by a callback shows up on
     * the next call.
     */
    private void updateData() {
        items.clear();
        boolean isOpenInfrared = false;
        // Infrared switch state: AP with a PID in the new list uses nightMode == 1; other AP
        // devices use infrared > 0; non-AP devices use nightMode == 1, else infrared > 0 only for
        // PIDs in the old list. Example: non-AP, nightMode 0, infrared 35, PID not in the old list
        // gives off.
        if (deviceDetailVo.isAp()) {
            if (newDevicePidlist.contains(deviceDetailVo.getPid())) {
                isOpenInfrared = deviceDetailVo.getNightMode() == 1 ? true : false;
            } else {
                isOpenInfrared = deviceDetailVo.getInfrared() > 0 ? true : false;
            }
        } else {
            if (deviceDetailVo.getNightMode() == 1) {
                isOpenInfrared = true;
            } else {
                isOpenInfrared = deviceDetailVo.getInfrared() > 0 && oldDevicePidlist.contains(deviceDetailVo.getPid()) ? true : false;
            }
        }

        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_DEVICE_INFRARED_SWITCH, getString(R.string.str_infrared_switch), isOpenInfrared));
        items.add(SelectionTemplate.makeSeperator());
        // Indicator light shows on when powerLight is 0, the same mapping updatePowerLight writes
        // back (on gives 0, off gives 1).
        items.add(new SelectionTemplate(TAG_DEVICE_INDICATOR_LIGHT, getString(R.string.str_indicator_light), deviceDetailVo.getPowerLight() == 0));
        items.add(SelectionTemplate.makeSeperator());
        // The 24-hour switch is on when timeFormat is 0, matching updateTimeFormat.
        items.add(new SelectionTemplate(TAG_DEVICE_TIME_FORMAT, getString(R.string.str_24_hour_system), deviceDetailVo.getTimeFormat() == 0));
        items.add(SelectionTemplate.makeSeperator());
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(1, TAG_DEVICE_TIME_SYNC, getString(R.string.str_device_time_sync)));
    }

    /**
     * pos indexes items directly, separators included, so the list must not change between render
     * and click.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
            SelectionTemplate item = items.get(pos);
            switch (item.getId()) {
                case TAG_DEVICE_TIME_SYNC:
                    // Seconds since the epoch and the whole-hour zone offset are sent to the
                    // device; the dialog is dismissed in setTimeReq's callbacks.
                    DialogMaker.showProgressDialog(CameraSettingOtherActivity.this, getString(R.string.str_video_loading_tips));
                    try {
                        TimeZone timeZone = TimeZone.getDefault();
                        // Offset milliseconds are divided down to hours with integer division.
                        // Example: UTC+5:30 gives 19800000 / 1000 / 3600 = 5, so half-hour zones
                        // lose their minutes.
                        int curTimeZone = timeZone.getOffset(new Date().getTime()) / 1000 / 3600;
                        long curTime = Calendar.getInstance().getTime().getTime();
                        curTime /= 1000;
                        setTimeReq(curTime, curTimeZone);

                    } catch (NumberFormatException e) {
                    }
                    break;
            }
        }
    };

    /**
     * Toggles map by item id to the three update methods; the time-sync item has no switch and is
     * handled by the item click listener.
     */
    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate item, boolean isChecked) {
            switch (item.getId()) {
                case TAG_DEVICE_INFRARED_SWITCH:
                    updateInfrared(isChecked);
                    break;
                case TAG_DEVICE_INDICATOR_LIGHT:
                    updatePowerLight(isChecked);
                    break;
                case TAG_DEVICE_TIME_FORMAT:
                    updateTimeFormat(isChecked);
                    break;
            }
        }
    };

    /**
     * Picks the infrared level to send, stores it in deviceDetailVo and the shared param, then
     * sends it over P2P; handler code 3 may post param to the server afterwards.
     */
    private void updateInfrared(boolean isOpen) {
        // Default level, kept for AP models in either list that have no case below.
        int value = 15;

        if (newDevicePidlist.contains(deviceDetailVo.getPid()) || oldDevicePidlist.contains(deviceDetailVo.getPid())) {
            if (deviceDetailVo.isAp()) {
                // AP mode sends a fixed infrared level per model; the on/off state goes in nightMode
                switch (deviceDetailVo.getPid()) {
                    case "00002100":
                    case "00002102":
                        value = 10;
                        break;
                    case "00002101":
                        value = 35;
                        break;
                    case "00001100":
                        value = 25;
                        break;
                }

            } else {
                // Non-AP models in the lists start from the stored level. Only the listed PIDs
                // switch between a fixed level and 0. Example: "00002002" turned off gives 0,
                // while "00002100" keeps its current value.
                value = deviceDetailVo.getInfrared();
                switch (deviceDetailVo.getPid()) {
                    case "00001000":
                    case "00002001":
                        value = isOpen ? 35 : 0;
                        break;
                    case "00002000":
                    case "00002002":
                    case "00002006":
                        value = isOpen ? 10 : 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Models in neither list use 15 for on and 0 for off.
            value = isOpen ? 15 : 0;
        }
        deviceDetailVo.setInfrared(value);

        // Assigned to the field rather than a local because MyHandle case 3 reads param when the
        // P2P result arrives; it posts whatever param holds at that moment.
        param = new RequestDataBase(this);
        param.put("deviceNo", deviceDetailVo.getDeviceNo());
        param.put("infrared", value);
        param.put("nightMode", isOpen ? 1 : 0);
        param.put("p2P", true);
        // With no P2P client only the local object changes: no dialog, no request, and no server
        // post.
        if (P2PUtil.mClientP2P != null) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            SetInfraredNightReq(value, isOpen ? 1 : 0);
        }
    }

    private void updatePowerLight(boolean isOpen) {
        // Written before sending so the list and the returned result reflect the new state even if
        // the device call fails.
        deviceDetailVo.setPowerLight(isOpen ? 0 : 1);
        // A fresh empty param; MyHandle case 4 adds deviceNo, powerLight and p2P before posting
        // it.
        param = new RequestDataBase(this);
        if (P2PUtil.mClientP2P != null) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            setPowerLightReq(deviceDetailVo.getPowerLight());
        }
    }


    private void updateTimeFormat(boolean isOpen) {
        deviceDetailVo.setTimeFormat(isOpen ? 0 : 1);
        // Local param, not the shared field, so a pending infrared or light result keeps its own
        // request data.
        RequestDataBase param = new RequestDataBase(this);
        param.put("deviceNo", deviceDetailVo.getDeviceNo());
        param.put("timeFormat", deviceDetailVo.getTimeFormat());
        // AP devices get the format over P2P; non-AP devices have it saved through the HTTP
        // service instead.
        if (deviceDetailVo.isAp()) {
            if (P2PUtil.mClientP2P != null) {
                DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
                setTimeFormatReq(deviceDetailVo.getTimeFormat());
            }
        } else {
            submit("https://service.example/api/device/setting/timeFormat", param);
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.ly_sd_save:
                    // Formatting is allowed for AP devices or when the signed-in user's id equals
                    // the device's adminId; getAdminId must be non-null for non-AP devices.
                    if (deviceDetailVo.isAp() || deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        formatSdDialog();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                    }
                    break;
            }
        }
    };

    /**
     * Loading dialog shown during SD formatting; the format callback and handler code 6 dismiss
     * it.
     */
    BuildBean buildBean;
    /**
     * Request data shared between updateInfrared or updatePowerLight and the handler cases 3 and 4
     * that post it.
     */
    RequestDataBase param;

    /**
     * Same confirmation flow as formatSdDialog: a loading dialog, then a format request.
     */
    private void showConfirmDialog() {

        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildBean = DialogUIUtils.showLoading(CameraSettingOtherActivity.this, getString(R.string.str_format_sd_tips),
                                false, true, false, true);
                        buildBean.show();
                        setFormatSdCardReq();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();


    }

    /**
     * Posts param to the given URL and parses the reply as BaseVo; code 200 shows the success
     * toast, any other code shows the server's message.
     */
    private void submit(String url, RequestDataBase param) {
        Type loginTypeToken = new TypeToken<BaseVo>() {
        }.getType();

        // When DataUtil.getLoginMode is true, nothing is posted and this method does not dismiss
        // the progress dialog.
        if (DataUtil.getLoginMode(this)) {
            return;
        }

        HttpUtil.getInstance().post(url, param, loginTypeToken, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingOtherActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Used by both the system back action and the title's left button, so every exit returns the
     * modified deviceDetailVo with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void SetInfraredNightReq(int value, int tag) {
        SetInfraredNightTask setInfraredNightTask = new SetInfraredNightTask(value, tag);
        setInfraredNightTask.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Despite the task's name, SetVideoLengthTask sends the power-light value.
     */
    private void setPowerLightReq(int data) {

        SetVideoLengthTask setVideoLengthTask = new SetVideoLengthTask(data);
        setVideoLengthTask.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Runs on ThreadPoolUtil's pool. A negative return from setTime shows the failure toast.
     * Otherwise the listener shows success for any reported value i.
     */
    private void setTimeReq(long systemTime, int timeZone) {
        Runnable t = new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    // systemTime is narrowed to int seconds before being sent.
                    if (P2PUtil.mClientP2P.setTime((int) systemTime, timeZone, new SetTimeListener() {
                        @Override
                        public void setTimeResult(int i) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_device_time_sync_success);
                                }
                            });
                        }
                    }) < 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_device_time_sync_failure);
                            }
                        });
                    }
                }
            }
        };
        ThreadPoolUtil.getInstance().execute(t);
    }

    private void setTimeFormatReq(int timeFormat) {

        SetTimeFormatTask setTimeFormatTask = new SetTimeFormatTask(timeFormat);
        setTimeFormatTask.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInformation() {
        // Shows a dialog that the GetDeviceInformation callback or its error branch dismisses; it
        // is also reused after a successful format.
        DialogMaker.showProgressDialog(CameraSettingOtherActivity.this, getString(R.string.str_video_loading_tips));
        GetDeviceInformation getDeviceInformation = new GetDeviceInformation();
        getDeviceInformation.executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    /**
     * 格式化对话框
     */
    public void formatSdDialog() {
        // Confirming shows a non-cancelable loading dialog, keeps it in buildBean for later
        // dismissal, and starts the format task.
        AlertDialog.Builder ad = new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildBean = DialogUIUtils.showLoading(CameraSettingOtherActivity.this, getString(R.string.str_format_sd_tips), false, true, false, true);
                        buildBean.show();
                        setFormatSdCardReq();
                    }
                }).setNegativeButton(R.string.str_cancel, null);
        ad.show();
    }

    /**
     * 异常格式化对话框
     */
    private void cardException() {
        // Only non-AP devices whose adminId matches the signed-in user see this prompt, which
        // leads into the regular format confirmation.
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.str_tip)
                    .setMessage(getString(R.string.erroe_sd_dialog_context))
                    .setPositiveButton(R.string.str_confirm, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formatSdDialog();
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
        }

    }


    private void setFormatSdCardReq() {

        SetFormatSdCardTask setFormatSdCardTask = new SetFormatSdCardTask();
        setFormatSdCardTask.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * The task's return value is always null; the outcome comes only through FormatSdCardListener.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.formatSdCard(new FormatSdCardListener() {
                    @Override
                    public void formatSdCardResult(final int result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-negative result re-reads device info, so the SD space and
                                // status views refresh after formatting.
                                if (result >= 0) {
                                    //重新获取设备信息
                                    getDeviceInformation();
                                    ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CameraSettingOtherActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        // Called directly from the listener, so the loading dialog closes whether
                        // formatting succeeded or not.
                        DialogUIUtils.dismiss(buildBean);

                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads storage and firmware data from the device. It writes them to deviceDetailVo, posts
     * code 2 to rebuild the list and fills the SD card views on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDeviceInformation extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                int result = P2PUtil.mClientP2P.getDeviceInfo(new GetDeviceInfoListener() {
                    @Override
                    public void deviceInfo(final CameraInfo cameraInfo) {
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 2;
                        pMsg.arg1 = 0;
                        deviceDetailVo.setVersion(cameraInfo.getVersion());
                        // Stored values are the device's total and free figures multiplied by
                        // 1024, while the views below use the raw figures.
                        deviceDetailVo.setWholeSpace(cameraInfo.getTotal() * 1024);
                        deviceDetailVo.setFreeSpace(cameraInfo.getFree() * 1024);
                        pMsg.sendToTarget();
                        runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                // Raw figures are shown as megabytes, or gigabytes once they reach
                                // 1024. Example: total 30208 and free 10240 give "29.50G" total
                                // and "19.50G" used.
                                double total = cameraInfo.getTotal();
                                // Despite its name, this holds used space: total minus free.
                                double free = (total - cameraInfo.getFree());
                                double tGb = total / 1024;
                                String sTotal, sUse;
                                if (tGb >= 1) {
                                    sTotal = String.format("%.2f", tGb) + "G";
                                } else {
                                    sTotal = String.format("%.0f", total) + "M";
                                }
                                double uGb = free / 1024;
                                if (uGb >= 1) {
                                    sUse = String.format("%.2f", uGb) + "G";
                                } else {
                                    sUse = String.format("%.0f", free) + "M";
                                }

                                wTvSdToalSpace.setText(getString(R.string.total) + sTotal);
                                wTvSdUseSpace.setText(getString(R.string.used) + sUse);

                                // Used share as a whole percent; for the example above (int)
                                // (19968 / 30208 * 100) = 66. A total of 0 gives 0.0 / 0.0 = NaN,
                                // which casts to 0.
                                wPbSdMemorySpace.setProgress((int) (free / total * 100));

                                // Zero total shows the unplugged-card status; otherwise format 1
                                // is normal and any other value shows the format-error status in
                                // red.
                                if (total > 0) {
                                    int format = cameraInfo.getFormat();
                                    //存储卡格式是否正常；1：正常，其他：异常
                                    if ((1 == format)) {
                                        wTvSdSaveStatus.setText(R.string.normal);
                                    } else {
                                        wTvSdSaveStatus.setText(R.string.exception_format);
                                        wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                    }
                                } else {
                                    wTvSdSaveStatus.setText(R.string.unplugged_card);
                                    wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                }
                            }
                        });
                    }
                });
                // A negative return means the request was not accepted; the dialog is closed and a
                // hint toast shown, and no callback is expected to fill the views.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CameraSettingOtherActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    MyHandle myHandle = new MyHandle();

    /**
     * Turns P2P results into UI work on the main thread. Code 6 carries an SD format result; codes
     * 1 and 2 carry reads and rebuild the list. Codes 3 and 4 carry set results. Any other code,
     * including 5 from SetTimeFormatTask, is ignored.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the format loading dialog and reports arg1 the same way the format task's
                // own callback does, re-reading device info when it is non-negative.
                case 6:
                    DialogUIUtils.dismiss(buildBean);
                    if (msg.arg1 >= 0) {
                        getDeviceInformation();
                        ToastUtil.showToast(CameraSettingOtherActivity.this, getString(R.string.str_format_sd_success));
                    } else {
                        ToastUtil.showToast(CameraSettingOtherActivity.this, getString(R.string.str_format_sd_failure));
                    }

                    break;

                // The callbacks have already written the read values into deviceDetailVo, so
                // rebuilding the list from it is enough; arg1 and arg2 are not read here.
                case 1:
                case 2:
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                    break;
                // On success for a non-AP device, the param filled by updateInfrared is posted to
                // the server, and submit's callbacks dismiss the dialog. AP devices and failed
                // results just close it.
                case 3:       //红外夜视
                    if (msg.arg1 >= 0 && !deviceDetailVo.isAp()) {
                        submit("https://service.example/api/device/setting/video/infrared", param);
                    } else {
                        DialogMaker.dismissProgressDialog();
                    }
                    break;
                case 4:
                    // Completes the empty param from updatePowerLight with the already updated
                    // powerLight before posting it.
                    if (msg.arg1 >= 0 && !deviceDetailVo.isAp()) {
                        param.put("deviceNo", deviceDetailVo.getDeviceNo());
                        param.put("powerLight", deviceDetailVo.getPowerLight());
                        param.put("p2P", true);
                        submit("https://service.example/api/device/setting/powerLight", param);
                    } else {
                        DialogMaker.dismissProgressDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads infrared level and night mode into deviceDetailVo, then posts code 1; the night start
     * and end hours are not kept.
     */
    private class GetInfraredNightTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getInfraredNight(new GetInfraredNightListener() {
                    @Override
                    public void getInfraredNight(int infrared, int nightMod, int nightStartHour, int nightEndHour) {
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 1;
                        pMsg.arg1 = infrared;
                        pMsg.arg2 = nightMod;
                        deviceDetailVo.setInfrared(infrared);
                        deviceDetailVo.setNightMode(nightMod);
                        pMsg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }


    /**
     * Sends the chosen level and night mode with start and end hours fixed at 0; the result goes
     * to handler code 3.
     */
    private class SetInfraredNightTask extends AsyncTask<Void, Integer, Boolean> {
        int infrared;
        int nightMod;

        public SetInfraredNightTask(int infrared, int nightMod) {
            this.infrared = infrared;
            this.nightMod = nightMod;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.setinfrarednight(infrared, nightMod, 0, 0, new SetInfraredNightListener() {
                    @Override
                    public void setInfraredNight(int result) {
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 3;
                        pMsg.arg1 = result;
                        pMsg.sendToTarget();
                        Log.e("ttt", "设置红外夜视结果" + result);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads the indicator light status into deviceDetailVo, then posts code 2 so the switch
     * refreshes.
     */
    private class GetPowerLightTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getPowerLight(new GetPowerLightListener() {
                    @Override
                    public void getPowerLight(int powerLightStatus) {
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 2;
                        pMsg.arg1 = powerLightStatus;
                        deviceDetailVo.setPowerLight(powerLightStatus);
                        pMsg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Sends the power-light value and forwards the result as code 4; the progress dialog is
     * dismissed in the listener before the message is handled.
     */
    private class SetVideoLengthTask extends AsyncTask<Void, Integer, Boolean> {

        int powerLight;

        public SetVideoLengthTask(int powerLight) {
            this.powerLight = powerLight;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                // The value is narrowed to a byte; updatePowerLight only produces 0 or 1.
                P2PUtil.mClientP2P.setPowerLight((byte) powerLight, new SetPowerLightListener() {
                    @Override
                    public void setPowerLight(int result) {
                        DialogMaker.dismissProgressDialog();
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 4;
                        pMsg.arg1 = result;
                        pMsg.sendToTarget();
                        Log.e("ttt", "设置电源灯结果" + result);
                    }
                });
            }
            return null;
        }
    }


    /**
     * Reads the time format into deviceDetailVo, then posts code 2 to refresh the 24-hour switch.
     */
    private class GetTimeFormatTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getTimeFormat(new GetTimeFormatListener() {
                    @Override
                    public void getTimeFormatResult(final int timeFormat) {
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 2;
                        pMsg.arg1 = timeFormat;
                        deviceDetailVo.setTimeFormat(timeFormat);
                        pMsg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Sends the time format over P2P for AP devices and posts the result as code 5, which MyHandle
     * does not act on.
     */
    private class SetTimeFormatTask extends AsyncTask<Void, Integer, Boolean> {

        int timeFormat;

        public SetTimeFormatTask(int timeFormat) {
            this.timeFormat = timeFormat;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.setTimeFormat(timeFormat, new SetTimeFormatListener() {
                    @Override
                    public void setTimeFormat(int result) {
                        // The progress dialog is closed here, since no handler case finishes this
                        // request.
                        DialogMaker.dismissProgressDialog();
                        Message pMsg = myHandle.obtainMessage();
                        pMsg.what = 5;
                        pMsg.arg1 = result;
                        pMsg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }
}
