/*
 * Lets the user edit a daily start and end time and a set of repeat weekdays for one of three
 * camera schedules: motion detection ("1"), auto patrol ("2") or pan-tilt ("3"). The caller passes
 * a DeviceDetailVo, a weeks string such as "[1,3,5]" and the type code, and the type picks both
 * the fields read and the save path. On save, the HH:mm times become offset epoch seconds and the
 * weekdays become a bitmask. A background AsyncTask sends them through the shared P2P tool, and
 * for types 1 and 2 the device's answer goes to MyHandle, which starts an HTTP post whose success
 * returns the updated DeviceDetailVo to the caller. Type 3 finishes straight from the device
 * callback.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.talleto.iot.camera.device.sound.activity.AlarmRepeatActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.PTZCommandListener;
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudCameraTimingAlarmActivity extends BaseActivity {
    /**
     * Local zone offset from UTC in seconds, fixed when initData runs; UTC+8 gives 28800. It is
     * added to the parsed times on save.
     */
    private int timeOffset;
    /**
     * Whole hours from timeOffset by integer division, so UTC+5:30 (19800 s) gives 5. It is sent
     * as "timeZone" in both server requests.
     */
    private int localTimeZone;

    /**
     * Set only for type "1" and passed to the device unchanged.
     */
    private int mSensitivity;
    /**
     * 开始时间
     */
    private String mStartTime;
    /**
     * 结束时间
     */
    private String mEndTime;
    /**
     * 重复
     */
    private String mWeeks;
    /**
     * 周期
     */
    private int mCyclePeriod;
    /**
     * Rebuilt from mWeeks on every save as an 8-character string of '0' and '1' before it is
     * parsed into mCyclePeriod.
     */
    private String mCyclePeriodBinary = "";
    /**
     * Start and end as epoch seconds plus timeOffset; if parsing fails on save, the values from
     * the previous save stay.
     */
    private int mFormatterStartTime;
    private int mFormatterEndTime;
    /**
     * "1", "2" or "3" from the launch intent; it picks which stored times initData reads and which
     * task the save button starts.
     */
    private String mStartActivityType;

    /**
     * 开始时间
     */
    private TextView wTvStartTime;
    /**
     * 结束时间
     */
    private TextView wTvEndTime;
    /**
     * 周期
     */
    private TextView wTvCycle;
    /**
     * Shared P2P client taken once in initData; when it is null, the motion and patrol tasks only
     * show the server error.
     */
    private BaseP2PTool p2PTool;
    /**
     * Static cached pool shared by every instance; executeOnExecutor on it keeps these tasks from
     * queuing behind other AsyncTasks on the default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Received from the launch intent; on success its schedule fields are overwritten and the same
     * object is returned as EXTRA_DATA.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so P2P listener results posted here are handled on the main thread.
     */
    MyHandle myHandle = new MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views and then runs
        // initData.
        setContentView(R.layout.activity_cloud_camera_timing_alarm);
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);

        TextView tvSave = findViewById(R.id.tv_right);
        // The right-hand title button is turned into the save button; tv_left only closes the
        // screen.
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.str_save);
        tvSave.setOnClickListener(onClickListener);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_timed_remind);
        LinearLayout lyStartTime = findViewById(R.id.ly_start_time);
        LinearLayout lyEndTime = findViewById(R.id.ly_end_time);
        LinearLayout lyCycle = findViewById(R.id.ly_cycle);

        wTvStartTime = findViewById(R.id.tv_start_time);
        wTvEndTime = findViewById(R.id.tv_end_time);
        wTvCycle = findViewById(R.id.tv_cycle);

        lyStartTime.setOnClickListener(onClickListener);
        lyEndTime.setOnClickListener(onClickListener);
        lyCycle.setOnClickListener(onClickListener);

        // initData writes into wTvStartTime, wTvEndTime and wTvCycle, so it must run after they
        // are found above.
        initData();
    }

    @Override
    public void initData() {
        p2PTool = P2PUtil.mClientP2P;

        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_PARAMTER");
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        // Integer hours only; a half-hour zone loses its minutes here but not in timeOffset.
        localTimeZone = timeOffset / 3600;

        mStartActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");

        // The launcher must pass START_ACTIVITY_TYPE, since switching on a null String throws.
        switch (mStartActivityType) {
            case "1": // 运动侦测
                // Stored times are "HH:mm:ss"; dropping the last three characters gives "HH:mm",
                // e.g. "08:30:00" becomes "08:30". selectTime and the save step both expect that
                // form.
                mStartTime = deviceDetailVo.getDetectStartTime().substring(0, deviceDetailVo.
                        getDetectStartTime().length() - 3);
                mEndTime = deviceDetailVo.getDetectEndTime().substring(0, deviceDetailVo.
                        getDetectEndTime().length() - 3);
                mSensitivity = deviceDetailVo.getSensitivity();
                break;
            case "2": // 自动巡航
                mStartTime = deviceDetailVo.getPatrolStartTime().substring(0, deviceDetailVo.
                        getPatrolStartTime().length() - 3);
                mEndTime = deviceDetailVo.getPatrolEndTime().substring(0, deviceDetailVo.
                        getPatrolEndTime().length() - 3);
                break;
            case "3": // 云台
                mStartTime = deviceDetailVo.getCloudCameraStartTime().substring(0, deviceDetailVo.
                        getCloudCameraStartTime().length() - 3);
                mEndTime = deviceDetailVo.getCloudCameraEndTime().substring(0, deviceDetailVo.
                        getCloudCameraEndTime().length() - 3);
                break;
            default:
                break;
        }


        // A JSON array of weekday indices 0 to 6 as text, e.g. "[1,3,5]"; when it is null, the
        // cycle view keeps its layout text.
        mWeeks = getIntent().getStringExtra("EXTRA_WEEKS");

        if (mWeeks != null) {
            wTvCycle.setText(getWeekdays(mWeeks));
        }

        if (mStartTime != null) {
            wTvStartTime.setText(mStartTime);
        }

        if (mEndTime != null) {
            wTvEndTime.setText(mEndTime);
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
                    // Both times are placed on today's date in the default zone, e.g. "2020-01-01
                    // 08:30:00", so only the time of day matters.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String startTimeStr = format.format(new Date()) + " " + mStartTime + ":00";
                    String endTimeStr = format.format(new Date()) + " " + mEndTime + ":00";
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // parse treats the text as local time, and dividing by 1000 gives UTC
                        // epoch seconds; adding timeOffset shifts it so its UTC reading equals the
                        // local wall time. For example, 08:30 in UTC+8 is 00:30 UTC, plus 28800 s
                        // gives 08:30 UTC.
                        mFormatterStartTime = (int) (format2.parse(startTimeStr).getTime() / 1000 + timeOffset);
                        mFormatterEndTime = (int) (format2.parse(endTimeStr).getTime() / 1000 + timeOffset);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //结束时间不晚于开始时间时提示并返回
                    if (mFormatterEndTime <= mFormatterStartTime) {
                        ToastUtil.showToast(CloudCameraTimingAlarmActivity.this, getString(R.string.time_comparison));
                        return;
                    }
                    //周期位：先是 0，再依次是 6 到 1，末位固定为 1
                    mCyclePeriodBinary = "";
                    // mWeeks must be non-null here; it comes from the launch extra or from the
                    // repeat screen. contains tests single characters of the raw text, which works
                    // because each index is one digit.
                    if (mWeeks.contains("0")) {
                        mCyclePeriodBinary += "1";

                    } else {
                        mCyclePeriodBinary += "0";
                    }
                    for (int i = 6; i > 0; i--) {
                        if (mWeeks.contains(String.valueOf(i))) {
                            mCyclePeriodBinary += "1";
                        } else {
                            mCyclePeriodBinary += "0";
                        }
                    }
                    mCyclePeriodBinary += "1";
                    // For "[1,3,5]": no 0 gives "0", then days 6 to 1 give "010101", and the fixed
                    // "1" makes "00101011", which is 43. All seven days give "11111111", which is
                    // 255.
                    mCyclePeriod = Integer.parseInt(mCyclePeriodBinary, 2);

                    // No default branch, so any other type sends nothing after the checks above.
                    switch (mStartActivityType) {
                        case "1":
                            setMotionDerectReq(mSensitivity, mFormatterStartTime, mFormatterEndTime, mCyclePeriod);
                            break;
                        case "2":
                            ptzCommandReq(mFormatterStartTime, mFormatterEndTime, mCyclePeriod);
                            break;
                        case "3":
                            ptzCommandSetReq(mFormatterStartTime, mFormatterEndTime, mCyclePeriod);
                            break;
                    }
                    break;

                case R.id.ly_start_time:
                    // The current "HH:mm" value seeds the picker; nothing is sent until save is
                    // pressed.
                    selectTime("startTime", mStartTime);
                    break;

                case R.id.ly_end_time:
                    selectTime("endTime", mEndTime);
                    break;

                case R.id.ly_cycle:
                    // Request code 13 is matched in onActivityResult to read the chosen weekdays
                    // back.
                    AlarmRepeatActivity.startActivityForResult(CloudCameraTimingAlarmActivity.this, mWeeks, 13);
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity, so it must be one; the three extras are exactly what
     * initData reads.
     */
    public static void startActivityForResult(Context context, String weeks, DeviceDetailVo deviceDetailVo, String activityType, int reuquestCode) {
        Intent intent = new Intent(context, CloudCameraTimingAlarmActivity.class);
        intent.putExtra("EXTRA_PARAMTER", deviceDetailVo);
        intent.putExtra("EXTRA_WEEKS", weeks);
        intent.putExtra("START_ACTIVITY_TYPE", activityType);
        ((Activity) context).startActivityForResult(intent, reuquestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the repeat screen's result with RESULT_OK is taken; EXTRA_DATA holds the new weeks
        // string, which replaces mWeeks and refreshes the label.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            mWeeks = data.getStringExtra("EXTRA_DATA");
            wTvCycle.setText(getWeekdays(mWeeks));
        }
    }

    public void selectTime(final String timePosition, String time) {
        Log.d("time--------->", time);
        // Hour and minute are cut at fixed positions 0-2 and 3-5, so time must be the zero-padded
        // "HH:mm" form.
        int mHour = Integer.parseInt(time.substring(0, 2));
        int mMin = Integer.parseInt(time.substring(3, 5));
        // The final true makes the picker 24-hour, matching the HH:mm values used everywhere else.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String stimeTip;
                // Both parts are zero-padded, e.g. hour 7 and minute 5 give "07:05", which keeps
                // the fixed-position parsing and the ":00" suffix valid.
                if (hourOfDay < 10) {
                    if (minute < 10) {
                        stimeTip = "0" + hourOfDay + ":0" + minute;
                    } else {
                        stimeTip = "0" + hourOfDay + ":" + minute;
                    }
                } else {
                    if (minute < 10) {
                        stimeTip = hourOfDay + ":0" + minute;
                    } else {
                        stimeTip = hourOfDay + ":" + minute;
                    }
                }

                // Only the matching label and field change; any other timePosition value leaves
                // both unchanged.
                if ("startTime".equals(timePosition)) {
                    wTvStartTime.setText(stimeTip);
                    mStartTime = stimeTip;
                } else if ("endTime".equals(timePosition)) {
                    wTvEndTime.setText(stimeTip);
                    mEndTime = stimeTip;
                }
            }
        }, mHour, mMin, true);
        timePickerDialog.show();
    }


    private void setMotionDerectReq(int sensitivity, int startTime, int endTime, int cyclePeriod) {
        // The progress dialog stays up through the device step and the HTTP step. It is dismissed
        // by MyHandle on a device error, by submit's callbacks or login-mode return, or by
        // showServerError.
        DialogMaker.showProgressDialog(this, "");
        new SetMotionTask(sensitivity, startTime, endTime, cyclePeriod).executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    private void submit() {
        String weeks = mWeeks;
        // An empty or unparsable weeks string leaves jsonArray null, and that null is what is put
        // as "weeks".
        JSONArray jsonArray = null;
        try {
            if (!StringUtil.isEmpty(weeks)) {
                jsonArray = new JSONArray(weeks);
            }
        } catch (JSONException e) {
        }
        RequestDataBase requestData = new RequestDataBase(CloudCameraTimingAlarmActivity.this);
        requestData.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The server gets local wall-clock "HH:mm:00" text plus the hour zone, not the offset
        // epoch seconds sent to the device.
        requestData.put("startTime", mStartTime + ":00");
        requestData.put("endTime", mEndTime + ":00");
        requestData.put("weeks", jsonArray);
        requestData.put("p2P", true);
        requestData.put("timeZone", localTimeZone);
        Type jsonType = new TypeToken<BaseVo>() {
        }.getType();

        // When getLoginMode returns true, the server post is skipped: the dialog goes, but the
        // screen stays open and no result is set.
        if (DataUtil.getLoginMode(CloudCameraTimingAlarmActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-service.example/api/device/camera/setting/detection", requestData, jsonType, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) result;
                // Success is judged by the code field in the parsed body, compared with 200.
                if (HttpURLConnection.HTTP_OK == baseVo.getCode()) {
                    // The caller's copy of the device is updated so it shows the new window
                    // without reloading; TIME_AND_CYCLE looks like "08:30-18:00 " followed by the
                    // weekday label.
                    deviceDetailVo.setDetectStartTime(mStartTime + ":00");
                    deviceDetailVo.setDetectEndTime(mEndTime + ":00");
                    deviceDetailVo.setDetectCycleTime(weeksStringToIntArray(mWeeks));
                    Intent intent = new Intent();
                    intent.putExtra("TIME_AND_CYCLE", wTvStartTime.getText() + "-" + wTvEndTime.getText() + " " + wTvCycle.getText());
                    intent.putExtra("EXTRA_WEEKS", mWeeks);
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    // This path returns result code 4, while the patrol and pan-tilt paths return
                    // RESULT_OK.
                    setResult(4, intent);
                    finish();
                } else {
                    // On a non-200 code, the server's message is shown and the screen stays open
                    // for another try.
                    ToastUtil.showToast(CloudCameraTimingAlarmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, final Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraTimingAlarmActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void ptzCommandReq(int startTime, int endTime, int cyclePeriod) {
        DialogMaker.showProgressDialog(this, "");
        new PTZCommandReq(startTime, endTime, cyclePeriod).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void cloudSubmit() {
        String weeks = mWeeks;
        JSONArray jsonArray = null;
        try {
            if (!StringUtil.isEmpty(weeks)) {
                jsonArray = new JSONArray(weeks);
            }
        } catch (JSONException e) {
        }
        RequestDataBase requestData = new RequestDataBase(CloudCameraTimingAlarmActivity.this);
        requestData.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The current smartTrack, soundLocation and autoPatrol values from deviceDetailVo go along
        // unchanged with the new patrol window.
        requestData.put("smartTrack", deviceDetailVo.getSmartTrack());
        requestData.put("soundLocation", deviceDetailVo.getSoundLocation());
        requestData.put("autoPatrol", deviceDetailVo.getAutoPatrol());
        requestData.put("patrolStartTime", mStartTime + ":00");
        requestData.put("patrolEndTime", mEndTime + ":00");
        requestData.put("weeks", jsonArray);
        requestData.put("p2P", true);
        requestData.put("timeZone", localTimeZone);
        Type jsonType = new TypeToken<BaseVo>() {
        }.getType();

        if (DataUtil.getLoginMode(CloudCameraTimingAlarmActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-service.example/api/device/camera/setting/ptz", requestData, jsonType, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) result;
                if (HttpURLConnection.HTTP_OK == baseVo.getCode()) {
                    deviceDetailVo.setPatrolStartTime(mStartTime + ":00");
                    deviceDetailVo.setPatrolEndTime(mEndTime + ":00");
                    // Only the patrol fields are rewritten here; the detection fields are left
                    // unchanged.
                    deviceDetailVo.setPatrolCycleTime(weeksStringToIntArray(mWeeks));
                    Intent intent = new Intent();
                    intent.putExtra("TIME_AND_CYCLE", wTvStartTime.getText() + "-" + wTvEndTime.getText() + " " + wTvCycle.getText());
                    intent.putExtra("EXTRA_WEEKS", mWeeks);
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(CloudCameraTimingAlarmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, final Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraTimingAlarmActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * No progress dialog and no server step on this path; the device callback itself sets the
     * result and finishes.
     */
    private void ptzCommandSetReq(int startTime, int endTime, int cyclePeriod) {
        new PTZCommandSetReq(startTime, endTime, cyclePeriod).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Sends the motion detection schedule and the detection area to the device. The Boolean result
     * is always null; the real answer arrives through the listener as message 1 to MyHandle.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private class SetMotionTask extends AsyncTask<Void, Integer, Boolean> {
        int sensitivity;
        int startTime;
        int endTime;
        int cyclePeriod;

        public SetMotionTask(int sensitivity, int startTime, int endTime, int cyclePeriod) {
            this.sensitivity = sensitivity;
            this.startTime = startTime;
            this.endTime = endTime;
            this.cyclePeriod = cyclePeriod;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null != p2PTool) {
                // The 64-byte area buffer copies the stored area values, each cast to its low 8
                // bits, so the area must hold at most 64 entries. With no area or no device
                // detail, the first 60 bytes become 255 (-1 as a byte) and the last 4 stay zero.
                byte deviceParam[] = new byte[64];
                if (deviceDetailVo != null) {
                    if (deviceDetailVo.getDetectArea().length != 0) {
                        for (int i = 0; i < deviceDetailVo.getDetectArea().length; i++) {
                            deviceParam[i] = (byte) deviceDetailVo.getDetectArea()[i];
                        }
                    } else {
                        for (int i = 0; i < 60; i++) {
                            deviceParam[i] = (byte) Integer.parseInt("11111111", 2);
                        }
                    }
                } else {
                    for (int i = 0; i < 60; i++) {
                        deviceParam[i] = (byte) Integer.parseInt("11111111", 2);
                    }
                }
                // A negative returned id is treated as a failure here; otherwise the listener
                // reports the device's result later.
                int requestID = p2PTool.setMotionDerect(sensitivity, startTime, endTime, cyclePeriod, 1,
                        deviceParam, new SetMotionDetectionDensitivityListener() {
                            @Override
                            public void setDensitivity(int result) {
                                // The device result rides in arg1 under what 1 and is handled on
                                // the main thread by MyHandle.
                                Message message = myHandle.obtainMessage();//获得一个消息对象，Message类是信息存储传递的一个类
                                message.what = 1;
                                message.arg1 = result;
                                message.sendToTarget();//发送消息队列
                                Log.e("ttt", "设置移动侦测灵敏度结果" + result);
                            }
                        });
                if (requestID < 0) {
                    Log.d("设备返回错误码----->", "" + requestID);
                    showServerError();
                }
            } else {
                showServerError();
            }
            return null;
        }
    }

    private int[] weeksStringToIntArray(String weekStr) {
        // Strips the brackets, then the commas, and reads one digit per character: "[1,3,5]"
        // becomes "135" and then {1,3,5}. The text must have no spaces, and "[]" gives an empty
        // array.
        weekStr = weekStr.substring(1, weekStr.length() - 1);
        int[] weekIntArray;
        weekStr = weekStr.replace(",", "");
        weekIntArray = new int[weekStr.length()];
        for (int i = 0; i < weekStr.length(); i++) {
            weekIntArray[i] = Integer.parseInt(weekStr.substring(i, i + 1));
        }
        return weekIntArray;
    }

    private String getWeekdays(String weekStr) {
        // The label starts as the default repeat text, which is kept for empty, "[]" or unparsable
        // input.
        String[] weeks = getResources().getStringArray(R.array.array_weekdays2);
        StringBuilder sb = new StringBuilder(getString(R.string.str_device_alarm_repeat));
        JSONArray jsonArray;
        try {
            if (!StringUtil.isEmpty(weekStr)) {
                Log.d("周期--------------->", weekStr);
                // Only these two orders of all seven days give the all-day label; other orders of
                // all seven days are listed day by day.
                if (weekStr.equals("[0,6,5,4,3,2,1]") || weekStr.equals("[0,1,2,3,4,5,6]")) {
                    return getString(R.string.str_device_alarm_all_day);
                }
                jsonArray = new JSONArray(weekStr);

                if (jsonArray.length() > 0) {
                    sb.delete(0, sb.length());
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each index picks a name from array_weekdays2 followed by three spaces, e.g.
                    // "[1,3]" gives the names at 1 and 3. optInt gives 0 for an entry that is not
                    // a number.
                    sb.append(weeks[jsonArray.optInt(i)] + "   ");
                }
            }
        } catch (JSONException e) {
            return sb.toString();
        }
        return sb.toString();
    }


    /** The device refused, or could not be asked: the progress dialog goes and the error shows (called from the tasks). */
    private void showServerError() {
        // Called from doInBackground threads, so the dialog and toast are moved onto the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraTimingAlarmActivity.this,
                        R.string.str_server_error);
            }
        });
    }

    /**
     * Sends the patrol window to the device; the listener forwards only the result code, as
     * message 2, and ignores its other arguments.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandReq extends AsyncTask<Void, Integer, Boolean> {
        int startTime;
        int endTime;
        int cyclePeriod;

        public PTZCommandReq(int startTime, int endTime, int cyclePeriod) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.cyclePeriod = cyclePeriod;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null != p2PTool) {
                int requestID = p2PTool.PTZCommand(9, 0, 1, startTime, endTime, cyclePeriod, new PTZCommandListener() {
                    @Override
                    public void PTZCommandResult(int result, int ptzCommand, int timeout, int templetNo, int presettingNo, int startTime, int endTime) {
                        Message message = myHandle.obtainMessage();//获得一个消息对象，Message类是信息存储传递的一个类
                        message.what = 2;
                        message.arg1 = result;
                        message.sendToTarget();//发送消息队列
                        //根据结果作出处理
                    }
                });
                if (requestID < 0) {
                    Log.d("设备返回错误码----->", "" + requestID);
                    showServerError();
                }
            } else {
                showServerError();
            }
            return null;
        }
    }

    /**
     * Sends the pan-tilt window to the device and handles the answer inside the listener, without
     * MyHandle or a server call.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandSetReq extends AsyncTask<Void, Integer, Boolean> {
        int startTime;
        int endTime;
        int cyclePeriod;

        public PTZCommandSetReq(int startTime, int endTime, int cyclePeriod) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.cyclePeriod = cyclePeriod;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null != p2PTool) {
                int requestID = p2PTool.PTZCommand(102, 0, 1, startTime, endTime, cyclePeriod, new PTZCommandListener() {
                    @Override
                    public void PTZCommandResult(int result, int ptzCommand, int timeout, int templetNo, int presettingNo, int startTime, int endTime) {
                        // On a negative result, only a toast is shown and the screen stays open.
                        if (result < 0) {
                            CloudCameraTimingAlarmActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(CloudCameraTimingAlarmActivity.this,
                                            R.string.str_server_error);
                                }
                            });
                            return;
                        }
                        // Only start and end are written back for this type; the chosen weekdays
                        // travel only as the EXTRA_WEEKS string.
                        deviceDetailVo.setCloudCameraStartTime(mStartTime + ":00");
                        deviceDetailVo.setCloudCameraEndTime(mEndTime + ":00");
                        Intent intent = new Intent();
                        intent.putExtra("TIME_AND_CYCLE", wTvStartTime.getText() + "-" + wTvEndTime.getText() + " " + wTvCycle.getText());
                        intent.putExtra("EXTRA_WEEKS", mWeeks);
                        intent.putExtra("EXTRA_DATA", deviceDetailVo);
                        setResult(RESULT_OK, intent);
                        //根据结果作出处理
                        finish();
                    }
                });
                // When p2PTool is null, this task shows no message, unlike the other two tasks.
                if (requestID < 0) {
                    Log.d("设备返回错误码----->", "" + requestID);
                    showServerError();
                }
            }
            return null;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {//创建一个Handler类来接收消息

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A non-negative device result counts as success: 1 comes from SetMotionTask and leads
            // to submit, 2 comes from PTZCommandReq and leads to cloudSubmit. The dialog stays up
            // so it covers the HTTP step.
            switch (msg.what) {
                case 1:
                    if (msg.arg1 >= 0) {
                        submit();
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraTimingAlarmActivity.this,
                                R.string.str_server_error);
                    }
                    break;
                case 2:
                    if (msg.arg1 >= 0) {
                        cloudSubmit();
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraTimingAlarmActivity.this,
                                R.string.str_server_error);
                    }
                    break;
            }
        }

    }
}
