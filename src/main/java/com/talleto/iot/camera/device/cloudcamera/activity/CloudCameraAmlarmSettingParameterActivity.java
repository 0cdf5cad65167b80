/*
 * Lets the user edit one camera alarm setting, chosen by the EXTRA_PARAMTER_TYPE extra, and
 * returns the outcome to the launching activity under a result code specific to that setting.
 * initView reads the extras through initData, shows only the radio group for that setting and
 * checks the button matching the current DeviceDetailVo value. On save, alarm sound and
 * notification mode are returned at once. Sensitivity, video length and push frequency are first
 * sent to the device through the P2P tool in a background AsyncTask, whose listener posts the
 * device result to MyHandle on the main thread. A non-negative result there starts an HTTP POST,
 * and only a 200 reply sets the result and finishes the screen.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.SetMotionDetectionPushFrequencyListener;
import com.talleto.p2p.listener.SetVideoLengthListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 云摄像头报警设置参数界面
 */
public class CloudCameraAmlarmSettingParameterActivity extends BaseActivity {

    /**
     * Selects which setting the screen edits; the switches in initView, the save handler and
     * submit all branch on it, so a value other than the five known keys shows no group and saves
     * nothing.
     */
    private String paramterType;
    private RadioButton wRbAlarmSound;
    private RadioButton wRbAlarmSoundMute;
    private RadioButton wRbSensitivityHigh;
    private RadioButton wRbSensitivityAmid;
    private RadioButton wRbSensitivityLow;
    private RadioButton wRbNotificationModeDefault;
    private RadioButton wRbNotificationModeSound;

    /**
     * Sensitivity picked on save, one of 99, 66 or 33; it stays 0 if no sensitivity button is
     * checked, and submit sends it unchanged.
     */
    private int mSensitivity;//灵敏度
    /**
     * Start and end of the detection window as epoch seconds shifted by timeOffset;
     * timeToFormatter fills them just before the device request.
     */
    private int mFormatterStartTime;
    private int mFormatterEndTime;

    /**
     * Weekday mask as an int, parsed from mCyclePeriodBinary in initData.
     */
    private int mCyclePeriod;//布防周期
    /**
     * initData builds this by appending to it, so it relies on starting empty for each activity
     * instance; it holds eight characters once built.
     */
    private String mCyclePeriodBinary = "";//布防周期二进制字符串
    /**
     * Detection weekdays as text, e.g. an array {0, 1, 5} becomes "[0,1,5]"; the mask is built
     * from substring checks on this string.
     */
    private String mWeeks;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Detection window times with the last three characters cut off, e.g. "08:30:00" becomes
     * "08:30"; they stay null when the device record has no time.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Offset in whole hours; integer division truncates, so a +05:30 zone (19800 seconds) gives 5.
     */
    private int localTimeZone;
    /**
     * Taken from P2PUtil.mClientP2P in initData; each task checks it for null and reports failure
     * with -1 when it is absent.
     */
    private BaseP2PTool p2PTool;
    private RadioButton wRbVideoDuration5;
    private RadioButton wRbVideoDuration10;
    private RadioButton wRbVideoDuration15;
    private RadioButton wRbVideoDuration30;
    private RadioButton wRbMotionDetectionPushFrequency1;
    private RadioButton wRbMotionDetectionPushFrequency3;
    private RadioButton wRbMotionDetectionPushFrequency5;
    private RadioButton wRbMotionDetectionPushFrequency10;
    private RadioButton wRbMotionDetectionPushFrequency30;
    /**
     * Local zone offset from UTC in seconds at the moment initData ran, including any daylight
     * saving then in effect, e.g. 28800 for UTC+8.
     */
    private int timeOffset;
    /**
     * Static, so one cached pool is shared by every instance; executeOnExecutor on it lets tasks
     * run in parallel instead of on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created while the activity is constructed on the main thread, so this Handler is bound to
     * the main looper and handleMessage runs there; the P2P listeners only post messages to it.
     */
    MyHandle myHandle = new MyHandle();

    public CloudCameraAmlarmSettingParameterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_cloud_camera_amlarm_setting_parameter);

        initView();

    }

    @Override
    public void initView() {
        // initData must run first: the switch below reads paramterType and deviceDetailVo, and a
        // missing EXTRA_PARAMTER_TYPE would make the string switch throw a NullPointerException.
        initData();
        //标题栏
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);//返回
        TextView tvRight = (TextView) findViewById(R.id.tv_right);//保存
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);//标题
        tvRight.setText(R.string.str_save);
        tvRight.setVisibility(View.VISIBLE);

        //添加点击事件
        tvLeft.setOnClickListener(onClickListener);
        tvRight.setOnClickListener(onClickListener);


        // All groups are looked up, but only the one for paramterType is made visible below; the
        // rest keep the visibility set in the layout.
        RadioGroup wRgSensitivity = (RadioGroup) findViewById(R.id.rg_sensitivity);
        RadioGroup wRgAlarmSound = (RadioGroup) findViewById(R.id.rg_alarm_sound);
        RadioGroup wRgNotificationMode = (RadioGroup) findViewById(R.id.rg_notification_mode);
        RadioGroup wRgVideoDuration = (RadioGroup) findViewById(R.id.rg_video_duration);
        RadioGroup wRgMotionDetectionPushFrequency = (RadioGroup) findViewById(R.id.rg_motion_detection_push_frequency);
        wRbNotificationModeDefault = (RadioButton) findViewById(R.id.rb_notification_mode_default);
        wRbNotificationModeSound = (RadioButton) findViewById(R.id.rb_notification_mode_sound);
        wRbAlarmSound = (RadioButton) findViewById(R.id.rb_alarm_sound);
        wRbAlarmSoundMute = (RadioButton) findViewById(R.id.rb_alarm_sound_mute);
        wRbSensitivityHigh = (RadioButton) findViewById(R.id.rb_sensitivity_high);
        wRbSensitivityAmid = (RadioButton) findViewById(R.id.rb_sensitivity_amid);
        wRbSensitivityLow = (RadioButton) findViewById(R.id.rb_sensitivity_low);
        wRbVideoDuration5 = (RadioButton) findViewById(R.id.rb_video_duration_5);
        wRbVideoDuration10 = (RadioButton) findViewById(R.id.rb_video_duration_10);
        wRbVideoDuration15 = (RadioButton) findViewById(R.id.rb_video_duration_15);
        wRbVideoDuration30 = (RadioButton) findViewById(R.id.rb_video_duration_30);
        wRbMotionDetectionPushFrequency1 = (RadioButton) findViewById(R.id.rb_motion_detection_push_frequency_1);
        wRbMotionDetectionPushFrequency3 = (RadioButton) findViewById(R.id.rb_motion_detection_push_frequency_3);
        wRbMotionDetectionPushFrequency5 = (RadioButton) findViewById(R.id.rb_motion_detection_push_frequency_5);
        wRbMotionDetectionPushFrequency10 = (RadioButton) findViewById(R.id.rb_motion_detection_push_frequency_10);
        wRbMotionDetectionPushFrequency30 = (RadioButton) findViewById(R.id.rb_motion_detection_push_frequency_30);
        // Each case shows its group and checks the button whose value equals the current device
        // value; a value outside the listed cases leaves no button checked, so saving then picks
        // no new value.
        switch (paramterType) {
            case "sensitivity":
                tvTitle.setText(R.string.sensitivity);
                wRgSensitivity.setVisibility(View.VISIBLE);
                //设置
                switch (deviceDetailVo.getSensitivity()) {
                    // Sensitivity is stored as 99, 66 or 33 for high, middle and low; the save
                    // handler writes back the same three numbers.
                    case 99:
                        wRbSensitivityHigh.setChecked(true);
                        break;
                    case 66:
                        wRbSensitivityAmid.setChecked(true);
                        break;
                    case 33:
                        wRbSensitivityLow.setChecked(true);
                        break;
                }
                break;
            case "alarm_sound":
                tvTitle.setText(R.string.str_device_ring);
                wRgAlarmSound.setVisibility(View.VISIBLE);

                switch (deviceDetailVo.getReminderSound()) {
                    case 0:
                        wRbAlarmSoundMute.setChecked(true);
                        break;
                    case 1:
                        wRbAlarmSound.setChecked(true);
                        break;
                }

                break;
            case "notification_mode":
                tvTitle.setText(R.string.str_device_notice_mode);
                wRgNotificationMode.setVisibility(View.VISIBLE);

                switch (deviceDetailVo.getNoticeMode()) {
                    case 1:
                        wRbNotificationModeDefault.setChecked(true);
                        break;
                    case 2:
                        wRbNotificationModeSound.setChecked(true);
                        break;
                }

                break;
            case "video_duration":
                tvTitle.setText(R.string.str_record_length);
                wRgVideoDuration.setVisibility(View.VISIBLE);
                // Video length and push frequency are held in minutes on DeviceDetailVo and are
                // multiplied by 60 only when sent to the device.
                switch (deviceDetailVo.getVideoLength()) {
                    case 5:
                        wRbVideoDuration5.setChecked(true);
                        break;
                    case 10:
                        wRbVideoDuration10.setChecked(true);
                        break;
                    case 15:
                        wRbVideoDuration15.setChecked(true);
                        break;
                    case 30:
                        wRbVideoDuration30.setChecked(true);
                        break;
                }
                break;

            case "motion_detection_push_frequency":
                tvTitle.setText(R.string.alarm_interval);
                wRgMotionDetectionPushFrequency.setVisibility(View.VISIBLE);
                switch (deviceDetailVo.getPushFrequency()) {
                    case 1:
                        wRbMotionDetectionPushFrequency1.setChecked(true);
                        break;
                    case 3:
                        wRbMotionDetectionPushFrequency3.setChecked(true);
                        break;
                    case 5:
                        wRbMotionDetectionPushFrequency5.setChecked(true);
                        break;
                    case 10:
                        wRbMotionDetectionPushFrequency10.setChecked(true);
                        break;
                    case 30:
                        wRbMotionDetectionPushFrequency30.setChecked(true);
                        break;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void initData() {
        // Both extras are the ones written by startActivityForResult; this step also takes the
        // shared P2P client and derives the time-zone offset, weekday mask and trimmed window
        // times used by later saves.
        paramterType = getIntent().getStringExtra("EXTRA_PARAMTER_TYPE");
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_PARAMTER");
        p2PTool = P2PUtil.mClientP2P;
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        localTimeZone = timeOffset / 3600;
        //处理星期字符串
        mWeeks = Arrays.toString(deviceDetailVo.getDetectCycleTime()).replace(" ", "").trim();

        // Bit layout of the eight-character string, most significant first: day 0, then days 6
        // down to 1, then a final bit. Example: detect days [0,1,5] give "1" + "010001" + "1" =
        // "10100011", which parses to 163.
        if (mWeeks.contains("0")) {
            mCyclePeriodBinary += "1";
        } else {
            mCyclePeriodBinary += "0";
        }
        // Counting down from 6 places higher-numbered days in higher bits.
        for (int i = 6; i > 0; i--) {
            if (mWeeks.contains(String.valueOf(i))) {
                mCyclePeriodBinary += "1";
            } else {
                mCyclePeriodBinary += "0";
            }
        }
        // The lowest bit is set whatever days are selected.
        mCyclePeriodBinary += "1";
        // A base-2 parse of eight digits yields 0 to 255, so it fits an int, and the fixed lowest
        // bit makes the result odd.
        mCyclePeriod = Integer.parseInt(mCyclePeriodBinary, 2);
        // Drops the seconds part so timeToFormatter can append ":00" itself; a string shorter than
        // three characters would make substring throw.
        if (deviceDetailVo.getDetectStartTime() != null)
            mStartTime = deviceDetailVo.getDetectStartTime().substring(0, deviceDetailVo.getDetectStartTime().length() - 3);
        if (deviceDetailVo.getDetectEndTime() != null)
            mEndTime = deviceDetailVo.getDetectEndTime().substring(0, deviceDetailVo.getDetectEndTime().length() - 3);
    }

    /**
     * The context is cast to Activity, so it must be one; the two extras set here are the ones
     * initData reads back, and the caller gets this screen's result codes in onActivityResult.
     */
    public static void startActivityForResult(Context context, String paramterType, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent it = new Intent(context, CloudCameraAmlarmSettingParameterActivity.class);
        it.putExtra("EXTRA_PARAMTER_TYPE", paramterType);
        it.putExtra("EXTRA_PARAMTER", deviceDetailVo);
        ((Activity) context).startActivityForResult(it, requestCode);
    }

    /**
     * Back finishes with no result set; Save dispatches on paramterType. Result codes handed back:
     * 0 for notification mode, 1 for alarm sound, 2 for sensitivity, 3 for video length and 5 for
     * push frequency.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left://返回键
                    finish();
                    break;
                case R.id.tv_right://保存
                    Toast.makeText(CloudCameraAmlarmSettingParameterActivity.this, R.string.successfully_saved, Toast.LENGTH_SHORT);

                    // This intent is only filled and returned in the alarm sound and notification
                    // mode cases; the other cases build their own result intent after the server
                    // accepts the change.
                    Intent intent = new Intent();
                    switch (paramterType) {
                        case "sensitivity":
                            if (wRbSensitivityHigh.isChecked()) {
                                mSensitivity = 99;
                            } else if (wRbSensitivityAmid.isChecked()) {
                                mSensitivity = 66;
                            } else if (wRbSensitivityLow.isChecked()) {
                                mSensitivity = 33;
                            }
                            // Sensitivity is applied through the motion detection call, which also
                            // needs the window and weekday mask, so timeToFormatter converts the
                            // window and then starts the device request.
                            timeToFormatter(mStartTime, mEndTime);
                            break;
                        case "alarm_sound":
                            //报警音  0:静音,1:声音
                            if (wRbAlarmSound.isChecked()) {
                                intent.putExtra("ALARM_SOUND", "1");
                            } else if (wRbAlarmSoundMute.isChecked()) {
                                intent.putExtra("ALARM_SOUND", "0");
                            }
                            // Alarm sound and notification mode go back as strings without any
                            // device or server call; if neither button is checked the intent
                            // carries no extra.
                            setResult(1, intent);
                            finish();
                            break;
                        case "notification_mode":
                            //告知模式  1:默认,2:声音
                            if (wRbNotificationModeDefault.isChecked()) {
                                intent.putExtra("NOTIFICATION_MODE", "1");
                            } else if (wRbNotificationModeSound.isChecked()) {
                                intent.putExtra("NOTIFICATION_MODE", "2");
                            }
                            setResult(0, intent);
                            finish();
                            break;
                        case "video_duration":
                            if (wRbVideoDuration5.isChecked()) {
                                // The choice is written into deviceDetailVo before the device
                                // confirms it; if a later step fails the screen stays open and the
                                // object is not returned.
                                deviceDetailVo.setVideoLength(5);
                            } else if (wRbVideoDuration10.isChecked()) {
                                deviceDetailVo.setVideoLength(10);
                            } else if (wRbVideoDuration15.isChecked()) {
                                deviceDetailVo.setVideoLength(15);
                            } else if (wRbVideoDuration30.isChecked()) {
                                deviceDetailVo.setVideoLength(30);
                            }
                            // Minutes to seconds for the device, e.g. 15 becomes 900.
                            setVideoLengthReq(deviceDetailVo.getVideoLength() * 60);
                            break;
                        case "motion_detection_push_frequency":
                            if (wRbMotionDetectionPushFrequency1.isChecked()) {
                                deviceDetailVo.setPushFrequency(1);
                            } else if (wRbMotionDetectionPushFrequency3.isChecked()) {
                                deviceDetailVo.setPushFrequency(3);
                            } else if (wRbMotionDetectionPushFrequency5.isChecked()) {
                                deviceDetailVo.setPushFrequency(5);
                            } else if (wRbMotionDetectionPushFrequency10.isChecked()) {
                                deviceDetailVo.setPushFrequency(10);
                            } else if (wRbMotionDetectionPushFrequency30.isChecked()) {
                                deviceDetailVo.setPushFrequency(30);
                            }
                            // Same conversion, e.g. 3 minutes becomes 180 seconds; submit later
                            // sends the server the unconverted minutes.
                            setMotionDetectionPushFrequency(deviceDetailVo.getPushFrequency() * 60);
                            break;
                    }
                    break;
            }
        }
    };

    private void setVideoLengthReq(int mVideoLength) {
        // The progress dialog is shown on the main thread before the background call; it is
        // dismissed by the task's error path, by the handler's failure branch or by the HTTP
        // callbacks.
        DialogMaker.showProgressDialog(CloudCameraAmlarmSettingParameterActivity.this, getString(R.string.setting));
        SetVideoLengthTask task = new SetVideoLengthTask(mVideoLength);
        task.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * doInBackground always returns null; the outcome travels through myHandle as a what = 3
     * message, not through onPostExecute.
     */
    private class SetVideoLengthTask extends AsyncTask<Void, Integer, Boolean> {
        int videoLength;

        public SetVideoLengthTask(int videoLength) {
            this.videoLength = videoLength;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // The listener does no UI work itself; it forwards the device result as arg1, and
                // handleMessage on the main thread decides between the server submit and an error
                // toast.
                int resultCode = p2PTool.setVideoLength(0, videoLength, new SetVideoLengthListener() {
                    @Override
                    public void setVideoLengthResult(int a) {
                        Message m = myHandle.obtainMessage();
                        m.what = 3;
                        m.arg1 = a;
                        m.sendToTarget();
                        Log.e("ttt", "设置录像长度结果" + a);
                    }
                });

                // A negative immediate return is shown here, with the dialog dismissed on the UI
                // thread, instead of going through the handler as SetMotionTask does.
                if (resultCode < 0) {
                    Log.d("设备返回错误码----->", resultCode + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                        }
                    });
                }
            } else {
                // No P2P client: sends -1 so the handler takes its failure branch.
                myHandle.obtainMessage(3, -1, 0).sendToTarget();
            }
            return null;
        }
    }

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
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                    }
                    break;
                case 3:
                    if (msg.arg1 >= 0) {
                        videoLengthSubmit();
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                    }
                    break;
                case 4:
                    if (msg.arg1 >= 0) {
                        submit();
                        Log.d("移动侦测推送频率", "成功,可推送到服务器");
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                    }
                    break;
            }
        }

    }

    private void videoLengthSubmit() {
        // Runs on the main thread once the device accepted the new length, sending the same
        // seconds value (minutes times 60). The request is built before the getLoginMode check;
        // when that returns true, only the dialog is dismissed: nothing is posted, no result is
        // set and the screen stays open.
        RequestDataBase mRequestDataBase = new RequestDataBase(this);
        mRequestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        mRequestDataBase.put("videoLength", deviceDetailVo.getVideoLength() * 60);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/device/camera/setting/video/length", mRequestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                // Only code 200 counts as success; the updated deviceDetailVo goes back under
                // EXTRA_DATA with result code 3. Any other code shows the server message and
                // leaves the screen open for another try.
                if (200 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(3, intent);
                    finish();
                    ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, baseVo.getMessage());
                }

            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
            }
        });
    }


    private void setMotionDetectionPushFrequency(int pushFrequency) {
        // Same pattern as setVideoLengthReq, with the task reporting through what = 4.
        DialogMaker.showProgressDialog(CloudCameraAmlarmSettingParameterActivity.this, getString(R.string.setting));
        setMotionDetectionPushFrequencyTask task = new setMotionDetectionPushFrequencyTask(pushFrequency);
        task.executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private class setMotionDetectionPushFrequencyTask extends AsyncTask<Void, Integer, Boolean> {

        int pushFrequency;

        public setMotionDetectionPushFrequencyTask(int pushFrequency) {
            this.pushFrequency = pushFrequency;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // The listener forwards the device result as a what = 4 message; the value sent is
                // in seconds.
                int resultCode = p2PTool.setMotionDetectionPushFrequency(pushFrequency, new SetMotionDetectionPushFrequencyListener() {
                    @Override
                    public void setMotionDetectionPushFrequency(int a) {
                        Message m = myHandle.obtainMessage();
                        m.what = 4;
                        m.arg1 = a;
                        m.sendToTarget();
                        Log.e("ttt", "设置推送频率结果" + a);
                    }
                });
                // As in SetVideoLengthTask, a negative immediate return is shown here on the UI
                // thread rather than routed through myHandle.
                if (resultCode < 0) {
                    Log.d("设备返回错误码----->", resultCode + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                        }
                    });
                }
            } else {
                // No P2P client: -1 sends the handler to its failure branch.
                myHandle.obtainMessage(4, -1, 0).sendToTarget();
            }
            return null;
        }

    }

    //移动侦测
    private void setMotionDerectReq(int mSensitivity, int canshu1, int canshu2, int canshu3) {
        // The four arguments are passed on unchanged to SetMotionTask as sensitivity, start time,
        // end time and weekday mask, in that order.
        DialogMaker.showProgressDialog(CloudCameraAmlarmSettingParameterActivity.this, getString(R.string.setting));
        SetMotionTask task = new SetMotionTask(mSensitivity, canshu1, canshu2, canshu3);
        task.executeOnExecutor(FULL_TASK_EXECUTOR);
    }


    /**
     * Holds the values captured when the task is created; doInBackground sends them to the device
     * together with a 64-byte detection area.
     */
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
            if (p2PTool != null) {
                // The device record's area array is copied element by element, each int narrowed
                // to its low eight bits, so it must have at most 64 entries or the loop throws
                // ArrayIndexOutOfBoundsException.
                byte[] detectArea = new byte[64];
                if (deviceDetailVo != null) {
                    if (deviceDetailVo.getDetectArea().length != 0) {
                        for (int i = 0; i < deviceDetailVo.getDetectArea().length; i++) {
                            detectArea[i] = (byte) deviceDetailVo.getDetectArea()[i];
                        }
                    } else {
                        // With no stored area, the first 60 bytes get all bits set (255, which is
                        // -1 as a byte) and the last four stay 0.
                        for (int i = 0; i < 60; i++) {
                            detectArea[i] = (byte) Integer.parseInt("11111111", 2);
                        }
                    }
                } else {
                    // A missing device record gets the same all-set default as an empty area.
                    for (int i = 0; i < 60; i++) {
                        detectArea[i] = (byte) Integer.parseInt("11111111", 2);
                    }
                }
                // Reports through a what = 1 message carrying the device result as arg1.
                int resultCode = p2PTool.setMotionDerect(sensitivity, startTime, endTime, cyclePeriod, 1, detectArea, new SetMotionDetectionDensitivityListener() {
                    @Override
                    public void setDensitivity(int a) {
                        Message m = myHandle.obtainMessage();
                        m.what = 1;
                        m.arg1 = a;
                        m.sendToTarget();
                        Log.e("ttt", "设置移动侦测灵敏度结果" + a);
                    }
                });
                // Unlike the other two tasks, a negative immediate return is sent to myHandle, so
                // the handler's failure branch dismisses the dialog.
                if (resultCode < 0) {
                    Log.d("设备返回错误码----->", resultCode + "");
                    myHandle.obtainMessage(1, resultCode, 0).sendToTarget();
                }
            } else {
                // -1 stands for a missing P2P client.
                myHandle.obtainMessage(1, -1, 0).sendToTarget();
            }
            return null;
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        // Shared by the sensitivity and push frequency flows after the device accepted the change;
        // it sends the device number, p2P = true and only the field matching paramterType. Push
        // frequency goes out in minutes, unlike the seconds given to the device, and the
        // getLoginMode check ends the flow as in videoLengthSubmit.
        RequestDataBase mRequestDataBase = new RequestDataBase(this);
        mRequestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        mRequestDataBase.put("p2P", true);
        switch (paramterType) {
            case "sensitivity":

                mRequestDataBase.put("sensitivity", mSensitivity);
                break;
            case "motion_detection_push_frequency":
                mRequestDataBase.put("pushFrequency", deviceDetailVo.getPushFrequency());
                break;
        }

        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(CloudCameraAmlarmSettingParameterActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera.example/api/device/camera/setting/detection", mRequestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo wBaseVo = (BaseVo) obj;
                // On code 200 the sensitivity case stores mSensitivity in deviceDetailVo before
                // returning it with code 2, while push frequency was already written at save time
                // and returns with code 5; finish runs after either case.
                if (200 == wBaseVo.getCode()) {
                    switch (paramterType) {
                        case "sensitivity":
                            Intent intent = new Intent();
                            deviceDetailVo.setSensitivity(mSensitivity);
                            intent.putExtra("EXTRA_DATA", deviceDetailVo);
                            setResult(2, intent);
                            break;
                        case "motion_detection_push_frequency":
                            Intent intent1 = new Intent();
                            intent1.putExtra("EXTRA_DATA", deviceDetailVo);
                            setResult(5, intent1);
                            break;
                    }
                    finish();
                } else {
                    // A non-200 reply shows the server message and keeps the screen open, so the
                    // device may already hold the new value while the caller receives nothing.
                    ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, wBaseVo.getMessage());
                }

            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 把时间字符串转时间戳
     */
    public void timeToFormatter(String startTime, String endTime) {
        // Both times are combined with today's date and parsed in the default time zone into epoch
        // seconds, then timeOffset is added. Example in UTC+8: "08:30" parses to the instant of
        // 00:30 UTC, and adding 28800 gives the epoch seconds of 08:30 UTC, the local clock time
        // read as if it were UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startTime = sdf.format(new Date()) + " " + startTime + ":00";
        endTime = sdf.format(new Date()) + " " + endTime + ":00";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            // If parsing fails, for example when a null time becomes "null:00", the exception is
            // only printed and the fields keep whatever they held before.
            mFormatterStartTime = (int) (sdf1.parse(startTime).getTime() / 1000);
            mFormatterEndTime = (int) (sdf1.parse(endTime).getTime() / 1000);
            mFormatterStartTime += timeOffset;
            mFormatterEndTime += timeOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so pressing save for sensitivity always sends a device
        // request.
        setMotionDerectReq(mSensitivity, mFormatterStartTime, mFormatterEndTime, mCyclePeriod);
    }
}
