/*
 * Shows and edits a camera's alarm settings: motion detection on or off with its sensitivity, the
 * detection time window and weekdays, the detection area, the reminder sound, the notification
 * mode, the push frequency and the PIR sensitivity. All state starts from a DeviceDetailVo passed
 * as an intent extra, and each sub-screen is launched with request code 14 so that
 * onActivityResult can fold its changes back in. Detection and reminder-sound changes go in two
 * steps. An AsyncTask on a shared thread pool first sends the change to the camera over P2P, and
 * the P2P listener posts the result to MyHandle on the main thread. Only a non-negative result
 * triggers the HTTP submit that stores the setting on the server and updates the vo. Leaving
 * through back or the left title button always returns the current vo as RESULT_OK.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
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
import com.talleto.iot.camera.util.NotificationUtils;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.PirSensitivityListener;
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.SetReminderSoundListener;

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

public class CloudCameraAlarmSettingActivity extends BaseActivity {
    /**
     * Static, so the vo is shared by every instance of this activity and outlives any one of them.
     * initData, several onActivityResult cases and the PIR listener all replace or change it.
     */
    private static DeviceDetailVo deviceDetailVo;
    private LinearLayout lyDetection;
    private LinearLayout wLyRemoveAlarmWeight;
    private Switch wSwRemoveAlarmAllWeight;
    private TextView wTvSensitivity;
    /**
     * Zero means motion detection is off. 33, 66 and 99 are the only values mapped to the low,
     * middle and high labels; any other value leaves the label unchanged.
     */
    private int mSensitivity;
    private Switch wSwAlarmSound;
    private TextView wTvNotificationMode;
    /**
     * Set only from the notification-mode result (resultCode 0). Only 1 and 2 have labels.
     */
    private int mNoticeMode;
    //移动侦测推送频率
    private TextView wtvMotionDetectionPushFrequency;
    private LinearLayout wLyMessagePhone;
    //强制告警
    private Switch wSwForcedAlarm;
    //侦测时间与周期
    private TextView wAlarmReminderTimeAndCycle;
    private TextView wTvArea;
    /**
     * Start and end times as "HH:mm", cut from the vo's "HH:mm:ss" strings. submit appends ":00"
     * again when it writes them back.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Weekday list in the form "[0,1,5]", without spaces. weeksToCyclePeriod, getWeekdays and
     * weeksStringToIntArray all parse this exact form.
     */
    private String mWeeks;
    /**
     * True when any of the first 60 area bytes is zero. It picks the "partial area" label over
     * "all area".
     */
    private boolean isArea;
    /**
     * Local zone offset in seconds, taken once in initData at the current instant; for example,
     * UTC+8 gives 28800. timeToFormatter adds it to epoch seconds.
     */
    private int timeOffset;
    /**
     * Epoch-second values built by timeToFormatter and passed to the device. They keep their last
     * values if parsing fails.
     */
    private int mFormatterStartTime;
    private int mFormatterEndTime;
    /**
     * Bit mask from weeksToCyclePeriod. It is recomputed whenever mWeeks changes.
     */
    private int mCyclePeriod;
    /**
     * Copied from P2PUtil.mClientP2P in initData. SetMotionTask and SetReminderSoundTask skip the
     * device call and report an error when it is null.
     */
    private BaseP2PTool p2PTool;
    /**
     * Display text for the time-and-cycle row: either built in initData or taken as-is from the
     * timing screen's result.
     */
    private String mData;
    /**
     * Lets the notice reminder dialog appear once per instance. After the first blocked tap, the
     * next tap to enable goes through.
     */
    private boolean isSwitchStatus = true;
    /**
     * 64 bytes, of which only indices 0 to 59 are filled; the last four stay zero. The array is
     * passed as-is to setMotionDerect.
     */
    private byte[] area;
    private LinearLayout lyPirDetection;
    private TextView tvPirSensitivity;
    /**
     * Built during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that creates the activity, the main thread. handleMessage can
     * therefore touch views directly.
     */
    MyHandle myHandle = new MyHandle();
    /**
     * 1 turns the reminder sound on and 0 turns it off. The switch listener sets it before the P2P
     * task runs, and remindSoundSubmit sends the same field.
     */
    private int mReminderSound;
    /**
     * A cached pool creates threads on demand. Tasks started through executeOnExecutor here run in
     * parallel instead of queuing on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_alarm_setting);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.alarm_system);
        // （1）告警开关
        lyDetection = (LinearLayout) findViewById(R.id.ly_detection);
        lyDetection.setVisibility(View.GONE);
        // （2）移除告警权重
        wLyRemoveAlarmWeight = (LinearLayout) findViewById(R.id.ly_remove_alarm_weight);
        // （3）移除该权重下的所有告警开关
        wSwRemoveAlarmAllWeight = (Switch) findViewById(R.id.sw_remove_alarm_all_weight);
        // （4）告警时间和周期
        LinearLayout wLyAlarmReminderTimeAndCycle = (LinearLayout) findViewById(R.id.ly_timing_detection_reminder);
        //通知方式
        LinearLayout wLyNotificationMode = (LinearLayout) findViewById(R.id.ly_notification_mode);
        //告警铃声
        LinearLayout wLyAlarmSound = (LinearLayout) findViewById(R.id.ly_alarm_sound);
        //区域
        LinearLayout wLyArea = (LinearLayout) findViewById(R.id.ly_alarm_area);
        wLyAlarmSound.setVisibility(View.GONE);
        // （4）侦测灵敏度
        LinearLayout wLySensitivity = (LinearLayout) findViewById(R.id.ly_sensitivity);
        //（移动侦测推送频率)
        LinearLayout wLyMotionDetectionPushFrequency = (LinearLayout) findViewById(R.id.ly_motion_detection_push_frequency);
        wAlarmReminderTimeAndCycle = (TextView) findViewById(R.id.alarm_reminder_time_and_cycle);
        wTvSensitivity = (TextView) findViewById(R.id.tv_sensitivity);
        // （4）铃声开关
        wSwAlarmSound = (Switch) findViewById(R.id.sw_alarm_sound);
        // （4）通知方式
        wTvNotificationMode = (TextView) findViewById(R.id.tv_notification_mode);
        //区域
        wTvArea = (TextView) findViewById(R.id.tv_area);
        wLyAlarmReminderTimeAndCycle.setOnClickListener(onClickListener);
        wLyNotificationMode.setOnClickListener(onClickListener);
        wLyAlarmSound.setOnClickListener(onClickListener);
        wLyArea.setOnClickListener(onClickListener);
        wLySensitivity.setOnClickListener(onClickListener);
        wLyMotionDetectionPushFrequency.setOnClickListener(onClickListener);
        wtvMotionDetectionPushFrequency = (TextView) findViewById(R.id.tv_motion_detection_push_frequency);
        // （7）告警消息手机号修改
        wLyMessagePhone = (LinearLayout) findViewById(R.id.ly_message_phone);
        wLyMessagePhone.setOnClickListener(onClickListener);
        //（8）强制告警
        wSwForcedAlarm = (Switch) findViewById(R.id.sw_forced_alarm);
        lyPirDetection = (LinearLayout) findViewById(R.id.ly_pir_detection);
        lyPirDetection.setOnClickListener(onClickListener);
        tvPirSensitivity = (TextView) findViewById(R.id.tv_pir_sensitivity);
        // Runs last because initData writes into every view looked up above.
        initData();
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        // The caller must put the vo under "EXTRA_DATA", as start does.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Rebuilt from scratch here and in the area result case, so no older area survives.
        area = new byte[64];
        if (deviceDetailVo != null) {
            // An empty detectArea counts as "whole area". A non-empty one is read at indices 0 to
            // 59, so it needs at least 60 entries.
            if (deviceDetailVo.getDetectArea().length == 0) {
                for (int i = 0; i < 60; i++) {
                    // "11111111" in base 2 is 255, which casts to the byte -1 with all eight bits
                    // set. Only a zero entry, checked below, marks the area as partial.
                    area[i] = (byte) Integer.parseInt("11111111", 2);
                }
            } else {
                for (int i = 0; i < 60; i++) {
                    if (deviceDetailVo.getDetectArea()[i] == 0) {
                        isArea = true;
                    }
                    area[i] = (byte) deviceDetailVo.getDetectArea()[i];
                }
            }
        } else {
            for (int i = 0; i < 60; i++) {
                area[i] = (byte) Integer.parseInt("11111111", 2);
            }
        }
        if (isArea) {
            wTvArea.setText(getString(R.string.partial_area));
        } else {
            wTvArea.setText(getString(R.string.all_area));
        }
        // From here on the vo is dereferenced without a null check.
        mSensitivity = deviceDetailVo.getSensitivity();
        p2PTool = P2PUtil.mClientP2P;
        // For example, a zone at UTC+8 gives 28,800,000 ms divided by 1000, which is 28800. The
        // offset is read at this instant, so a later daylight-saving switch is not reflected.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        // Arrays.toString gives "[0, 1, 5]" and removing the spaces gives "[0,1,5]", the form
        // every weeks parser in this class expects.
        mWeeks = Arrays.toString(deviceDetailVo.getDetectCycleTime()).replace(" ", "").trim();
        mCyclePeriod = weeksToCyclePeriod(mWeeks);
        // Any positive sensitivity counts as detection on: the switch is checked and the
        // sensitivity row is shown.
        if (mSensitivity > 0) {
            wSwRemoveAlarmAllWeight.setChecked(true);
            wLyRemoveAlarmWeight.setVisibility(View.VISIBLE);
            switch (mSensitivity) {
                case 33:
                    wTvSensitivity.setText(R.string.str_low);
                    break;
                case 66:
                    wTvSensitivity.setText(R.string.str_middle);
                    break;
                case 99:
                    wTvSensitivity.setText(R.string.str_high);
                    break;
            }
        } else {
            wSwRemoveAlarmAllWeight.setChecked(false);
            wLyRemoveAlarmWeight.setVisibility(View.GONE);
        }
        if (deviceDetailVo.getDetectStartTime() != null) {
            // Drops the last three characters, so "08:00:00" becomes "08:00".
            mStartTime = deviceDetailVo.getDetectStartTime().substring(0, deviceDetailVo.getDetectStartTime().length() - 3);
        }

        if (deviceDetailVo.getDetectEndTime() != null) {
            mEndTime = deviceDetailVo.getDetectEndTime().substring(0, deviceDetailVo.getDetectEndTime().length() - 3);
        }
        // For example, "08:00-18:00 " followed by the weekday names from getWeekdays. A missing
        // start or end time shows as "null".
        mData = mStartTime + "-" + mEndTime + " " + getWeekdays(mWeeks);
        wAlarmReminderTimeAndCycle.setText(mData);
        // Only 0 and 1 set the switch. Any other value leaves it at its layout default.
        if (deviceDetailVo.getReminderSound() == 0) {
            wSwAlarmSound.setChecked(false);
        } else if (deviceDetailVo.getReminderSound() == 1) {
            wSwAlarmSound.setChecked(true);
        }
        if (deviceDetailVo.getNoticeMode() == 1) {
            wTvNotificationMode.setText(R.string.str_device_default);
        } else if (deviceDetailVo.getNoticeMode() == 2) {
            wTvNotificationMode.setText(R.string.str_device_shock);
        }
        // （5）移除告警开关的监听
        wSwRemoveAlarmAllWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Programmatic setChecked calls, such as the reverts elsewhere in this class, do
                // not press the button, so this guard stops them from re-entering the handler and
                // sending another request.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    // When the account's notice value is 1 and the reminder has not been shown
                    // yet, the tap is undone and only the dialog appears.
                    if (AccountUtil.getInstance().getAccountInfo(CloudCameraAlarmSettingActivity.this).getNotice() == 1
                            && isSwitchStatus) {
                        //提示框
                        remindDialog();
                        // Reverts the switch without re-triggering this listener, because of the
                        // isPressed guard above.
                        wSwRemoveAlarmAllWeight.setChecked(false);
                        isSwitchStatus = false;
                    } else {
                        //有权限时开启移动侦测
                        NotificationUtils.OpenNotificationSetting(CloudCameraAlarmSettingActivity.this, new NotificationUtils.OnNextLitener() {
                            @Override
                            public void onNext() {
                                mSensitivity = 66;
                                wTvSensitivity.setText(R.string.str_middle);
                                wLyRemoveAlarmWeight.setVisibility(View.VISIBLE);
                                wSwRemoveAlarmAllWeight.setChecked(true);
                            }
                        });
                        // If notifications are still disabled, the switch is unchecked again,
                        // whatever the callback did.
                        if (!NotificationUtils.isNotificationEnabled(CloudCameraAlarmSettingActivity.this)) {
                            wSwRemoveAlarmAllWeight.setChecked(false);
                        }
                    }

                } else {
                    // Zero is the value the device and server receive for "off".
                    mSensitivity = 0;
                    wLyRemoveAlarmWeight.setVisibility(View.GONE);
                }
                // Runs after every user tap, including the dialog path, so the device gets
                // whatever mSensitivity holds at this moment, together with the current time
                // window and cycle.
                timeToFormatter(mStartTime, mEndTime);
            }
        });
        //  (7)告警开关的监听
        wSwAlarmSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    mReminderSound = 1;
                } else {
                    mReminderSound = 0;
                }
                // The switch already shows the new state. A failure on the P2P or HTTP side flips
                // it back.
                setReminderSoundReq(mReminderSound);
            }
        });
        // （8）强制告警开关的监听
        wSwForcedAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // Only shows a toast. No request is sent, and the state is not kept.
                if (isChecked) {
                    Toast.makeText(CloudCameraAlarmSettingActivity.this, "开", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CloudCameraAlarmSettingActivity.this, "关", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Push frequency is shown in minutes, followed by the localised unit.
        wtvMotionDetectionPushFrequency.setText(deviceDetailVo.getPushFrequency() + getString(R.string.minute));
        // Opens a loading dialog that stays until the PIR result or an error arrives.
        getPirDerectReq();
    }

    /**
     * Information-only dialog whose one button just dismisses it. The switch was already reverted
     * by the caller.
     */
    private void remindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tip).setMessage(getString(R.string.alarm_warning_context)).
                setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Launches each detail screen with request code 14, so onActivityResult tells them apart by
     * resultCode instead. The alarm sound row does nothing, and the phone row only shows a toast.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                //侦测项修改
                case R.id.ly_timing_detection_reminder:
                    // Passes the current weeks string and the literal "1" to the timing screen,
                    // which sends back resultCode 4.
                    CloudCameraTimingAlarmActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, mWeeks, deviceDetailVo, "1", 14);
                    break;
                case R.id.ly_notification_mode:
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, "notification_mode", deviceDetailVo, 14);
                    break;
                case R.id.ly_alarm_sound:
                    break;
                case R.id.ly_alarm_area:
                    CloudCameraAlarmAreaActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, deviceDetailVo, 14);
                    break;
                case R.id.ly_sensitivity:
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, "sensitivity", deviceDetailVo, 14);
                    break;
                case R.id.ly_motion_detection_push_frequency:
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, "motion_detection_push_frequency", deviceDetailVo, 14);
                    break;
                case R.id.ly_message_phone:
                    Toast.makeText(CloudCameraAlarmSettingActivity.this, "手机号修改", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ly_pir_detection:
                    CloudCameraPirSettingActivity.startActivityForResult(CloudCameraAlarmSettingActivity.this, deviceDetailVo, 14);
                    break;
            }
        }
    };

    /**
     * 启动
     *
     * @param context
     * @param deviceDetailVo
     * @param resquestCode
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int resquestCode) {
        // The context must be an Activity, because it is cast so the activity can be started for a
        // result. The caller later receives the vo under "EXTRA_DATA" in its onActivityResult with
        // resquestCode.
        Intent starter = new Intent(context, CloudCameraAlarmSettingActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is reused
        // instead of stacking a second one.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(starter, resquestCode);
    }

    /**
     * Opens the progress dialog that is closed later by the handler, by submit, or by the task's
     * error paths.
     */
    private void setMotionDerectReq(int sensitivity, int startTime, int endTime, int cyclePeriod) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        new SetMotionTask(sensitivity, startTime, endTime, cyclePeriod).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 调用HTTP接口提交数据
     */
    private void submit() {
        // Second step after the device accepted the motion setting (handler message 1). It stores
        // the sensitivity on the server, flagged with p2P true.
        final RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("sensitivity", mSensitivity);
        requestDataBase.put("p2P", true);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/camera/setting/detection", requestDataBase, type,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo baseVo = (BaseVo) o;
                        // Only code 200 updates the label and the vo. Any other code just shows
                        // the server message, and the dialog is already closed.
                        if (200 == baseVo.getCode()) {
                            switch (mSensitivity) {
                                case 33:
                                    wTvSensitivity.setText(R.string.str_low);
                                    break;
                                case 66:
                                    wTvSensitivity.setText(R.string.str_middle);
                                    break;
                                case 99:
                                    wTvSensitivity.setText(R.string.str_high);
                                    break;
                            }
                            deviceDetailVo.setSensitivity(mSensitivity);
                            // Puts back the seconds that initData and the timing result cut off,
                            // so the vo keeps its "HH:mm:ss" form.
                            deviceDetailVo.setDetectStartTime(mStartTime + ":00");
                            deviceDetailVo.setDetectEndTime(mEndTime + ":00");
                            // Writes the cycle back as an int array parsed from mWeeks, so the vo
                            // matches what was sent to the device.
                            deviceDetailVo.setDetectCycleTime(weeksStringToIntArray(mWeeks));
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("EXTRA_DATA", deviceDetailVo);
                            // Records the updated vo as the result, though onBackPressed sets it
                            // again on leaving.
                            setResult(RESULT_OK, resultIntent);
                        } else {
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, baseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        wSwRemoveAlarmAllWeight.setChecked(wSwRemoveAlarmAllWeight.isChecked());
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    /**
     * Dialog shown here is closed by the P2P listener or by one of the error paths.
     */
    private void setReminderSoundReq(int reminderSound) {
        DialogMaker.showProgressDialog(this, getString(R.string.setting));
        new SetReminderSoundTask(reminderSound).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 调用HTTP接口提交数据
     */
    private void remindSoundSubmit() {
        // Second step after the device accepted the reminder sound (handler message 2). It stores
        // the value on the server.
        final RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("reminderSound", mReminderSound);
        requestDataBase.put("p2P", true);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/setting/notice/sound", requestDataBase, type,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo baseVo = (BaseVo) o;
                        if (200 == baseVo.getCode()) {
                            // Sets the switch from the value that was sent, not from the switch's
                            // current state.
                            switch (mReminderSound) {
                                case 0:
                                    wSwAlarmSound.setChecked(false);
                                    break;
                                case 1:
                                    wSwAlarmSound.setChecked(true);
                                    break;
                            }
                            deviceDetailVo.setReminderSound(mReminderSound);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("EXTRA_DATA", deviceDetailVo);
                            setResult(RESULT_OK, resultIntent);
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_modify_success);
                        } else {
                            // The user's tap already flipped the switch, so inverting it restores
                            // the previous state. The isPressed guard keeps this from sending a
                            // new request.
                            wSwAlarmSound.setChecked(!wSwAlarmSound.isChecked());
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, baseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        wSwAlarmSound.setChecked(!wSwAlarmSound.isChecked());
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    /**
     * 调用HTTP接口提交数据
     */
    private void remindModeSubmit() {
        // Unlike the two other submits, this one opens its own progress dialog because no P2P step
        // runs before it.
        DialogMaker.showProgressDialog(this, "");
        final RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("noticeMode", mNoticeMode);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // Uses the same path as remindSoundSubmit, with a noticeMode field and no p2P flag.
        HttpUtil.getInstance().post("https://api.camera.example/api/device/setting/notice/sound", requestDataBase, type,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo baseVo = (BaseVo) o;
                        if (200 == baseVo.getCode()) {
                            switch (mNoticeMode) {
                                case 1:
                                    wTvNotificationMode.setText(R.string.str_device_default);
                                    break;
                                case 2:
                                    wTvNotificationMode.setText(R.string.str_device_shock);
                                    break;
                            }
                            deviceDetailVo.setNoticeMode(mNoticeMode);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("EXTRA_DATA", deviceDetailVo);
                            setResult(RESULT_OK, resultIntent);
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_modify_success);
                        } else {
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, baseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    /** The device's cycle bits from a weeks list such as "[0,1,5]": day 0 first, then days 6 down to 1, then a closing 1. */
    static int weeksToCyclePeriod(String weeks) {
        // Worked example for "[0,1,5]": 0 is present so the string starts "1"; days 6 to 1 give
        // "010001"; the closing "1" makes "10100011", which is 163. The contains checks look for
        // single digits anywhere in the string.
        String binary = weeks.contains("0") ? "1" : "0";
        for (int i = 6; i > 0; i--) {
            binary += weeks.contains(String.valueOf(i)) ? "1" : "0";
        }
        return Integer.parseInt(binary + "1", 2);
    }

    /**
     * Strips the brackets and commas, then reads each remaining character as one day, so "[0,1,5]"
     * becomes "015" and then {0,1,5}. Only single-digit days survive this, and "[]" gives an empty
     * array.
     */
    private int[] weeksStringToIntArray(String weeks) {
        int[] intWeeks;
        int starIndex = 0;
        String str = weeks.substring(1, weeks.length() - 1).replace(",", "");
        intWeeks = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            intWeeks[i] = Integer.parseInt(str.substring(starIndex, i + 1));
            starIndex = i + 1;
        }
        return intWeeks;
    }

    /**
     * Builds the weekday text shown after the time range. It starts from the "repeat" string,
     * which is returned unchanged for an empty array.
     */
    private String getWeekdays(String weeks) {
        String[] weekdays = getResources().getStringArray(R.array.array_weekdays2);
        StringBuilder sb = new StringBuilder(getString(R.string.str_device_alarm_repeat));
        try {
            if (!StringUtil.isEmpty(weeks)) {
                // All seven days, in either of these two orders, give the "all day" text. Any
                // other order of the same seven days goes through the per-day path.
                if (weeks.equals("[0,6,5,4,3,2,1]") || weeks.equals("[0,1,2,3,4,5,6]")) {
                    return getString(R.string.str_device_alarm_all_day);
                }
                JSONArray week = new JSONArray(weeks);
                // Clears the "repeat" prefix only when at least one day follows. Each day index
                // selects a name from array_weekdays2, followed by three spaces.
                if (week.length() > 0) {
                    sb.delete(0, sb.length());
                }
                for (int i = 0; i < week.length(); i++) {
                    sb.append(weekdays[week.optInt(i)] + "   ");
                }
            }
        } catch (JSONException e) {
            // do nothing
        }
        // After a JSON error, whatever was built so far is returned.
        return sb.toString();
    }

    /**
     * Turns "HH:mm" times into the integers the device takes, then sends the motion setting, so
     * this is the only path that pushes detection to the camera.
     */
    public void timeToFormatter(String startTIme, String endTIme) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String mStartTime = formatter.format(new Date()) + " " + startTIme + ":00";
        String mEndtTime = formatter.format(new Date()) + " " + endTIme + ":00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mStartTimeDate;
        Date mEndTimeDate;
        try {
            mStartTimeDate = sdf.parse(mStartTime);
            mEndTimeDate = sdf.parse(mEndtTime);
            // The date is today's and is parsed in the default zone. Adding timeOffset gives the
            // epoch seconds of the same wall-clock time read as UTC. At UTC+8, 08:00 parses to
            // 00:00 UTC, and adding 28800 gives the seconds for 08:00 UTC.
            mFormatterStartTime = (int) (mStartTimeDate.getTime() / 1000) + timeOffset;
            mFormatterEndTime = (int) (mEndTimeDate.getTime() / 1000) + timeOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A null or malformed time makes parsing fail, so the request still goes out with the
        // previous values, which start at 0.
        setMotionDerectReq(mSensitivity, mFormatterStartTime, mFormatterEndTime, mCyclePeriod);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example after cancelling, is ignored entirely.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 14:
                switch (resultCode) {
                    //定时侦测 侦测时间与周期修改
                    case 4:
                        // Only local state changes here. The new time window and cycle reach the
                        // device the next time timeToFormatter runs, which only the detection
                        // switch triggers.
                        mData = data.getStringExtra("TIME_AND_CYCLE");
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        mWeeks = data.getStringExtra("EXTRA_WEEKS");
                        wAlarmReminderTimeAndCycle.setText(mData);
                        if (deviceDetailVo.getDetectStartTime() != null) {
                            mStartTime = deviceDetailVo.getDetectStartTime().substring(0, deviceDetailVo.getDetectStartTime().length() - 3);
                        }
                        if (deviceDetailVo.getDetectEndTime() != null) {
                            mEndTime = deviceDetailVo.getDetectEndTime().substring(0, deviceDetailVo.getDetectEndTime().length() - 3);
                        }
                        mCyclePeriod = weeksToCyclePeriod(mWeeks);
                        break;
                    case 0:
                        // The extra must hold a numeric string, or parseInt throws.
                        mNoticeMode = Integer.parseInt(data.getStringExtra("NOTIFICATION_MODE"));
                        remindModeSubmit();
                        break;
                    case 2:
                        // Only the vo and the label change. mSensitivity keeps its earlier value.
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        int sensitivity = deviceDetailVo.getSensitivity();
                        switch (sensitivity) {
                            case 33:
                                wTvSensitivity.setText(R.string.str_low);
                                break;
                            case 66:
                                wTvSensitivity.setText(R.string.str_middle);
                                break;
                            case 99:
                                wTvSensitivity.setText(R.string.str_high);
                                break;
                        }
                        break;
                    // Push frequency result: the label is refreshed from the returned vo.
                    case 5:
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        wtvMotionDetectionPushFrequency.setText(deviceDetailVo.getPushFrequency() + getString(R.string.minute));
                        break;
                    case 6:
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        // Reset first, because the loop below can only set it to true.
                        isArea = false;
                        area = new byte[64];
                        if (deviceDetailVo != null) {
                            if (deviceDetailVo.getDetectArea().length == 0) {
                                for (int i = 0; i < 60; i++) {
                                    area[i] = (byte) Integer.parseInt("11111111", 2);
                                }
                            } else {
                                for (int i = 0; i < 60; i++) {
                                    if (deviceDetailVo.getDetectArea()[i] == 0) {
                                        isArea = true;
                                    }
                                    area[i] = (byte) deviceDetailVo.getDetectArea()[i];
                                }
                            }
                        } else {
                            for (int i = 0; i < 60; i++) {
                                area[i] = (byte) Integer.parseInt("11111111", 2);
                            }
                        }
                        if (isArea) {
                            wTvArea.setText(getString(R.string.partial_area));
                        } else {
                            wTvArea.setText(getString(R.string.all_area));
                        }
                        break;
                    case 7:
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                        // Sends the PIR value through the handler as message 3, so it uses the
                        // same label mapping as the value read from the device.
                        Message message = myHandle.obtainMessage();
                        message.what = 3;
                        message.arg1 = deviceDetailVo.getPirSensitivity();
                        message.sendToTarget();
                        break;
                }
                break;
        }
    }

    /**
     * 通过P2P下发移动侦测设置
     */
    @SuppressLint("StaticFieldLeak")
    private class SetMotionTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Values captured when the task is created, so later changes to the activity fields do not
         * affect a request already on its way.
         */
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

        /**
         * Runs on a pool thread. The listener reports the device's answer as handler message 1,
         * and a negative return from the call itself is reported right away on the UI thread. The
         * literal 1 and the shared area array are passed on every call.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                int ret = p2PTool.setMotionDerect(sensitivity, startTime, endTime, cyclePeriod, 1, area, new SetMotionDetectionDensitivityListener() {
                    @Override
                    public void setDensitivity(int result) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = result;
                        message.sendToTarget();
                        Log.e("ttt", "设置移动侦测灵敏度结果" + result);
                    }
                });
                // A negative return means the request was not accepted. The dialog is closed here
                // because no listener message will take over.
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    CloudCameraAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            wSwRemoveAlarmAllWeight.setChecked(wSwRemoveAlarmAllWeight.isChecked());
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            } else {
                // Without a P2P client, the dialog is closed and an error is shown; the switch is
                // left as it is.
                CloudCameraAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                    }
                });
            }
            // The result is never used, because no onPostExecute is overridden; all reporting goes
            // through the handler or runOnUiThread.
            return null;
        }
    }

    /**
     * Pushes the reminder sound to the device. The listener forwards the result as handler message
     * 2, which leads to the HTTP step.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetReminderSoundTask extends AsyncTask<Void, Integer, Boolean> {
        int reminderSound;

        public SetReminderSoundTask(int reminderSound) {
            this.reminderSound = reminderSound;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                // The first argument is always 0, and the value is narrowed to a byte (0 or 1).
                int ret = p2PTool.setReminderSound(0, (byte) reminderSound, new SetReminderSoundListener() {
                    @Override
                    public void setReminderSound(int result) {
                        DialogMaker.dismissProgressDialog();
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = result;
                        message.sendToTarget();
                        Log.e("ttt", "设置铃声结果" + result);
                    }
                });
                // A negative return undoes the user's toggle, for the same reason as the revert in
                // remindSoundSubmit.
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    CloudCameraAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            wSwAlarmSound.setChecked(!wSwAlarmSound.isChecked());
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            } else {
                CloudCameraAlarmSettingActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        wSwAlarmSound.setChecked(!wSwAlarmSound.isChecked());
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Joins the P2P callbacks with the UI. Message 1 is the motion result, 2 is the reminder-sound
     * result, and 3 is a PIR sensitivity to display. For 1 and 2, arg1 of zero or more leads to
     * the HTTP submit; a negative value shows an error instead.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.arg1 >= 0) {
                        submit();
                    } else {
                        wSwRemoveAlarmAllWeight.setChecked(wSwRemoveAlarmAllWeight.isChecked());
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                    }
                    break;
                // On success, the progress dialog stays open until remindSoundSubmit's callback
                // closes it.
                case 2:
                    if (msg.arg1 >= 0) {
                        remindSoundSubmit();
                    } else {
                        wSwAlarmSound.setChecked(!wSwAlarmSound.isChecked());
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAlarmSettingActivity.this, R.string.str_server_error);
                    }
                    break;
                // Closes the loading dialog opened by getPirDerectReq. Values 1, 2 and 3 map to
                // low, middle and high; any other value shows the "close" text.
                case 3:
                    DialogMaker.dismissProgressDialog();
                    int sensitivity = msg.arg1;
                    String str = getResources().getString(R.string.close);
                    switch (sensitivity) {
                        case 1:
                            str = getResources().getString(R.string.str_low);
                            break;
                        case 2:
                            str = getResources().getString(R.string.str_middle);
                            break;
                        case 3:
                            str = getResources().getString(R.string.str_high);
                            break;
                    }
                    Log.e("sensitivity", str);
                    tvPirSensitivity.setText(str);
                    break;
            }
        }
    }

    /**
     * Reads the PIR sensitivity from the device. The listener sends it to the handler as message 3
     * and stores it in the vo.
     */
    private class GetPirDerectTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Starts at -1, so a missing client takes the same dialog-closing path as a failed
            // call.
            int ret = -1;
            if (P2PUtil.mClientP2P != null) {
                ret = P2PUtil.mClientP2P.getPirSensitivity(new PirSensitivityListener() {
                    @Override
                    public void pirSensitivityResult(int sensitivity) {
                        Message message = myHandle.obtainMessage();
                        message.what = 3;
                        message.arg1 = sensitivity;
                        message.sendToTarget();
                        // Written to the static vo on the listener's thread, after the message has
                        // been sent.
                        deviceDetailVo.setPirSensitivity(sensitivity);
                    }
                });
            }
            if (ret < 0) {
                // Posted to the main-thread handler, because the dialog must be closed from the UI
                // thread.
                myHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Runs once at the end of initData, and its dialog covers the screen until the PIR read
     * finishes or fails.
     */
    private void getPirDerectReq() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        new GetPirDerectTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with the current vo, replacing any earlier setResult, so the
        // caller gets local edits even when no submit succeeded.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }
}
