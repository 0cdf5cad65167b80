/*
 * Lets the user pick one of two reminder sound options for a device and saves the choice. The
 * device detail passed in the intent holds the current value; tapping an option rewrites it and
 * moves the selection highlight. Saving sends the value either over the P2P client, for AP
 * devices, on a background executor that reports back through a Handler, or as an HTTP post. Both
 * paths, on success, hand the updated detail back to the caller with RESULT_OK and finish.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.talleto.iot.camera.view.BorderRelativeLayout;
import com.talleto.p2p.listener.SetReminderSoundListener;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSettingRingActivity extends BaseActivity {
    private static final String TAG = "CameraSettingRingActivity";
    /**
     * Static cached pool shared by every instance, so tasks run on their own threads rather than
     * queueing on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The two option views; changeModel walks this array so that exactly one of them is selected.
     */
    private int[] modelIds = new int[]{R.id.rly_model1, R.id.rly_model2};

    private DeviceDetailVo deviceDetailVo;

    /**
     * The cast requires the context to be an Activity, since the result must come back to it.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent starter = new Intent(context, CameraSettingRingActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_ring);
        // initData must run first, because initView reads deviceDetailVo to choose the initial
        // option.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView textView = findView(R.id.tv_title);
        textView.setText(R.string.str_device_ring);

        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);

        TextView right = findView(R.id.tv_right);

        right.setVisibility(View.VISIBLE);
        right.setText(R.string.str_save);
        right.setTextColor(getResources().getColor(R.color.color_f4a533));
        right.setOnClickListener(onClickListener);


        BorderRelativeLayout model1 = findView(R.id.rly_model1);
        BorderRelativeLayout model2 = findView(R.id.rly_model2);
        model1.setOnClickListener(onClickListener);
        model2.setOnClickListener(onClickListener);
        // Only 0 maps to the second option; any other value, say 2, selects the first, and
        // changeModel then stores 1, so 2 becomes 1 if saved.
        if (deviceDetailVo.getReminderSound() == 0) {
            changeModel(R.id.rly_model2);
        } else {
            changeModel(R.id.rly_model1);

        }

    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Built during construction, so it is ready before onCreate attaches it to the views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rly_model1:
                case R.id.rly_model2:
                    changeModel(v.getId());
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
            }
        }
    };

    /**
     * Stores 1 for the first option and 0 for the second, then refreshes the selection state of
     * both views.
     */
    private void changeModel(int modelViewId) {

        if (modelViewId == R.id.rly_model1) {
            deviceDetailVo.setReminderSound(1);
        } else if (modelViewId == R.id.rly_model2) {
            deviceDetailVo.setReminderSound(0);
        }

        for (int id : modelIds) {
            findView(id).setSelected(modelViewId == id);
        }

    }

    /**
     * The request map is filled in either case but used only on the HTTP branch; AP devices are
     * set directly over P2P.
     */
    private void submit() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("reminderSound", (deviceDetailVo.getReminderSound()));
        if (deviceDetailVo.isAp()) {
            setReminderSoundReq(deviceDetailVo.getReminderSound());
        } else {
            submit(requestDataBase);
        }
    }


    private void submit(final RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();


        String url;
        // When the login mode check is true, no request is sent: the dialog is dismissed and the
        // screen stays open with the choice unsaved.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        url = "https://api.backend.example/api/device/setting/notice/sound";

        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String uri, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                // Only code 200 counts as saved; any other code shows the server's message and
                // leaves the user on this screen to retry.
                if (200 == (baseVo.getCode())) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    // Returns the same deviceDetailVo that changeModel updated, so the caller gets
                    // the new reminderSound value.
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingRingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_submit_failure);
            }

        });
    }


    private void setReminderSoundReq(int reminderSound) {
        new SetReminderSoundTask(reminderSound).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity; the P2P callback posts here so result handling runs there.
     */
    MyHandle myHandle = new MyHandle();

    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 is the reminder sound result; arg1 carries the device result code, where
                // a negative value means failure.
                case 1:
                    DialogMaker.dismissProgressDialog();
                    if (msg.arg1 < 0) {
                        ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_submit_failure);
                        break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_modify_success);
                    break;

            }

        }
    }

    /**
     * Runs the P2P call off the UI thread; the Boolean result is never used, since the outcome
     * travels through myHandle.
     */
    private class SetReminderSoundTask extends AsyncTask<Void, Integer, Boolean> {
        int reminderSound;

        public SetReminderSoundTask(int reminderSound) {
            this.reminderSound = reminderSound;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With no P2P client, nothing is sent and no message is posted, so the screen stays
            // open without feedback.
            if (P2PUtil.mClientP2P != null) {
                // The byte cast keeps only the low 8 bits; the values 0 and 1 set by changeModel
                // pass through unchanged.
                P2PUtil.mClientP2P.setReminderSound(0, (byte) reminderSound, new SetReminderSoundListener() {
                    @Override
                    public void setReminderSound(int result) {
                        DialogMaker.dismissProgressDialog();
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        // Forwarding the raw result lets handleMessage decide success or failure
                        // by its sign.
                        message.arg1 = result;
                        message.sendToTarget();
                        Log.e("ttt", "设置铃声结果" + result);
                    }
                });
            }
            return null;
        }
    }
}
