/*
 * Lets the user pick one of four recording modes for a camera (avMode 0, 1, 2, or 9 for timed
 * recording with a start and end time) and saves the choice. The caller passes a DeviceDetailVo,
 * and the screen edits that object in place: changeModel sets the mode and the time pickers set
 * the times. Saving validates the time range, then submit builds the request params and runs the
 * P2P setVideoMode call on a background thread. The P2P result comes back through MyHandle on the
 * main thread. On success, non-AP devices also post the params to the server, while AP devices
 * return the edited object to the caller straight away.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.BorderRelativeLayout;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.TimePickerDialog;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.date.Type;
import com.talleto.iot.camera.view.CustomTimerPickerDialog.listener.OnDateSetListener;
import com.talleto.p2p.listener.SetVideoModeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 录制方式
 */
public class CameraSettingVideoModeActivity extends BaseActivity {
    private static final String TAG = CameraSettingVideoModeActivity.class.getSimpleName();
    /**
     * Read from the launching intent, changed by changeModel, the time pickers and
     * onActivityResult, and handed back to the caller under "EXTRA_DATA" on success.
     */
    private DeviceDetailVo deviceDetailVo;
    private LinearLayout lyTime;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private BorderRelativeLayout brEndtime;
    private BorderRelativeLayout brStartTime;
    /**
     * Firmware version packed into one number by initData, compared against 10101030 to choose the
     * alarm hint text and whether mode 3 needs extra checks.
     */
    private long mVersion;

    /**
     * The four mode rows; changeModel marks only the row whose id matches as selected.
     */
    private int[] modelIds = new int[]{R.id.rly_model1, R.id.rly_model2, R.id.rly_model3, R.id.rly_model4};

    /**
     * Date-only prefix so that a device time "HH:mm:ss" appended to it forms a full string that sf
     * can parse, e.g. "08:30:00" becomes "2015-01-01 08:30:00"; set to "" when the device has no
     * time.
     */
    private String startTime = "2015-01-01 ";
    private String endtime = "2015-01-01 ";
    /**
     * avMode value meaning timed recording; only this mode shows the time rows and sends start and
     * end times.
     */
    private int timedVideo = 9;
    private TextView wTvAlarmRemindContext;

    /**
     * The Context must be an Activity, because it is cast to Activity to start for a result; the
     * result arrives with the edited DeviceDetailVo under "EXTRA_DATA".
     */
    public static void startActivityForResult(Context activity, DeviceDetailVo vo, int requestCode) {
        Intent intent = new Intent(activity, CameraSettingVideoModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("EXTRA_DATA", vo);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_mode);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    @Override
    public void initView() {
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText(R.string.str_record_mode);
        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);
        lyTime = findView(R.id.ly_time);
        // Hidden until the timed mode is selected in changeModel.
        lyTime.setVisibility(View.GONE);
        wTvAlarmRemindContext = (TextView) findViewById(R.id.tv_alarm_remind_context);
        tvStartTime = findView(R.id.tv_startTime);
        tvEndTime = findView(R.id.tv_endTime);
        brStartTime = findView(R.id.rly_starttime);
        brStartTime.setOnClickListener(onClickListener);
        brEndtime = findView(R.id.rly_endtime);
        brEndtime.setOnClickListener(onClickListener);

        BorderRelativeLayout rl1 = findView(R.id.rly_model1);
        BorderRelativeLayout rl2 = findView(R.id.rly_model2);
        BorderRelativeLayout rl3 = findView(R.id.rly_model3);
        BorderRelativeLayout rl4 = findView(R.id.rly_model4);

        rl1.setOnClickListener(onClickListener);
        rl2.setOnClickListener(onClickListener);
        rl3.setOnClickListener(onClickListener);
        rl4.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Reads the device, derives mVersion, preselects the current mode and fills in the time
        // labels and the sTime/eTime dates used by the save check.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if(deviceDetailVo.getVersion() != null)
        {
            String[] version = deviceDetailVo.getVersion().split("\\.");
            //去掉版本号的.之后得到十进制数字，解析数字
            long v1= version[3].length()<2? Long.parseLong(version[3])*10:Long.parseLong(version[3]);
            long v2= version[2].length()<2? Long.parseLong(version[2])*1000:Long.parseLong(version[2])*100;
            long v3= version[1].length()<2? Long.parseLong(version[1])*100000:Long.parseLong(version[1])*10000;
            long v4= version[0].length()<2? Long.parseLong(version[0])*10000000:Long.parseLong(version[0])*1000000;
            mVersion = v1+v2+v3+v4;
        }
        if (deviceDetailVo != null) {
            // An avMode other than 0, 1, 2 or 9 leaves every row unselected.
            if (deviceDetailVo.getAvMode() == 0) {
                changeModel(R.id.rly_model1);
            } else if (deviceDetailVo.getAvMode() == 1) {
                changeModel(R.id.rly_model2);
            } else if (deviceDetailVo.getAvMode() == 2) {
                changeModel(R.id.rly_model3);
            } else if (deviceDetailVo.getAvMode() == timedVideo) {
                changeModel(R.id.rly_model4);
            }
            startTime = StringUtil.isEmpty(deviceDetailVo.getStartTime()) ? "" : startTime + deviceDetailVo.getStartTime();
            endtime = StringUtil.isEmpty(deviceDetailVo.getEndTime()) ? "" : endtime + deviceDetailVo.getEndTime();
            if (!StringUtil.isEmpty(deviceDetailVo.getStartTime())) {
                // Shows only "HH:mm" from the stored "HH:mm:ss".
                tvStartTime.setText(deviceDetailVo.getStartTime().substring(0, 5));
                // A parse failure is ignored and sTime stays null, which makes the save button
                // skip the range check.
                try {
                    sTime = sf.parse(startTime);
                } catch (ParseException e) {

                }
            }
            if (!StringUtil.isEmpty(deviceDetailVo.getEndTime())) {
                tvEndTime.setText(deviceDetailVo.getEndTime().substring(0, 5));
                try {
                    eTime = sf.parse(endtime);
                } catch (ParseException e) {

                }
            }
        }
        if( mVersion >= 10101030){
            wTvAlarmRemindContext.setText(getString(R.string.str_record_mode_alarm_context));
        }
        else {
            wTvAlarmRemindContext.setText(getString(R.string.str_record_mode_alarm_context_1));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Maps a row id to its avMode, shows the time rows only for the timed mode, and updates which
     * row appears selected; an unknown id changes the selection display but not the mode.
     */
    private void changeModel(int id) {
        if (id == R.id.rly_model1) {
            deviceDetailVo.setAvMode(0);
            lyTime.setVisibility(View.GONE);
        } else if (id == R.id.rly_model2) {
            deviceDetailVo.setAvMode(1);
            lyTime.setVisibility(View.GONE);
        } else if (id == R.id.rly_model3) {
            deviceDetailVo.setAvMode(2);
            lyTime.setVisibility(View.GONE);
        } else if (id == R.id.rly_model4) {
            deviceDetailVo.setAvMode(timedVideo);
            lyTime.setVisibility(View.VISIBLE);
        }
        for (int modeId : modelIds) {
            findView(modeId).setSelected(id == modeId);
        }
    }

    /**
     * 提交
     */
    private void submit() throws ParseException {
        // Local UTC offset in seconds at the current moment, e.g. 28800 for UTC+8. Integer
        // division makes timeZone whole hours, so +5:30 (19800 s) sends 5.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        int timeZone = timeOffset / 3600;

        // Kept in a field because MyHandle adds "p2P" to it and posts it after the P2P call
        // succeeds.
        param = new RequestDataBase(this);
        param.put("deviceNo", deviceDetailVo.getDeviceNo());
        param.put("avMode", deviceDetailVo.getAvMode());
        if (deviceDetailVo.getAvMode() == timedVideo) {
            param.put("startTime", deviceDetailVo.getStartTime());
            param.put("endTime", deviceDetailVo.getEndTime());
            param.put("timeZone", timeZone);
        }
        // When no P2P client exists, params are built but no request is sent and no dialog is
        // shown.
        if (P2PUtil.mClientP2P != null) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            if (deviceDetailVo.getAvMode() == timedVideo) {
                // Joins today's date with the stored "HH:mm:ss", parses it as local time and adds
                // the offset, giving seconds as if the wall-clock time were UTC. At UTC+8, 08:00
                // local becomes epoch seconds for 00:00 UTC, plus 28800, which reads as 08:00 UTC.
                // A time not in "HH:mm:ss" form throws ParseException after the progress dialog is
                // already shown.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String startTimeStr = simpleDateFormat.format(new Date()) + " " + deviceDetailVo.getStartTime();
                String endTimeStr = simpleDateFormat.format(new Date()) + " " + deviceDetailVo.getEndTime();
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sta = (int) (simpleDateFormat1.parse(startTimeStr).getTime() / 1000)+timeOffset;
                end = (int) (simpleDateFormat1.parse(endTimeStr).getTime() / 1000)+timeOffset;
            }
            SetVideModeReq(deviceDetailVo.getAvMode());
        }

    }

    /**
     * Built by submit(); read again by MyHandle on the main thread.
     */
    RequestDataBase param;

    /**
     * Server save used after a successful P2P set on non-AP devices; on code 200 it returns the
     * edited device with RESULT_OK and closes, otherwise it shows the server message.
     */
    private void submit(RequestDataBase param) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        java.lang.reflect.Type type = new TypeToken<BaseVo>() {
        }.getType();
        // Nothing is posted when DataUtil.getLoginMode returns true.
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/device/camera/setting/video/model", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) obj;
                if (200 == vo.getCode()) {
                    DialogMaker.dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    CameraSettingVideoModeActivity.this.setResult(RESULT_OK, intent);
                    ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_modify_success);
                    finish();
                } else {
                    ToastUtil.showToast(CameraSettingVideoModeActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_submit_failure);
            }
        });
    }


    /**
     * Runs the P2P call on the shared pool so the main thread is not blocked while the device
     * answers.
     */
    private void SetVideModeReq(int video_mode) {
        SetVideoModeTask task = new SetVideoModeTask(video_mode);
        task.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Static, so every instance of this screen shares one cached thread pool.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Sends the mode and the sta/end seconds over P2P; the answer arrives through the listener
     * rather than the task's return value, which is always null.
     */
    private class SetVideoModeTask extends AsyncTask<Void, Integer, Boolean> {

        public SetVideoModeTask(int video_mode) {
            super();
            this.avMode = video_mode;
        }

        int avMode;

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // For non-timed modes sta and end keep whatever earlier submit left in them, zero
                // on the first save.
                Log.e(TAG, "sta:" + sta + " end:" + end);
                P2PUtil.mClientP2P.setVideoMode(avMode, sta, end, new SetVideoModeListener() {

                    @Override
                    public void setVideoModeResult(int result) {
                        // Posts the device result as arg1 with what 1 to myHandle, so the UI work
                        // runs on the main thread.
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = result;
                        msg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Start and end in the shifted seconds computed by submit; timeOffset is the local offset in
     * seconds.
     */
    private int sta;
    private int end;
    private int timeOffset;

    /**
     * Handles the P2P result: -1 means no SD card, other negative values mean the SD card is full,
     * and zero or more counts as success.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                if (msg.arg1 < 0) {
                    if (msg.arg1 == -1) {
                        ToastUtil.showToast(CameraSettingVideoModeActivity.this, getString(R.string.str_not_sd));
                    } else {
                        ToastUtil.showToast(CameraSettingVideoModeActivity.this, getString(R.string.sd_full));
                    }
                } else {

                    // Marks the request as already applied over P2P before it is posted to the
                    // server.
                    param.put("p2P", true);
                    // Non-AP devices are also saved through the server; AP devices return the
                    // result directly.
                    if (!deviceDetailVo.isAp()) {
                        submit(param);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", deviceDetailVo);
                        CameraSettingVideoModeActivity.this.setResult(RESULT_OK, intent);
                        ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_modify_success);
                        finish();
                    }
                }
                // Dismissed for every result. On the non-AP path, the dialog that submit(param)
                // showed is closed here right away.
                DialogMaker.dismissProgressDialog();
            }
        }

    }

    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler is tied to the main looper.
     */
    MyHandle myHandle = new MyHandle();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used when opening ModifyMotionDetectionActivity from the mode 3
        // prompt; the returned device replaces the current one, but no mode is selected here.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 0 is passed to the picker when no time is stored yet.
            long currentTime = 0;
            switch (v.getId()) {
                case R.id.tv_left:
                    CameraSettingVideoModeActivity.this.onBackPressed();
                    break;
                case R.id.tv_right:
                    // The range check runs only in the timed mode and only when both dates exist;
                    // otherwise saving goes ahead unchecked.
                    if (deviceDetailVo.getAvMode() == timedVideo) {

                        if (sTime != null && eTime != null) {
                            // Whole minutes from start to end, e.g. 08:00 to 08:03 gives 3 and is
                            // rejected as shorter than 5. Both dates share one day, so an end
                            // before the start gives a negative value.
                            long datePoor = (eTime.getTime() - sTime.getTime()) / 1000 / 60;//分钟

                            if (datePoor < 0) {
                                ToastUtil.showToast(CameraSettingVideoModeActivity.this, getString(R.string.str_starttime_must_before_endtime));
                                return;
                            } else if (datePoor >= 0 && datePoor < 5) {
                                ToastUtil.showToast(CameraSettingVideoModeActivity.this, getString(R.string.vido_length_less_5m));
                                return;
                            }
                        }
                    }
                    // A ParseException from building sta/end lands here, and the dialog submit
                    // opened is closed.
                    try {
                        submit();
                    } catch (ParseException e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                case R.id.rly_model4:
                    changeModel(v.getId());
                    break;
                case R.id.rly_model3: {
                    // Newer firmware selects mode 3 directly. Older firmware refuses it on AP
                    // devices and, when sensitivity is 0, first offers to open the motion
                    // detection settings.
                    if (mVersion >= 10101030) {
                        changeModel(v.getId());
                        break;
                    }
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_device_ap_tips);
                        return;
                    }
                    if (deviceDetailVo.getSensitivity() == 0) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opened with request code 10 so onActivityResult can pick up the
                                // changed device.
                                ModifyMotionDetectionActivity.startActivityForResult(CameraSettingVideoModeActivity.this, deviceDetailVo, 10);
                            }
                        };
                        new AlertDialog.Builder(CameraSettingVideoModeActivity.this)
                                .setTitle(com.talleto.iot.camera.R.string.dialog_title_prompt)
                                .setMessage(R.string.dialog_alarm_radio_context)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_btn_right_switch, listener)
                                .setNegativeButton(com.talleto.iot.camera.R.string.dialog_btn_left_switch, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //放弃处理;
                                    }
                                })
                                .show();
                    } else {
                        changeModel(v.getId());
                    }
                    break;
                }
                case R.id.rly_starttime: {
                    try {
                        // Starts the wheel at the stored start time, parsed from its full
                        // "2015-01-01 HH:mm:ss" form.
                        currentTime = StringUtil.isEmpty(startTime) ? currentTime : sf.parse(startTime).getTime();
                        TimePickerDialog.Builder builder = new TimePickerDialog.Builder()
                                .setType(Type.HOURS_MINS)
                                .setThemeColor(getResources().getColor(R.color.color_1e75db))
                                .setTitleStringId(getResources().getString(R.string.str_video_task_start_time))
                                .setCancelStringId(getResources().getString(R.string.str_cancel))
                                .setSureStringId(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setWheelItemTextSize(18)
                                .setCurrentMillseconds(currentTime)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        // Keeps three forms of the choice in step: sTime for the
                                        // range check, startTime for reopening the picker, and the
                                        // device's "HH:mm:ss" for sending.
                                        sTime = new Date(millseconds);
                                        startTime = sf.format(sTime);
                                        deviceDetailVo.setStartTime(new SimpleDateFormat("HH:mm:ss").format(sTime));
                                        tvStartTime.setText(deviceDetailVo.getStartTime().substring(0, 5));
                                    }
                                });
                        builder.build().show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.rly_endtime: {
                    try {
                        // Same flow as the start picker, writing eTime, endtime and the device end
                        // time.
                        currentTime = StringUtil.isEmpty(endtime) ? currentTime : sf.parse(endtime).getTime();
                        TimePickerDialog.Builder builder = new TimePickerDialog.Builder()
                                .setType(Type.HOURS_MINS)
                                .setThemeColor(getResources().getColor(R.color.color_1e75db))
                                .setTitleStringId(getResources().getString(R.string.str_video_task_start_time))
                                .setCancelStringId(getResources().getString(R.string.str_cancel))
                                .setSureStringId(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setCurrentMillseconds(currentTime)
                                .setWheelItemTextSize(18)
                                .setCallBack(new OnDateSetListener() {
                                    @Override
                                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                        eTime = new Date(millseconds);
                                        endtime = sf.format(new Date(millseconds));
                                        deviceDetailVo.setEndTime(new SimpleDateFormat("HH:mm:ss").format(eTime));
                                        tvEndTime.setText(deviceDetailVo.getEndTime().substring(0, 5));
                                    }
                                });
                        builder.build().show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Null until initData parses a stored time or a picker sets one; eTime follows the same rule.
     */
    Date sTime;
    /**
     * Format for the startTime/endtime strings, which always carry a full date and time.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date eTime;


}
