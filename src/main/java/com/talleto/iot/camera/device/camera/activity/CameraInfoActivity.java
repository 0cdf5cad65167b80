/*
 * Shows a device's details as a list of selection rows and offers renaming, password change, QR
 * display and deletion. The device arrives as the EXTRA_DATA extra and is kept in a static field,
 * and updateData rebuilds the rows from it. The rows are rebuilt again when the rename screen
 * returns under request code 10, or when a P2P device-info callback posts message 1 to myHandle.
 * Row taps are routed by row id in onItemClickListener, which refuses AP devices and, for password
 * changes, also non-admin users and devices whose online flag is 1. Deletion goes through a
 * confirmation dialog and a POST, and a successful POST sends the user to MainActivity.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraDeviceQrActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.listener.GetDeviceInfoListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Device information
 */
public class CameraInfoActivity extends BaseActivity {

    private static final String TAG = "CameraInfoActivity";

    /**
     * These are the row ids given to SelectionTemplate and matched in onItemClickListener.
     * TAG_DEVICE_NO and TAG_UID have no case there, so tapping those rows does nothing.
     */
    private final int TAG_MODIFY_NAME = 1;
    private final int TAG_DEVICE_NO = 2;
    private final int TAG_MODIFY_PWD = 3;
    private final int TAG_UID = 4;
    private final int QR_NUMBER = 5;
    private LayoutInflater inflater;
    private SelectionAdapter selectionAdapter;
    private List<SelectionTemplate> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance and outlives this activity. initData and
     * onActivityResult overwrite it, and the P2P callback mutates it.
     */
    private static DeviceDetailVo deviceDetailVo;
    private TextView tvSubmit;
    private TextView tvVersion;
    private TextView tvPid;
    /**
     * Cached pool used for GetDeviceInfoTask, so the task starts at once instead of queuing behind
     * other AsyncTasks on the default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private int operation;

    /**
     * The context must be an Activity because it is cast before startActivityForResult. The result
     * comes back to that activity under the given request code.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceVo, int operation) {
        Intent intent = new Intent(context, CameraInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        ((Activity) context).startActivityForResult(intent, operation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_info);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        tvVersion = (TextView) findView(R.id.tv_version);
        tvPid = (TextView) findView(R.id.tv_pid);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
        initData();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (deviceDetailVo != null) {
            // AP devices fetch their version from the P2P client in the background and never show
            // the delete button. Other devices show it only when their admin id equals the
            // logged-in user's id.
            if (deviceDetailVo.isAp()) {
                new GetDeviceInfoTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                tvSubmit.setVisibility(View.GONE);
            }else{
                if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                    tvSubmit.setVisibility(View.GONE);
                }
            }
            // Builds the rows at once from the intent data. For AP devices the rows are rebuilt a
            // second time when the P2P version arrives.
            updateData();
        } else {
            // With no device data the list stays empty and deletion is hidden, so only the hint
            // toast appears.
            tvSubmit.setVisibility(View.GONE);
            ToastUtil.showToast(this, R.string.camera_info_hint);
        }
    }

    private void updateData() {
        // Clearing first means repeated calls from onActivityResult and myHandle replace the rows
        // instead of appending duplicates.
        items.clear();
        items.add(new SelectionTemplate(1, TAG_MODIFY_NAME, getString(R.string.str_device_name), deviceDetailVo.getDeviceName()));
        items.add(SelectionTemplate.addLine());
        // The QR row and its separator are added only for this pid value, which moves later rows
        // down by two. Clicks look up the row at the tapped position and switch on its id, so
        // routing still works.
        if ("00002108".equals(deviceDetailVo.getPid())) {
            items.add(new SelectionTemplate(10, QR_NUMBER, getString(R.string.device_qr)));
            items.add(SelectionTemplate.addLine());
        }
        items.add(new SelectionTemplate(1, TAG_DEVICE_NO, getString(R.string.str_device_id), String.valueOf(deviceDetailVo.getNumber()), false));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_UID, "UID", String.valueOf(deviceDetailVo.getUid()), false));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_MODIFY_PWD, getString(R.string.str_modify_pwd)));
        items.add(SelectionTemplate.addLine());
        tvVersion.setText(deviceDetailVo.getVersion());
        // The pid label is set only when a pid exists; otherwise it keeps the layout's text.
        if (deviceDetailVo.getPid() != null) {
            tvPid.setText("pid:" + deviceDetailVo.getPid());
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    deviceDelDialog();
                    break;
            }
        }
    };

    /**
     * Confirming calls submitDel; the negative button only closes the dialog.
     */
    private void deviceDelDialog() {
        AlertDialog.Builder building = new AlertDialog.Builder(this);
        building.setTitle(R.string.str_tip).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDel();
            }
        }).setNegativeButton(R.string.str_cancel, null);

        // Devices with cloud save status on get the remove_device_context message instead of the
        // plain delete confirmation.
        if (!deviceDetailVo.getIsCloudSaveStatus()) {
            building.setMessage(R.string.str_confirm_del_device);
        } else {
            building.setMessage(R.string.remove_device_context);
        }
        building.show();
    }

    /**
     * Posts the device number to the delete endpoint. The progress dialog is closed on every exit
     * path: the early return, success, a server error code and a transport error.
     */
    private void submitDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // When DataUtil.getLoginMode returns true, no request is sent and the dialog shown above
        // is closed at once.
        if (DataUtil.getLoginMode(this)) { DialogMaker.dismissProgressDialog(); return; }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String response, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                // Only code 200 counts as deleted and leads to MainActivity. Any other code shows
                // the server's message and the user stays on this screen.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(CameraInfoActivity.this, R.string.str_operation_success);
                    MainActivity.start(CameraInfoActivity.this);
                } else {
                    ToastUtil.showToast(CameraInfoActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String error, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraInfoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ids without a case reach default and are ignored.
            switch (items.get(position).getId()) {
                case TAG_MODIFY_NAME:
                    // Each action first refuses AP devices with the same tip toast.
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // Request code 10 must match the check in onActivityResult, which picks up the
                    // renamed device.
                    CameraModifyNameActivity.startActivityForResult(CameraInfoActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_MODIFY_PWD:
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // The checks run in order: AP, then admin, then offline. For example, an
                    // offline device owned by another user shows the not-admin toast, not the
                    // offline one.
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    // 1 means the device is offline
                    if (deviceDetailVo.getOnline() == 1) {
                        ToastUtil.showToast(CameraInfoActivity.this, R.string.str_device_offline);
                        return;
                    }
                    CameraVerificationPasswordActivity.start(CameraInfoActivity.this, deviceDetailVo);
                    break;
                case QR_NUMBER:
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    CloudCameraDeviceQrActivity.start(CameraInfoActivity.this, deviceDetailVo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rename under request code 10 is handled. The returned EXTRA_DATA
        // replaces the static device before the rows are rebuilt and the adapter is notified.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            updateData();
            selectionAdapter.notifyDataSetChanged();
        }
    }

    private MyHandler handlerUtil = new MyHandler(this);

    private static class MyHandler extends HandlerUtil<CameraInfoActivity> {

        public MyHandler(CameraInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(CameraInfoActivity activity, Message message) {
            if (activity == null || activity.isFinishing()) return;
        }
    }

    MyHandle myHandle = new MyHandle();

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main looper. This lets the P2P callback's message rebuild the rows and notify the
     * adapter on the UI thread.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 is the only value handled; the P2P listener below sends it.
            if (msg.what == 1) {
                updateData();
                selectionAdapter.notifyDataSetChanged();
            }
        }
    }

    private class GetDeviceInfoTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... defaultUidVOS) {
            // Queries only when a P2P client exists. Otherwise the version stays as it came in the
            // intent.
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.getDeviceInfo(new GetDeviceInfoListener() {
                    @Override
                    public void deviceInfo(CameraInfo cameraInfo) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        // The version is written to the shared device before the message is sent,
                        // so updateData on the main thread puts the new value into tvVersion.
                        deviceDetailVo.setVersion(cameraInfo.getVersion());
                        message.sendToTarget();
                    }
                });

            }
            // Always returns null; the result arrives later through the listener, not through
            // onPostExecute.
            return null;
        }
    }

}
