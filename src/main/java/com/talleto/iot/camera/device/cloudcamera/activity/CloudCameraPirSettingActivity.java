/*
 * Lets the user pick one of four PIR sensitivity levels for a camera and saves the choice over the
 * P2P client. The device detail arrives as a serializable extra; tapping a tile writes the
 * matching level into that object at once, and Save sends the level on a background task. The P2P
 * result comes back through a Handler on the main thread: success returns the updated detail with
 * result code 7 and closes the screen, and failure shows an error toast.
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
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.BorderRelativeLayout;
import com.talleto.p2p.listener.PirSensitivityListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudCameraPirSettingActivity extends BaseActivity {

    /**
     * A static cached pool shared by every instance; running the task on it means it does not wait
     * behind other AsyncTasks on the default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The order matches tiles 1 to 4, which map to sensitivity 3 down to 0 in changeModel.
     */
    private int[] modelIds = {R.id.rly_model1, R.id.rly_model2, R.id.rly_model3, R.id.rly_model4};
    @SuppressLint("HandlerLeak")
    private MyHandle myHandle = new MyHandle();
    private DeviceDetailVo deviceDetailVo;

    /**
     * The context must be an Activity, because it is cast to one to call startActivityForResult.
     */
    public static void startActivityForResult(Context activity, DeviceDetailVo deviceDetailVo, int request){
        Intent intent = new Intent(activity, CloudCameraPirSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity)activity).startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_pir_setting);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_pir);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView rightTextView = (TextView) findView(R.id.tv_right);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.str_save);
        rightTextView.setOnClickListener(onClickListener);
        BorderRelativeLayout rly_model1 = (BorderRelativeLayout) findView(R.id.rly_model1);
        BorderRelativeLayout rly_model2 = (BorderRelativeLayout) findView(R.id.rly_model2);
        BorderRelativeLayout rly_model3 = (BorderRelativeLayout) findView(R.id.rly_model3);
        BorderRelativeLayout rly_model4 = (BorderRelativeLayout) findView(R.id.rly_model4);

        rly_model1.setOnClickListener(onClickListener);
        rly_model2.setOnClickListener(onClickListener);
        rly_model3.setOnClickListener(onClickListener);
        rly_model4.setOnClickListener(onClickListener);

        initData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:  // 保存
                    // Sends the value already stored in deviceDetailVo, which the last changeModel
                    // call updated.
                    setPirDerectReq(deviceDetailVo.getPirSensitivity());
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                case R.id.rly_model3:
                case R.id.rly_model4:
                    changeModel(v.getId());
                    break;
            }
        }
    };

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Sensitivity 3 selects tile 1 and 0 selects tile 4; a value outside 0 to 3 leaves no tile
        // selected.
        switch (deviceDetailVo.getPirSensitivity()) {
            case 0:
                changeModel(R.id.rly_model4);
                break;
            case 1:
                changeModel(R.id.rly_model3);
                break;
            case 2:
                changeModel(R.id.rly_model2);
                break;
            case 3:
                changeModel(R.id.rly_model1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller gets the default canceled result and never sees the
        // level changes made on this screen.
        super.onBackPressed();
    }

    //切换模式
    private void changeModel(int which) {
        // For example, tapping rly_model2 stores sensitivity 2, then the loop selects that tile
        // and deselects the other three.
        switch (which) {
            case R.id.rly_model1:
                deviceDetailVo.setPirSensitivity(3);
                break;
            case R.id.rly_model2:
                deviceDetailVo.setPirSensitivity(2);
                break;
            case R.id.rly_model3:
                deviceDetailVo.setPirSensitivity(1);
                break;
            case R.id.rly_model4:
                deviceDetailVo.setPirSensitivity(0);
                break;
        }
        for (int id : modelIds) {
            findView(id).setSelected(which == id);
        }
    }

    /***  设置pir ***/
    private void setPirDerectReq(int pir) {
        DialogMaker.showProgressDialog(this, getString(R.string.setting));
        // The progress dialog shown above is dismissed in MyHandle when any result message
        // arrives.
        new SetPirDerectTask(pir).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private class SetPirDerectTask extends AsyncTask<Void, Integer, Boolean> {

        private int pirSensitivity;

        public SetPirDerectTask(int pirSensitivity) {
            this.pirSensitivity = pirSensitivity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // The listener reports the device's answer, and it may run off the main thread, so
                // it posts a message instead of updating the UI: err 0 becomes message 1
                // (success), anything else becomes message 2 with err in arg1.
                int sta = P2PUtil.mClientP2P.setPirSensitivity(pirSensitivity, new PirSensitivityListener() {
                    @Override
                    public void pirSensitivityResult(int err) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = err == 0 ? 1 : 2;
                        msg.arg1 = err;
                        msg.sendToTarget();
                        Log.e("ttt", "设置pir结果" + err);
                    }
                });
                // A negative return is treated as an immediate failure, and the status is carried
                // in arg1.
                if (sta < 0) {
                    Message msg = myHandle.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = sta;
                    msg.sendToTarget();
                }
            } else {
                // With no P2P client, a failure is posted at once and arg1 stays at its default.
                Message msg = myHandle.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            }
            // The return value is not used; the outcome travels only through myHandle.
            return null;
        }
    }


    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for any message, so the dialog closes on success and on failure.
            DialogMaker.dismissProgressDialog();
            switch (msg.what) {

                case 2:
                    ToastUtil.showToast(CloudCameraPirSettingActivity.this, getString(R.string.edit_error));
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    // Result code 7 with the updated detail under EXTRA_DATA tells the caller the
                    // new level was applied.
                    setResult(7, intent);
                    ToastUtil.showToast(CloudCameraPirSettingActivity.this, R.string.str_modify_success);
                    finish();
                    break;
            }
        }
    }
}
