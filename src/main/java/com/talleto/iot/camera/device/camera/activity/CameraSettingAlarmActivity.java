/*
 * Shows a device's alarm settings as a list of rows and opens an editor screen for the row tapped.
 * On start it asks the camera over P2P, on a shared thread pool, for its motion-detection
 * sensitivity and its reminder sound. Each reply is copied into deviceDetailVo and posted to the
 * main-thread handler, which rebuilds the rows and refreshes the adapter. Editor screens hand back
 * an updated device detail through onActivityResult, which also rebuilds the list. The adapter
 * shares the list field, so every rebuild changes it in place and must be followed by
 * notifyDataSetChanged to show.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAmlarmSettingParameterActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.GetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.GetReminderSoundListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSettingAlarmActivity extends BaseActivity {
    private static final String TAG = "CameraSettingAlarmActivity";
    /**
     * Static cached pool shared by every instance, so the two P2P query tasks started in initData
     * run at the same time instead of queuing behind each other in AsyncTask's default serial
     * executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Packed firmware version set in initData; it stays 0 when the device reports no version,
     * which hides the push-frequency row.
     */
    private long mVersion;
    /**
     * Row ids matched in onItemClickListener; these values don't set the display order, which
     * updateData fixes as detection, push frequency, ring, then notice mode.
     */
    private final int TAG_DEVICE_DETECTION = 1;//移动侦测
    private final int TAG_DEVICE_PUSH_FREQUENCY = 4;//推送频率
    private final int TAG_DEVICE_RING = 2;//设备铃声
    private final int TAG_DEVICE_NOTICE_MODE = 3;//提醒方式

    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    /**
     * Row models for the list; the adapter keeps this same list object, so updateData clears and
     * refills it rather than replacing it.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private LayoutInflater inflater;
    private DeviceDetailVo deviceDetailVo;
    AccountInfo accountInfo;

    /**
     * The device detail travels as a Serializable extra under "EXTRA_DATA", the key initData reads
     * back.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent starter = new Intent(context, CameraSettingAlarmActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm);
        // initData must come first because it loads the deviceDetailVo and accountInfo the rows
        // need. Its P2P replies are handled on the main looper only after onCreate returns, and by
        // then initView has made the adapter.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView textView = findView(R.id.tv_title);
        textView.setText(R.string.str_device_alert_setting);

        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);


        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);

        recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);

    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        inflater = LayoutInflater.from(this);

        new GetEventTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        new GetReminderSoundTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        if (deviceDetailVo.getVersion() != null) {
            // pack the dotted version segments into one comparable number
            String[] version = deviceDetailVo.getVersion().split("\\.");
            final long t3 = version[3].length() < 2 ? Long.parseLong(version[3]) * 10L : Long.parseLong(version[3]);
            final long t2 = version[2].length() < 2 ? Long.parseLong(version[2]) * 1000L : Long.parseLong(version[2]) * 100L;
            final long t1 = version[1].length() < 2 ? Long.parseLong(version[1]) * 100000L : Long.parseLong(version[1]) * 10000L;
            final long t0 = version[0].length() < 2 ? Long.parseLong(version[0]) * 10000000L : Long.parseLong(version[0]) * 1000000L;
            mVersion = t0 + t1 + t2 + t3;
            Log.d("mVersion------------->", mVersion + "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows each time the screen returns. This call doesn't notify the adapter, so
        // the change shows at the first layout or when onActivityResult or the handler redraws.
        updateData();
    }

    private void updateData() {
        items.clear();
        // Only 0, 33, 66 and 99 map to off, low, middle and high. Any other value adds no
        // detection row, but the divider below is still added.
        switch (deviceDetailVo.getSensitivity()) {
            case 0:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.close)));
                break;
            case 33:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_low)));
                break;
            case 66:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_middle)));
                break;
            case 99:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_high)));
                break;
        }
        items.add(SelectionTemplate.addLine());
        if (mVersion >= 10101030) {
            items.add(new SelectionTemplate(1, TAG_DEVICE_PUSH_FREQUENCY, getString(R.string.alarm_interval), deviceDetailVo.getPushFrequency() + getString(R.string.minute)));
            items.add(SelectionTemplate.addLine());
        }
        // 0 shows mute and 1 shows beep; other values leave out the row but keep the divider.
        switch (deviceDetailVo.getReminderSound()) {
            case 0:
                items.add(new SelectionTemplate(1, TAG_DEVICE_RING, getString(R.string.str_device_ring), getString(R.string.str_device_mute)));
                break;
            case 1:
                items.add(new SelectionTemplate(1, TAG_DEVICE_RING, getString(R.string.str_device_ring), getString(R.string.str_device_beep)));
                break;
        }
        items.add(SelectionTemplate.addLine());
        // AP devices get no notice-mode row. Its value comes from the account, not the device, and
        // modes other than 0 and 1 add no row.
        if (!deviceDetailVo.isAp()) {
            switch (accountInfo.getNoticeMode()) {
                case 0:
                    items.add(new SelectionTemplate(1, TAG_DEVICE_NOTICE_MODE, getString(R.string.str_device_notice_mode), getString(R.string.str_device_default)));
                    break;
                case 1:
                    items.add(new SelectionTemplate(1, TAG_DEVICE_NOTICE_MODE, getString(R.string.str_device_notice_mode), getString(R.string.str_device_shock)));
                    break;
            }
            items.add(SelectionTemplate.addLine());
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * Request 10 is shared by the motion-detection, ring and notice screens, and only RESULT_OK
     * replaces the device detail. The rows are rebuilt and redrawn on every return, including
     * cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                }
                break;

        }
        // Request 14 is the push-frequency screen, which reports a change with result code 5. Its
        // extra is read only when data came back.
        if (data != null) {
            switch (requestCode) {
                case 14:
                    if (resultCode == 5) {
                        deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    }
                    break;
            }
        }
        updateData();
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * doInBackground only sends the motion-detection query and returns null; the reply arrives
     * later through the listener. With no P2P client nothing is sent, and the row keeps the value
     * from the intent.
     */
    private class GetEventTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {

            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getMotionDerect(new GetMotionDetectionDensitivityListener() {
                    @Override
                    public void getDensitivity(int startTime1, int endTime1, int startTime2, int endTime2, int enable, byte[] group) {
                        // The reply's first argument carries the sensitivity. It is stored here
                        // and again in the handler, whose message 1 rebuilds the rows on the main
                        // thread.
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = startTime1;
                        deviceDetailVo.setSensitivity(startTime1);
                        message.sendToTarget();
                    }
                });
                Log.e("ttt", "GerMotionDerectReq");
            }

            return null;
        }


    }

    /**
     * Same pattern as GetEventTask for the reminder sound, which is posted as message 2.
     */
    private class GetReminderSoundTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getReminderSound(new GetReminderSoundListener() {
                    @Override
                    public void getReminderSound(int reminderSound) {
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = reminderSound;
                        deviceDetailVo.setReminderSound(reminderSound);
                        message.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    MyHandle myHandle = new MyHandle();

    /**
     * Created as a field on the main thread, so it is bound to the main looper and its list
     * rebuilds and adapter updates run where views may be touched.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries a sensitivity and message 2 a reminder sound in arg1. Both rebuild
            // every row, not just the one that changed.
            switch (msg.what) {
                case 1:
                    deviceDetailVo.setSensitivity(msg.arg1);
                    updateData();
                    selectionAdapter.notifyDataSetChanged();

                    break;
                case 2:
                    deviceDetailVo.setReminderSound(msg.arg1);
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rows are looked up by adapter position in items, so positions count the divider rows
            // that updateData adds.
            switch (items.get(position).getId()) {

                // The detection, ring and notice editors all use request code 10, which
                // onActivityResult handles alike. Push frequency uses 14 and names the setting it
                // edits with a key string.
                case TAG_DEVICE_DETECTION:
                    ModifyMotionDetectionActivity.startActivityForResult(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_RING:
                    CameraSettingRingActivity.startActivityForResult(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_NOTICE_MODE:
                    CameraSettingNoticeActivity.start(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_PUSH_FREQUENCY:
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CameraSettingAlarmActivity.this, "motion_detection_push_frequency", deviceDetailVo, 14);
                    break;
            }
        }
    };


}
