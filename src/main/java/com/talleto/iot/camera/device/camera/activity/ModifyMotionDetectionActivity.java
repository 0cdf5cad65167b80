/*
 * Lets the user pick one of four motion-detection sensitivity levels for a camera and apply it.
 * The choice lives in deviceDetailVo's sensitivity field. Saving first sends the value to the
 * camera over P2P on a background task, and the task reports back through a main-thread handler.
 * For non-AP devices, the handler then posts the same value to the server. A 200 reply returns the
 * updated device to the caller with RESULT_OK. The param map built in submit() is shared with the
 * handler and must exist before message 1 arrives.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import com.talleto.iot.camera.util.NotificationUtils;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.BorderRelativeLayout;
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModifyMotionDetectionActivity extends BaseActivity {
    private DeviceDetailVo deviceDetailVo;
    /**
     * changeModel loops over these ids to mark exactly the chosen layout as selected and clear the
     * other three.
     */
    private int[] modelIds = {R.id.rly_model1, R.id.rly_model2, R.id.rly_model3, R.id.rly_model4};


    /**
     * The context is cast to Activity, so it must be one. The caller receives the updated device
     * in its result under "EXTRA_DATA".
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode){
        Intent intent=new Intent(context,ModifyMotionDetectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_motion_detection);

        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_motion_detection);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView tvRight = (TextView)findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);

        BorderRelativeLayout rlyMode1 = (BorderRelativeLayout)findView(R.id.rly_model1);
        BorderRelativeLayout rlyMode2 = (BorderRelativeLayout)findView(R.id.rly_model2);
        BorderRelativeLayout rlyMode3 = (BorderRelativeLayout)findView(R.id.rly_model3);
        BorderRelativeLayout rlyMode4 = (BorderRelativeLayout)findView(R.id.rly_model4);
        rlyMode1.setOnClickListener(onClickListener);
        rlyMode2.setOnClickListener(onClickListener);
        rlyMode3.setOnClickListener(onClickListener);
        rlyMode4.setOnClickListener(onClickListener);
        // Maps the stored value to a level: 0 goes to model4, above 66 to model1, 34 to 66 to
        // model2, anything else to model3. For example, 50 selects model2. changeModel then
        // overwrites the value with that level's fixed number, so 50 becomes 66.
        if(deviceDetailVo.getSensitivity()==0) {
            changeModel(R.id.rly_model4);
        }else if (deviceDetailVo.getSensitivity()>66){
            changeModel(R.id.rly_model1);
        }else if(deviceDetailVo.getSensitivity()>33){
            changeModel(R.id.rly_model2);
        }else {
            changeModel(R.id.rly_model3);
        }
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo)getIntent().getSerializableExtra("EXTRA_DATA");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                case R.id.rly_model3:
                case R.id.rly_model4:
                    changeModel(v.getId());
                    break;
                default:
                    break;
            }
        }
    };


    private void changeModel(int layoutId){
        // Each level stores a fixed value: 99, 66, 33, or 0 for any other id. These land back in
        // the same level under initView's thresholds.
        if(layoutId==R.id.rly_model1){
            deviceDetailVo.setSensitivity(99);
        }else if(layoutId==R.id.rly_model2){
            deviceDetailVo.setSensitivity(66);
        }else if(layoutId==R.id.rly_model3){
            deviceDetailVo.setSensitivity(33);
        }else {
            deviceDetailVo.setSensitivity(0);
        }
        for (int id : modelIds) {
            findView(id).setSelected(layoutId==id);
        }
    }


    /**
     * Built by submit() and read later by the handler on message 1, which adds the p2P flag before
     * the server call.
     */
    RequestDataBase param = null;

    private void submit() {
        param = new RequestDataBase(this);
        param.put("deviceNo", deviceDetailVo.getDeviceNo());
        param.put("sensitivity", deviceDetailVo.getSensitivity());
        // A non-zero sensitivity sends nothing until NotificationUtils.OpenNotificationSetting
        // calls onNext. That path exists only on KITKAT or later.
        if(deviceDetailVo.getSensitivity()!=0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                NotificationUtils.OpenNotificationSetting(this, new NotificationUtils.OnNextLitener() {
                    @Override
                    public void onNext() {
                        DialogMaker.showProgressDialog(ModifyMotionDetectionActivity.this, getString(R.string.str_submitting));
                        setMotionDerectReq(deviceDetailVo.getSensitivity());
                    }
                });
            }
        }else{
            // A sensitivity of 0 skips the notification step and goes straight to the device
            // request.
            DialogMaker.showProgressDialog(ModifyMotionDetectionActivity.this, getString(R.string.str_submitting));
            setMotionDerectReq(deviceDetailVo.getSensitivity());
        }
    }


    /**
     * Sends the setting to the server. It is reached only from the handler after the device call
     * has reported back.
     */
    private void submit(RequestDataBase param) {
        Type type = new TypeToken<BaseVo>() {}.getType();
        // When DataUtil.getLoginMode returns true, the server call is skipped. Only the dialog is
        // closed, no result is set and the screen stays open.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/camera/setting/detection", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) result;
                // Only code 200 counts as success. Any other code shows the server's message and
                // leaves the screen open so the user can retry.
                if (200 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_modify_success);
                    finish();
                } else {
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_submit_failure);
            }
        });
    }



    /**
     * One static cached pool is shared by every instance, so tasks run in parallel instead of on
     * AsyncTask's serial default executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 设置移动侦测灵敏度
     */
    private void setMotionDerectReq(int sensitivity) {
        // Keeps the P2P call off the main thread. Its outcome arrives through myHandle, not
        // through onPostExecute, since doInBackground returns null.
        new SetMotionTask(sensitivity).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private class SetMotionTask extends AsyncTask<Void, Integer, Boolean> {
        int sensitivity;

        public SetMotionTask(int sensitivity) {
            this.sensitivity = sensitivity;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            //设置移动侦测灵敏度
            if (P2PUtil.mClientP2P != null) {
                byte[] channel = new byte[64];
                channel[1] = 0;
                // There are two reporting paths. The listener posts message 1 with the device's
                // answer in arg1, and a negative immediate return posts message 2. Routing both
                // through the handler brings them back to the main thread whatever thread the
                // listener runs on.
                int result = P2PUtil.mClientP2P.setMotionDerect(sensitivity,0,0,0,0, channel, new SetMotionDetectionDensitivityListener() {
                    @Override
                    public void setDensitivity(int result) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = result;
                        msg.sendToTarget();
                        Log.e("ttt" , "设置移动侦测灵敏度结果" + result);
                    }


                });
                //返回值<0失败
                if (result < 0) {
                    Message msg = myHandle.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = result;
                    msg.sendToTarget();
                }
            } else {
                // With no P2P client there is nothing to call, so failure is reported at once.
                myHandle.sendEmptyMessage(2);
            }
            return null;
        }
    }


    /**
     * Created by a field initializer while the activity is constructed on the main thread. The
     * no-argument Handler binds to that thread's looper, so dialogs and toasts here run on the UI
     * thread.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Non-AP devices also save the value on the server, marked with p2P true. For
                    // AP devices the device call is the whole operation, so only the dialog is
                    // closed and the screen stays open.
                    if (!deviceDetailVo.isAp()) {
                        param.put("p2P", true);
                        submit(param);
                    } else {
                        DialogMaker.dismissProgressDialog();
                    }
                    break;
                // Covers both a negative return from setMotionDerect and a missing P2P client.
                case 2:
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, getString(R.string.edit_error));
                    break;
                default:
                    break;
            }
        }
    }

    MyHandle myHandle = new MyHandle();



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the device handed back under request code 10, replacing the one this screen holds.
        if ( requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo)data.getSerializableExtra("EXTRA_DATA");
        }
    }
}
