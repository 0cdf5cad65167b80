/*
 * Lets the user turn a cloud camera's smart track, sound location and auto patrol on or off,
 * sending each change first to the camera over P2P and then to the server. The device record
 * arrives as the "EXTRA_DATA" extra, sets the three switches and the patrol time and weekday text,
 * and goes back as the result. A user toggle sets mControl and the matching enable field, then
 * PTZCommandReq runs PTZCommand on a shared executor. Its result listener calls submit, which
 * posts the setting unless DataUtil.getLoginMode is true. A failure at either step flips the
 * switch back and shows a toast.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.PTZCommandListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudCameraCloudSettingActivity extends BaseActivity{
    /**
     * Command code that PTZCommandReq reads when it runs, not when it is created: 100 for smart
     * track, 101 for sound location, 9 for auto patrol, set by the switch listeners just before
     * each request.
     */
    private int mControl;
    /**
     * The enable flags hold 0 or 1; they are sent to the camera and the server, and are copied
     * into deviceDetailVo after a 200 reply.
     */
    private int mSmartTRackEnable;
    private Switch wSwSmartRack;
    private int mSoundLocationEnable;
    private Switch wSwSoundLocation;
    private int mAutoPatrolEnable;
    private Switch wSwAutoPatrol;
    private LinearLayout wLySwAutoPatrol;
    /**
     * Derived from mWeeks by CloudCameraAlarmSettingActivity.weeksToCyclePeriod and sent with
     * every PTZ command, not only with patrol commands.
     */
    private int mCyclePeriod;
    /**
     * Patrol start and end as epoch seconds shifted by timeOffset, set by timeToFormatter; they
     * stay 0 until it first runs and are also sent with the smart track and sound location
     * commands.
     */
    private int mFormatterStartTime, mFormatterEndTime;
    /**
     * Patrol times with the last three characters of the device strings removed, e.g. "08:30:00"
     * becomes "08:30".
     */
    private String mStartTime, mEndTime;
    private DeviceDetailVo deviceDetailVo;

    private BaseP2PTool p2PTool;
    /**
     * Static, but replaced with a new cached pool each time initData runs; every PTZCommandReq
     * runs on it.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;
    /**
     * Whole hours of timeOffset, truncated by integer division: an offset of 19800 seconds gives
     * 5.
     */
    private int localTimeZone;
    private String mData;
    /**
     * Patrol weekdays as a compact JSON array string, parsed again by getWeekdays and submit.
     */
    private String mWeeks;
    private TextView wTvAutoPatrolTimeAndCycle;
    /**
     * Offset of the default time zone from UTC in seconds at the current instant, daylight saving
     * included.
     */
    private int timeOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_cloud_setting);
        initView();
    }

    @Override
    public void initView() {
        TextView wTvLeft = findViewById(R.id.tv_left);
        wTvLeft.setOnClickListener(onClickListener);
        TextView wTvTitle = findViewById(R.id.tv_title);
        wTvTitle.setText(R.string.cloud_setting);
        wSwSmartRack = (Switch) findViewById(R.id.sw_smart_rack);
        wSwSoundLocation = (Switch) findViewById(R.id.sw_sound_location);
        wSwAutoPatrol = (Switch) findViewById(R.id.sw_auto_patrol);
        wLySwAutoPatrol = (LinearLayout) findViewById(R.id.ly_sw_auto_patrol);
        wLySwAutoPatrol.setOnClickListener(onClickListener);
        wTvAutoPatrolTimeAndCycle = (TextView) findViewById(R.id.auto_patrol_time_and_cycle);
        initData();
    }

    @Override
    public void initData() {
        p2PTool = P2PUtil.mClientP2P;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        // Needs the "EXTRA_DATA" extra, which start() supplies.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mSmartTRackEnable = deviceDetailVo.getSmartTrack(); // 0:off , 1:on
        mSoundLocationEnable = deviceDetailVo.getSoundLocation(); // 0:off , 1:on
        mAutoPatrolEnable = deviceDetailVo.getAutoPatrol(); // 0:off , 1:on

        // 获取当前时区
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        localTimeZone = timeOffset / 3600;

        // 获取星期数
        mWeeks = Arrays.toString(deviceDetailVo.getPatrolCycleTime()).replace(" ", "").trim();
        // mWeeks is the array text with spaces removed, e.g. [1, 3, 5] becomes "[1,3,5]", the form
        // that getWeekdays compares against.
        mCyclePeriod = CloudCameraAlarmSettingActivity.weeksToCyclePeriod(mWeeks);

        // 无论是否开启, 都先判断获取到的开启状态
        if (deviceDetailVo.getSmartTrack() == 0) {
            // Any non-zero value counts as on. These setChecked calls run before the listeners are
            // attached below, so they send no command.
            wSwSmartRack.setChecked(false);
        } else {
            wSwSmartRack.setChecked(true);
        }
        if (deviceDetailVo.getSoundLocation() == 0) {
            wSwSoundLocation.setChecked(false);
        } else {
            wSwSoundLocation.setChecked(true);
        }
        if (deviceDetailVo.getAutoPatrol() == 0) {
            wSwAutoPatrol.setChecked(false);
            wLySwAutoPatrol.setVisibility(View.GONE);
        } else {
            wSwAutoPatrol.setChecked(true);
            wLySwAutoPatrol.setVisibility(View.VISIBLE); // 根据获取的开关状态, 再决定是否显示
        }

        // 获取开始时间和结束时间
        if (deviceDetailVo.getPatrolStartTime() != null) {
            // Needs a string of at least three characters; a null time leaves mStartTime
            // unchanged.
            mStartTime = deviceDetailVo.getPatrolStartTime().substring(0, (deviceDetailVo.getPatrolStartTime().length() - 3));
        }

        if (deviceDetailVo.getPatrolEndTime() != null) {
            mEndTime = deviceDetailVo.getPatrolEndTime().substring(0, (deviceDetailVo.getPatrolEndTime().length() - 3));
        }

        // 设置主页面的时间和周期显示
        mData = mStartTime + "-" + mEndTime + " " + getWeekdays(mWeeks);
        // Display text, e.g. "08:30-18:00 " followed by the getWeekdays text.
        wTvAutoPatrolTimeAndCycle.setText(mData);

        // 控制配置
        wSwSmartRack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only while the user is touching the switch, so setChecked
                // calls made in code, including the reverts after a failure, return here without
                // sending a command.
                if (!buttonView.isPressed()) {
                    return;
                }
                // mControl must be set before ptzCommandReq because the background task reads this
                // field.
                mControl = 100;
                if (isChecked) {
                    mSmartTRackEnable = 1;
                } else {
                    mSmartTRackEnable = 0;
                }
                // Type 1 tells PTZCommandReq and submit which switch to revert and which request
                // field to send.
                ptzCommandReq(mSmartTRackEnable, 1);
            }
        });

        wSwSoundLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                mControl = 101;
                if (isChecked) {
                    mSoundLocationEnable = 1;
                } else {
                    mSoundLocationEnable = 0;
                }
                ptzCommandReq(mSoundLocationEnable, 2);
            }
        });

        wSwAutoPatrol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                mControl = 9;
                if (isChecked) {
                    mAutoPatrolEnable = 1;
                    // The patrol time row is shown only while auto patrol is on.
                    wLySwAutoPatrol.setVisibility(View.VISIBLE);
                } else {
                    mAutoPatrolEnable = 0;
                    wLySwAutoPatrol.setVisibility(View.GONE);
                }

                // Patrol goes through timeToFormatter so the start and end times are converted
                // before the type 3 command is sent.
                timeToFormatter(mStartTime, mEndTime, mAutoPatrolEnable, 3);
            }
        });
    }

    /**
     * context must be an Activity because of the cast; the result returns to its onActivityResult
     * with the given requestCode.
     */
    public static void start(Context context, DeviceDetailVo vo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraCloudSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14 is the request code used when the patrol time row opens
        // CloudCameraTimingAlarmActivity.
        if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                // The returned display text replaces mData as it is; getWeekdays is not applied
                // here.
                mData = data.getStringExtra("TIME_AND_CYCLE");
                deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                mWeeks = data.getStringExtra("EXTRA_WEEKS");
                if (deviceDetailVo.getPatrolStartTime() != null) {
                    mStartTime = deviceDetailVo.getPatrolStartTime().substring(0, (deviceDetailVo.getPatrolStartTime().length() - 3));
                }
                if (deviceDetailVo.getPatrolEndTime() != null) {
                    mEndTime = deviceDetailVo.getPatrolEndTime().substring(0, (deviceDetailVo.getPatrolEndTime().length() - 3));
                }
                // Nothing is sent to the camera here; the new times, weeks and cycle period are
                // used by the next auto patrol toggle and by submit.
                mCyclePeriod = CloudCameraAlarmSettingActivity.weeksToCyclePeriod(mWeeks);
                wTvAutoPatrolTimeAndCycle.setText(mData);
            }
        }
    }

    /**
     * 周期, json格式数组, 如[0,1,2,3,4,5,6]
     */
    private String getWeekdays(String chooseDay) {
        // Each day number indexes array_weekdays2, so each value must be a valid index of that
        // array.
        String[] weekdays = getResources().getStringArray(R.array.array_weekdays2);
        // Starts with the repeat label, which is also the result for null, empty, unparseable or
        // "[]" input.
        StringBuilder result = new StringBuilder(getString(R.string.str_device_alarm_repeat));
        try {
            if (!StringUtil.isEmpty(chooseDay)) {
                // Only these two exact orderings of all seven days give the every-day text; any
                // other order lists the days one by one.
                if (chooseDay.equals("[0,6,5,4,3,2,1]") || chooseDay.equals("[0,1,2,3,4,5,6]")) {
                    return getString(R.string.str_device_alarm_all_day);
                }
                JSONArray jsonArray = new JSONArray(chooseDay);
                if (jsonArray.length() > 0) {
                    // Clearing only when at least one day exists keeps the label for "[]". For
                    // example, "[1,3]" yields weekdays[1] and then weekdays[3], each followed by
                    // three spaces.
                    result.delete(0, result.length());
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    int d = jsonArray.optInt(i);
                    result.append(weekdays[d] + "   ");
                }
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }

    /**
     * 指令下发请求
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandReq extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The enable value and switch type are fixed at creation, while mControl, the formatted
         * times and mCyclePeriod are read from the activity when doInBackground runs.
         */
        int mEnable;
        int swType;

        public PTZCommandReq(int enable, int swType) {
            this.mEnable = enable;
            this.swType = swType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // -1 remains when p2PTool is null, so a missing P2P client takes the failure branch.
            int res = -1;
            if (p2PTool != null) {
                res = p2PTool.PTZCommand(mControl, 0, mEnable, mFormatterStartTime, mFormatterEndTime, mCyclePeriod,
                        new PTZCommandListener() {
                            @Override
                            public void PTZCommandResult(int controlCommand, int command, int enable, int startTime, int endTime, int cyclePeriod, int presetId) {
                                // Server submission happens only after the camera answers through
                                // this listener.
                                submit(swType);
                            }
                        });
            }
                // A negative return flips the switch back on the UI thread, dismisses the progress
                // dialog and shows the failure toast.
                if(res<0){
                    Log.d("设备返回错误码----->",res+"");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (swType) {
                                case 1:
                                    wSwSmartRack.setChecked(!wSwSmartRack.isChecked());
                                    break;
                                case 2:
                                    wSwSoundLocation.setChecked(!wSwSoundLocation.isChecked());
                                    break;
                                case 3:
                                    wSwAutoPatrol.setChecked(!wSwAutoPatrol.isChecked());
                                    break;
                            }
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraCloudSettingActivity.this,R.string.str_submit_failure);
                        }
                    });
                }
            // The result is always null and there is no onPostExecute; outcomes are handled
            // through the listener or runOnUiThread.
            return null;
        }
    }

    private void ptzCommandReq(int enable, int swType) {
        // This dialog is closed on each of submit's paths or in the PTZ failure branch.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        new PTZCommandReq(enable, swType).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void submit(int swType) {
        // Stays null when mWeeks is empty or not valid JSON, and in that case it is sent as the
        // weeks value.
        JSONArray jsonArray = null;
        try {
            if (!StringUtil.isEmpty(mWeeks)) {
                jsonArray = new JSONArray(mWeeks);
            }
        } catch (JSONException e) {
        }
        RequestDataBase dataBase = new RequestDataBase(this);
        // Every request carries deviceNo and p2P set to true; only the fields of the toggled
        // switch are added.
        dataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        switch (swType) {
            case 1:
                dataBase.put("smartTrack", mSmartTRackEnable);
                break;
            case 2:
                dataBase.put("soundLocation", mSoundLocationEnable);
                break;
            case 3:
                dataBase.put("autoPatrol", mAutoPatrolEnable);
                // The times are sent as stored on deviceDetailVo, seconds included, not the
                // trimmed mStartTime or the shifted epoch values; timeZone is in whole hours.
                dataBase.put("patrolStartTime", deviceDetailVo.getPatrolStartTime());
                dataBase.put("patrolEndTime", deviceDetailVo.getPatrolEndTime());
                dataBase.put("weeks", jsonArray);
                dataBase.put("timeZone",localTimeZone);
                break;
            default:
                break;
        }
        dataBase.put("p2P", true);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // In this login mode the camera change stands, but deviceDetailVo's enable flags are not
        // updated and no result is set here.
        if (DataUtil.getLoginMode(this)) {
            // 此登录模式下不提交到服务器
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                }
            });
        } else {
            HttpUtil.getInstance().post("https://camera-service.example/api/device/camera/setting/ptz", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String msg, Object response) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) response;
                    // On code 200 all three flags are copied into deviceDetailVo, so the result
                    // carries every change made so far, not only this one.
                    if (200 == vo.getCode()) {
                        Intent data = new Intent();
                        deviceDetailVo.setSmartTrack(mSmartTRackEnable);
                        deviceDetailVo.setSoundLocation(mSoundLocationEnable);
                        deviceDetailVo.setAutoPatrol(mAutoPatrolEnable);
                        data.putExtra("EXTRA_DATA", deviceDetailVo);
                        setResult(RESULT_OK, data);
                    } else {
                        // Any other code flips the switch back and shows the server's message.
                        switch (swType) {
                            case 1:
                                wSwSmartRack.setChecked(!wSwSmartRack.isChecked());
                                break;
                            case 2:
                                wSwSoundLocation.setChecked(!wSwSoundLocation.isChecked());
                                break;
                            case 3:
                                wSwAutoPatrol.setChecked(!wSwAutoPatrol.isChecked());
                                break;
                            default:
                                break;
                        }
                        ToastUtil.showToast(CloudCameraCloudSettingActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String msg, Exception e) {
                    // Transport errors revert the switch the same way but show the generic failure
                    // text.
                    switch (swType) {
                        case 1:
                            wSwSmartRack.setChecked(!wSwSmartRack.isChecked());
                            break;
                        case 2:
                            wSwSoundLocation.setChecked(!wSwSoundLocation.isChecked());
                            break;
                        case 3:
                            wSwAutoPatrol.setChecked(!wSwAutoPatrol.isChecked());
                            break;
                        default:
                            break;
                    }
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraCloudSettingActivity.this, R.string.str_submit_failure);
                }
            });
        }

    }

    /**
     * Joins "HH:mm" times with today's date and ":00", then parses them in the default time zone;
     * adding timeOffset gives seconds that read as the local wall clock. For example, 08:30 in
     * UTC+8 parses to 00:30 UTC, and adding 28800 gives the value of 08:30 UTC today. The
     * mAutoPatrolEnable parameter shadows the field.
     */
    public void timeToFormatter(String start, String end, int mAutoPatrolEnable, int i) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String startTime = sdf1.format(new Date()) + " " + start + ":00";
        String endTime = sdf1.format(new Date()) + " " + end + ":00";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mFormatterStartTime = (int) (sdf.parse(startTime).getTime() / 1000) + timeOffset;
            mFormatterEndTime = (int) (sdf.parse(endTime).getTime() / 1000) + timeOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The command is sent even after a ParseException, for example with a null time, using the
        // earlier formatted values.
        ptzCommandReq(mAutoPatrolEnable, i);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.ly_sw_auto_patrol:
                    // Opens the schedule editor with request code 14, which onActivityResult
                    // handles.
                    CloudCameraTimingAlarmActivity.startActivityForResult(CloudCameraCloudSettingActivity.this, mWeeks, deviceDetailVo, "2", 14);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the current record, changed or not, so the caller can
        // refresh from it.
        Intent data = new Intent();
        data.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
