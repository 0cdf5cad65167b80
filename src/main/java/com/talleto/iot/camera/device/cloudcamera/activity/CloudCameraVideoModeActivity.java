/*
 * Lets the user pick the camera's recording mode (off, full time, alarm, or timed with a daily
 * start and end time) and saves the choice in two stages. Tapping a mode row updates the in-memory
 * DeviceDetailVo and the check icons. Save converts the chosen times to seconds and runs
 * SetVideoModeTask on a background pool, which sends the mode to the device over P2P. The device's
 * answer comes back through MyHandle on the main thread, which then calls submit to report the
 * setting to the server. On success videoModeSaved returns the updated object to the caller with
 * result code 5.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.SetVideoModeListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频模式界面
 */

public class CloudCameraVideoModeActivity extends BaseActivity {

    private ImageView wIvClose, wIvAllTimeVideo, wIvAlarmVideo, wIvTimingVideo;
    private LinearLayout wLyTimingVideo;
    private TextView wTvStartTime, wTvEndTime;
    /**
     * Exactly one of these flags is true at a time, mirroring which check icon is visible; the row
     * handlers test them so that tapping the row that is already selected does nothing.
     */
    private boolean isCheckclose = true, isCheckallTimeVideo = false, isCheckAlarmVideo = false, isCheckTimingVideo = false;
    /**
     * Times are kept as "HH:mm:ss" text; values from the device are used as given, and values
     * chosen in the picker always end in ":00".
     */
    private String mStartTime, mEndTime;
    private DeviceDetailVo deviceDetailVo;
    /**
     * The two formatted values are the seconds sent to the device. timeOffset is the local zone's
     * offset from UTC in seconds, for example 28800 for UTC+8.
     */
    private int mFormatterStartTime, mFormatterEndTime,timeOffset;
    private BaseP2PTool p2PTool;//P2P通讯工具类
    /**
     * Whole hours only, because the integer division truncates: an offset of 19800 seconds
     * (UTC+5:30) gives 5.
     */
    private int localTimeZone;
    /**
     * The handler is built while the activity is constructed on the main thread, so device replies
     * posted from the P2P callback are handled on that thread.
     */
    MyHandle myHandle = new MyHandle();
    /**
     * Static, so this cached pool is shared by every instance of the screen.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Turns the device's asynchronous reply (what 1, result in arg1) into either the server submit
     * or an error toast.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A non-negative result moves on to submit and returns early, so the progress
                // dialog stays up until the server reply or videoModeSaved dismisses it.
                if (msg.arg1 >= 0) {
                    //参数设置成功
                    submit();
                    return;
                } else if (msg.arg1 == -1) {
                    //未插入SD卡
                    ToastUtil.showToast(CloudCameraVideoModeActivity.this, getString(R.string.str_not_sd));
                } else {
                    //SD卡已满
                    ToastUtil.showToast(CloudCameraVideoModeActivity.this, getString(R.string.sd_full));
                }
                // Reached only for negative results, which end the save here.
                DialogMaker.dismissProgressDialog();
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
                    // Both times are converted for every mode, not only the timed one, because
                    // SetVideoModeTask always sends both values to the device.
                    timeToFormatter(mStartTime,mEndTime);

                    //定时录像 判断开始时间和结束时间
                    if (deviceDetailVo.getAvMode() == 9) {
                        if(mFormatterEndTime<=mFormatterStartTime){
                            ToastUtil.showToast(CloudCameraVideoModeActivity.this, R.string.time_comparison);
                            return;
                        }
                    }

                    // The dialog stays up across the background task and is dismissed by whichever
                    // later step ends the flow.
                    DialogMaker.showProgressDialog(CloudCameraVideoModeActivity.this, getString(R.string.str_submitting));
                    setVideModeReq(deviceDetailVo.getAvMode());
                    break;
                case R.id.rl_close://关闭视频

                    // Choosing a row only changes deviceDetailVo and the icons; nothing reaches
                    // the device until Save is tapped.
                    if (!isCheckclose) {
                        deviceDetailVo.setAvMode(0);
                        isCheckclose = true;
                        isCheckallTimeVideo = false;
                        isCheckAlarmVideo = false;
                        isCheckTimingVideo = false;
                        wIvClose.setVisibility(View.VISIBLE);
                        wIvAllTimeVideo.setVisibility(View.GONE);
                        wIvAlarmVideo.setVisibility(View.GONE);
                        wIvTimingVideo.setVisibility(View.GONE);
                        wLyTimingVideo.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_all_time_video: //全时视频

                    if (!isCheckallTimeVideo) {
                        deviceDetailVo.setAvMode(1);
                        isCheckclose = false;
                        isCheckallTimeVideo = true;
                        isCheckAlarmVideo = false;
                        isCheckTimingVideo = false;
                        wIvClose.setVisibility(View.GONE);
                        wIvAllTimeVideo.setVisibility(View.VISIBLE);
                        wIvAlarmVideo.setVisibility(View.GONE);
                        wIvTimingVideo.setVisibility(View.GONE);
                        wLyTimingVideo.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_alarm_video://报警视频
                    if (!isCheckAlarmVideo) {
                        deviceDetailVo.setAvMode(2);
                        isCheckclose = false;
                        isCheckallTimeVideo = false;
                        isCheckAlarmVideo = true;
                        isCheckTimingVideo = false;
                        wIvClose.setVisibility(View.GONE);
                        wIvAllTimeVideo.setVisibility(View.GONE);
                        wIvAlarmVideo.setVisibility(View.VISIBLE);
                        wIvTimingVideo.setVisibility(View.GONE);
                        wLyTimingVideo.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_timing_video://定时视频
                    if (!isCheckTimingVideo) {
                        // Mode 9 is the only mode that shows the start and end time rows.
                        deviceDetailVo.setAvMode(9);
                        isCheckclose = false;
                        isCheckallTimeVideo = false;
                        isCheckAlarmVideo = false;
                        isCheckTimingVideo = true;
                        wIvClose.setVisibility(View.GONE);
                        wIvAllTimeVideo.setVisibility(View.GONE);
                        wIvAlarmVideo.setVisibility(View.GONE);
                        wIvTimingVideo.setVisibility(View.VISIBLE);
                        wLyTimingVideo.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ly_start_time:
                    // The first argument names which field the picked time goes into; the second
                    // is the current value, used to preset the picker.
                    selectTime("startTime", mStartTime);
                    break;
                case R.id.ly_end_time:
                    selectTime("endTime", mEndTime);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_video_mode);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_record_mode);
        TextView wTvRight = (TextView) findView(R.id.tv_right);
        wTvRight.setVisibility(View.VISIBLE);
        wTvRight.setText(R.string.str_save);
        wTvRight.setOnClickListener(onClickListener);

        RelativeLayout wRlClose = (RelativeLayout) findViewById(R.id.rl_close);
        RelativeLayout wRlAllTimeVideo = (RelativeLayout) findViewById(R.id.rl_all_time_video);
        RelativeLayout wRlAlarmVideo = (RelativeLayout) findViewById(R.id.rl_alarm_video);
        RelativeLayout wRlTimingVideo = (RelativeLayout) findViewById(R.id.rl_timing_video);
        wIvClose = (ImageView) findViewById(R.id.iv_close);
        wIvAllTimeVideo = (ImageView) findViewById(R.id.iv_all_time_video);
        wIvAlarmVideo = (ImageView) findViewById(R.id.iv_alarm_video);
        wIvTimingVideo = (ImageView) findViewById(R.id.iv_timing_video);
        wLyTimingVideo = (LinearLayout) findViewById(R.id.ly_timing_video);
        wTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        wTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        LinearLayout wLyStartTime = (LinearLayout) findViewById(R.id.ly_start_time);
        LinearLayout wLyEndTime = (LinearLayout) findViewById(R.id.ly_end_time);

        wRlClose.setOnClickListener(onClickListener);
        wRlAllTimeVideo.setOnClickListener(onClickListener);
        wRlAlarmVideo.setOnClickListener(onClickListener);
        wRlTimingVideo.setOnClickListener(onClickListener);
        wLyStartTime.setOnClickListener(onClickListener);
        wLyEndTime.setOnClickListener(onClickListener);


        initData();
    }

    @Override
    public void initData() {
        // May be null; SetVideoModeTask checks for that and shows an error instead of sending.
        p2PTool = P2PUtil.mClientP2P;
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // The offset is taken at the current instant, so it includes daylight saving time if it
        // applies now.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        localTimeZone = timeOffset / 3600;
        mStartTime = deviceDetailVo.getStartTime();
        mEndTime = deviceDetailVo.getEndTime();
        // Assumes the "HH:mm:ss" form and drops the last three characters, so "08:30:00" is shown
        // as "08:30".
        wTvStartTime.setText(mStartTime.substring(0, mStartTime.length() - 3));
        wTvEndTime.setText(mEndTime.substring(0, mEndTime.length() - 3));

        // For a mode outside these four, the flags keep their initial values (off selected) and
        // the icons keep their layout defaults.
        switch (deviceDetailVo.getAvMode()) {//录制模式 0-关闭；1-全时；2-报警；9-定时
            case 0://关闭录制
                isCheckclose = true;
                isCheckallTimeVideo = false;
                isCheckAlarmVideo = false;
                isCheckTimingVideo = false;
                wIvClose.setVisibility(View.VISIBLE);
                wIvAllTimeVideo.setVisibility(View.GONE);
                wIvAlarmVideo.setVisibility(View.GONE);
                wIvTimingVideo.setVisibility(View.GONE);
                wLyTimingVideo.setVisibility(View.GONE);
                break;
            case 1://全时录制
                isCheckclose = false;
                isCheckallTimeVideo = true;
                isCheckAlarmVideo = false;
                isCheckTimingVideo = false;
                wIvClose.setVisibility(View.GONE);
                wIvAllTimeVideo.setVisibility(View.VISIBLE);
                wIvAlarmVideo.setVisibility(View.GONE);
                wIvTimingVideo.setVisibility(View.GONE);
                wLyTimingVideo.setVisibility(View.GONE);
                break;
            case 2://报警录制
                isCheckclose = false;
                isCheckallTimeVideo = false;
                isCheckAlarmVideo = true;
                isCheckTimingVideo = false;
                wIvClose.setVisibility(View.GONE);
                wIvAllTimeVideo.setVisibility(View.GONE);
                wIvAlarmVideo.setVisibility(View.VISIBLE);
                wIvTimingVideo.setVisibility(View.GONE);
                wLyTimingVideo.setVisibility(View.GONE);
                break;
            case 9://定时录制
                isCheckclose = false;
                isCheckallTimeVideo = false;
                isCheckAlarmVideo = false;
                isCheckTimingVideo = true;
                wIvClose.setVisibility(View.GONE);
                wIvAllTimeVideo.setVisibility(View.GONE);
                wIvAlarmVideo.setVisibility(View.GONE);
                wIvTimingVideo.setVisibility(View.VISIBLE);
                wLyTimingVideo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * The context must be an Activity because of the cast. The result comes back with code 5 when
     * videoModeSaved finishes.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo mDeviceDetailVo, int reqCodex) {
        Intent intent = new Intent(context, CloudCameraVideoModeActivity.class);
        intent.putExtra("EXTRA_DATA", mDeviceDetailVo);
        ((Activity) context).startActivityForResult(intent, reqCodex);
    }


    public void selectTime(final String startTime, String starttTime) {

        Log.d("time--------->", starttTime);

        // Fixed positions 0–2 and 3–5 require the value to start with two-digit "HH:mm".
        int hour = Integer.parseInt(starttTime.substring(0, 2));
        int minute = Integer.parseInt(starttTime.substring(3, 5));
        new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time;
                // Each part is zero-padded to two digits, for example hour 7 and minute 5 give
                // "07:05".
                if (hourOfDay < 10) {
                    if (minute < 10) {
                        time = "0" + hourOfDay + ":0" + minute;
                    } else {
                        time = "0" + hourOfDay + ":" + minute;
                    }
                } else {
                    if (minute < 10)
                        time = hourOfDay + ":0" + minute;
                    else
                        time = hourOfDay + ":" + minute;
                }
                if ("startTime".equals(startTime)) {
                    wTvStartTime.setText(time);
                    // Seconds are appended so that the stored value matches the "HH:mm:ss" form of
                    // the device's values.
                    mStartTime = time + ":00";
                } else if ("endTime".equals(startTime)) {
                    wTvEndTime.setText(time);
                    mEndTime = time + ":00";
                }
            }
        }, hour, minute, true).show();
    }

    /**
     * 发送设置摄像机模式给设备
     */
    private void setVideModeReq(int mAvMode) {
        // Runs on the shared pool rather than the main thread, because setVideoMode is a P2P call.
        SetVideoModeTask setSoundTask = new SetVideoModeTask(mAvMode);
        setSoundTask.executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    /**
     * 发送数据给服务器
     */
    private void submit() {
        RequestDataBase requestData = new RequestDataBase(this);
        requestData.put("p2P", true);
        requestData.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestData.put("avMode", deviceDetailVo.getAvMode());

        // Start time, end time and time zone are sent only for timed mode; the other modes send
        // just the device number and mode.
        if (deviceDetailVo.getAvMode() == 9) {
            requestData.put("startTime", mStartTime);
            requestData.put("endTime", mEndTime);
            requestData.put("timeZone", localTimeZone);
        }

        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When getLoginMode returns true the server call is skipped and the save is treated as
        // complete after the device accepted it.
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://cloud.example/api/device/camera/setting/video/model", requestData, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object model) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo mBaseVo = (BaseVo) model;
                    // Only code 200 finishes the screen; any other code shows the server's message
                    // and leaves the screen open so the user can retry.
                    if (200 == mBaseVo.getCode()) {
                        videoModeSaved();
                    } else {
                        ToastUtil.showToast(CloudCameraVideoModeActivity.this, mBaseVo.getMessage());

                    }
                }

                @Override
                public void onError(String url, Exception error) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraVideoModeActivity.this, R.string.str_submit_failure);
                }
            });
        } else {
            videoModeSaved();
        }
    }

    /** The recording times stand: the device's copy takes them and goes back to the caller. */
    private void videoModeSaved() {
        // The times are written back whatever the mode, so the returned object always holds the
        // last values from this screen.
        deviceDetailVo.setStartTime(mStartTime);
        deviceDetailVo.setEndTime(mEndTime);
        DialogMaker.dismissProgressDialog();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        // Result code 5 is what CloudCameraVideoSettingActivity matches, together with request
        // code 14, to refresh its mode label.
        setResult(5, intent);
        ToastUtil.showToast(CloudCameraVideoModeActivity.this, R.string.str_modify_success);
        finish();
    }

    /**
     * Turns two "HH:mm:ss" times of today into second counts that read the local wall-clock time
     * as if it were UTC, and stores them in the formatted fields.
     */
    public void timeToFormatter(String time1,String time2){
        //获取当前系统时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String time = simpleDateFormat.format(new Date());

        // For example, "08:30:00" becomes "<today> 08:30:00:00"; DateFormat.parse reads from the
        // start and stops after the seconds field, so the extra ":00" is not read.
        String tempStartTime = time + " " + time1+":00";
        String tempEndTime = time + " " + time2+":00";

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date startDate = simpleDateFormat1.parse(tempStartTime);
            Date endDate = simpleDateFormat1.parse(tempEndTime);
            // With UTC+8 and a start of 08:00 local, getTime gives 00:00 UTC of today; adding
            // 28800 seconds gives the seconds for 08:00 UTC. The result is cast to int.
            mFormatterStartTime = (int)(startDate.getTime() / 1000)+timeOffset;
            mFormatterEndTime = (int)(endDate.getTime() / 1000)+timeOffset;

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /***
     * 设置录像模式
     */
    @SuppressLint("StaticFieldLeak")
    private class SetVideoModeTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The mode is captured when the task is created, so later row taps do not change what this
         * task sends.
         */
        int mAvMode;

        public SetVideoModeTask(int avMode) {
            mAvMode = avMode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // Returns a status code right away; the device's actual answer arrives later
                // through the listener and is handed to MyHandle as message 1.
                int setVideoModeResult = p2PTool.setVideoMode(mAvMode, mFormatterStartTime, mFormatterEndTime, new SetVideoModeListener() {
                    @Override
                    public void setVideoModeResult(int arg0) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = arg0;
                        message.sendToTarget();
                    }
                });

                // A negative return code means the request was not sent, so the dialog is
                // dismissed here on the UI thread.
                if (setVideoModeResult < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraVideoModeActivity.this, R.string.str_server_error);
                        }
                    });
                    Log.d("设备返回错误码----->", setVideoModeResult + "");
                }
            } else {
                // With no P2P tool the user gets the same error and nothing is sent.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraVideoModeActivity.this, R.string.str_server_error);
                    }
                });
            }

            return null;
        }
    }

}
