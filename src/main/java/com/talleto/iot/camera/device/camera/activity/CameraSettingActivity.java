/*
 * Shows a device's settings menu as a list, sends each row tap to a sub-screen or action, and runs
 * the firmware upgrade and remote restart flows. The device object arrives in the intent extra
 * EXTRA_DATA. It is refreshed from the server on each resume unless the device is in AP mode, and
 * it is handed back to the caller on back press. updateData rebuilds the list from that object, so
 * every later refresh must be followed by notifyDataSetChanged. An upgrade request opens a web
 * socket and registers an event listener, whose messages move the progress dialog from waiting to
 * firmware writing to success. The restart runs on a shared thread pool and reports back through a
 * main-thread handler.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.LogUtil;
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
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.Flow4GInformationActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MyServiceStatusActivity;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.RestartDeviceListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettingActivity extends BaseActivity {
    private static final String TAG = CameraSettingActivity.class.getSimpleName();
    /**
     * Every instance shares this pool because it is static. The cached pool creates threads on
     * demand, so each restart task gets its own worker instead of queueing behind other AsyncTasks
     * on the default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    private DeviceDetailVo deviceDetailVo;
    /**
     * The cloud save flag is captured before each device info request and copied onto the fresh
     * object. The server response replaces deviceDetailVo as a whole, and its own value of this
     * flag is dropped.
     */
    private boolean oldCloudSaveStatus;
    /**
     * onActivityResult checks for this code. The other-settings row also starts its screen with
     * the literal 1, so its result is handled under this same code.
     */
    private final int REQUEST_CODE_RECORD_MODE = 1;
    private final int REQUEST_CODE_MOTION_DETECTION = 2;

    /**
     * These ids are stored on the list rows and switched on in onItemClickListener, so they must
     * stay distinct. The value 5 also doubles as the upgrade tag checked in showConfirmDialog.
     */
    private final int TAG_DEVICE_INFO = 1;
    private final int TAG_DEVICE_ALERT = 2;
    private final int TAG_VIDEO_SETTING = 3;
    private final int TAG_OTHER_SETTING = 4;
    private final int TAG_DEVICE_UPGRADES = 5;
    private final int TAG_SERVCIES_SEETING = 6;
    private final int TAG_FLOW_MANAGEMENT_SEETING = 7;


    /**
     * selectionAdapter holds this list by reference, so updateData changes it in place instead of
     * replacing it.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    private TextView tvSubmit;


    /**
     * Plain launch with no result. SINGLE_TOP reuses an instance already at the top of the stack
     * instead of stacking a second one.
     */
    public static void start(Context context, DeviceDetailVo vo) {
        Intent intent = new Intent(context, CameraSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity because of the cast. CLEAR_TOP plus SINGLE_TOP pops any
     * screens above an existing instance and reuses that instance.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo vo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // initData must run first because it builds items, which initView hands to the adapter.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_setting);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        // The right icon is hidden and its click case does nothing, so the scan image has no
        // effect on screen.
        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setVisibility(View.GONE);
        ivRight.setImageResource(R.mipmap.ic_scan);
        ivRight.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // The device object comes from start or startActivityForResult. The rest of the screen
        // reads and replaces this field.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        inflater = LayoutInflater.from(this);
        updateData();
    }

    /**
     * Set to true when an upgrade submission succeeds, and back to false at the first good
     * progress message over the web socket. While it is true, tapping the upgrade row only repeats
     * the notice and sends nothing.
     */
    private boolean isUpdate = false;

    /**
     * Rebuilds the rows in display order, with a separator after each row except the final
     * firmware row. Any caller after the first must call notifyDataSetChanged itself.
     */
    private void updateData() {
        items.clear();
        items.add(new SelectionTemplate(1, TAG_DEVICE_INFO, getString(R.string.str_device_info)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_DEVICE_ALERT, getString(R.string.str_device_alert_setting)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_VIDEO_SETTING, getString(R.string.str_device_video_setting)));
        items.add(SelectionTemplate.addLine());
        // The service and data-plan rows appear only when the default time zone id is
        // Asia/Shanghai and the user locale language is zh. For other users the list goes straight
        // from video settings to other settings.
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai") && LocaleUtils.getUserLocale(this).getLanguage().equals("zh")) {
            // The data management row is further limited to this single product id.
            if (deviceDetailVo.getPid().equals("00002108")) {
                items.add(new SelectionTemplate(1, TAG_FLOW_MANAGEMENT_SEETING, getString(R.string.flow_management)));
                items.add(SelectionTemplate.addLine());
            }
            items.add(new SelectionTemplate(1, TAG_SERVCIES_SEETING, getString(R.string.service_setting)));
            items.add(SelectionTemplate.addLine());
        }
        items.add(new SelectionTemplate(1, TAG_OTHER_SETTING, getString(R.string.str_other_setting)));
        items.add(SelectionTemplate.addLine());
        // The subtitle defaults to the up-to-date text. For example, with getIsUpdate() equal to 1
        // and an update version of v2, it becomes the new-version label followed by v2.
        String text = getResources().getString(R.string.str_current_new_version);
        if (deviceDetailVo != null) {
            if (deviceDetailVo.getIsUpdate() == 1) {
                text = getResources().getString(R.string.str_new_device_version) + deviceDetailVo.getUpdateVersion();
            }
        }
        items.add(new SelectionTemplate(1, TAG_DEVICE_UPGRADES, getString(R.string.str_firmware_upgrade), text));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the video mode result, and the other-settings result that shares code 1, replace
        // the device. A canceled return, or request code 10 from the info screen, leaves it
        // unchanged. The next onResume reloads it from the server anyway, unless the device is in
        // AP mode.
        if (requestCode == REQUEST_CODE_RECORD_MODE && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;

                case R.id.iv_right:
                    break;

                // A restart needs the current user to be the device admin, unless the device is in
                // AP mode. An online value of 1 is handled as offline, as in the row handlers
                // below.
                case R.id.tv_submit:
                    // 重启设备
                    if (!deviceDetailVo.isAp() && !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    if(deviceDetailVo.getOnline() == 1){
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_offline);
                        return;
                    }
                    // Any tag other than 5 picks the restart message and action, and 999 is one
                    // such value.
                    showConfirmDialog(999);
                    break;
            }
        }
    };

    /**
     * Upgrade and restart share this confirmation. Nothing is sent until the positive button is
     * pressed, and cancel just closes the dialog.
     */
    private void showConfirmDialog(final int tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tip)
                .setMessage(tag == 5 ? R.string.str_confirm_upgrades : R.string.str_confirm_restart_device)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (tag == 5) {
                            submitUpdate();
                        } else {
                            new RestartDeviceTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Asks the server to push an upgrade to this device. In the login mode reported by DataUtil,
     * no request is made and the progress dialog closes at once. A 200 code sets isUpdate and
     * starts upgradeTips, which waits for web socket progress. Any other code shows the server
     * message.
     */
    private void submitUpdate() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase reg = new RequestDataBase(this);
        reg.put("deviceNo", deviceDetailVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/upgrades", reg, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) t;
                if (200 == baseVo.getCode()) {
                    isUpdate = true;
                    upgradeTips();
                    ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_update_notice);
                } else {
                    ToastUtil.showToast(CameraSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }


    /**
     * Posts the given fields to the device update endpoint and closes the screen on a 200 code.
     * The success toast is shown through this activity just after finish is requested.
     */
    private void submit(RequestDataBase reg) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/update", reg, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) t;
                if (200 == baseVo.getCode()) {
                    CameraSettingActivity.this.finish();
                    ToastUtil.showToast(CameraSettingActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    @Override
    public void onResume() {
        // The reload runs before super.onResume on every return to the screen, so edits made in
        // sub-screens show up here. AP-mode devices are skipped and keep the copy from the intent.
        if (deviceDetailVo != null) {
            //AP模式不允许
            if (!deviceDetailVo.isAp()) {
                loadData();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in upgradeTips, so web socket messages stop reaching this
        // activity once it is destroyed.
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    private void loadData() {
        if (deviceDetailVo == null) {
            return;
        }
        oldCloudSaveStatus = deviceDetailVo.getIsCloudSaveStatus();
        DialogMaker.showProgressDialog(CameraSettingActivity.this, getString(R.string.str_video_loading_tips));
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase reg = new RequestDataBase(this);
        reg.put("deviceNo", deviceDetailVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/info", reg, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                // A null result is dropped without notice, and the old device object and rows
                // stay.
                if (t == null) {
                    return;
                }
                BaseVo<DeviceDetailVo> baseVo = (BaseVo) t;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        deviceDetailVo = baseVo.getResult();
                        // Restores the flag captured before the request, so the server's value
                        // does not override it.
                        deviceDetailVo.setIsCloudSaveStatus(oldCloudSaveStatus);
                        // An update status of 1 re-enters the upgrade wait flow on every reload
                        // that reports it, reopening the web socket and the dialog.
                        if (deviceDetailVo.getUpdateStatus() == 1) {
                            upgradeTips();
                        }
                        updateData();
                        // Needed because updateData only edits the list the adapter already holds.
                        selectionAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id, not its position, picks the action, so rows can appear or vanish by
            // region without breaking this mapping.
            switch (items.get(position).getId()) {
                case TAG_DEVICE_INFO:
                    CameraInfoActivity.startActivityForResult(CameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_ALERT:
                    // Alert settings need the device reachable over the network. AP-mode or null
                    // devices get the AP tip, and an online value of 1 gets the offline tip.
                    if (deviceDetailVo == null || deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    if(deviceDetailVo.getOnline() == 1){
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_offline);
                        return;
                    }
                    CameraSettingAlarmActivity.start(CameraSettingActivity.this, deviceDetailVo);
                    break;
                case TAG_OTHER_SETTING:
                    // Here a null device falls into the offline toast instead of the AP tip.
                    if(deviceDetailVo != null && deviceDetailVo.getOnline() != 1) {
                        CameraSettingOtherActivity.startActivityForResult(CameraSettingActivity.this, deviceDetailVo, 1);
                    } else {
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_offline);
                        return;
                    }
                    break;
                case TAG_VIDEO_SETTING:
                    if(deviceDetailVo != null && deviceDetailVo.getOnline() != 1) {
                        CameraSettingVideoModeActivity.startActivityForResult(CameraSettingActivity.this, deviceDetailVo, REQUEST_CODE_RECORD_MODE);
                    } else {
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_offline);
                        return;
                    }
                    break;
                case TAG_DEVICE_UPGRADES:
                    // Checks run in order: AP mode, then admin, then online. Only after that does
                    // getIsUpdate choose between confirming an upgrade and saying the firmware is
                    // current. With isUpdate set, a second tap shows the pending notice instead of
                    // sending a second request.
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    if(deviceDetailVo.getOnline() == 1){
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_offline);
                        return;
                    }
                    if (deviceDetailVo.getIsUpdate() == 1) {
                        if (isUpdate) {
                            ToastUtil.showToast(CameraSettingActivity.this, R.string.str_device_update_notice);
                        } else {
                            showConfirmDialog(TAG_DEVICE_UPGRADES);
                        }
                    } else {
                        ToastUtil.showToast(CameraSettingActivity.this, R.string.str_its_the_latest_version);
                    }
                    break;
                case TAG_SERVCIES_SEETING:
                    // My-service status is only reachable for devices that are not in AP mode.
                    // There is no admin or online check, unlike the upgrade row.
                    if (deviceDetailVo == null || deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    //点击进入我的服务页面
                    MyServiceStatusActivity.start(CameraSettingActivity.this, deviceDetailVo, 1);

                    break;
                case  TAG_FLOW_MANAGEMENT_SEETING:
                    Flow4GInformationActivity.start(CameraSettingActivity.this, deviceDetailVo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Hands the possibly refreshed device back to the caller with RESULT_OK on every back
        // press, whether or not anything changed. It then stops any upgrade web socket.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
        MyApplication.getContext().stopWebSocket();
    }


    /**
     * Created during field initialization on the main thread, so it handles messages on the main
     * looper. The restart callback may run on another thread and uses this handler to reach the
     * UI.
     */
    MyHandle myHandle = new MyHandle();

    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only a what of 1 is acted on. The restart code in arg1 is not read, so any reply is
            // reported as success and returns to the main screen.
            if (message.what == 1) {
                ToastUtil.showToast(CameraSettingActivity.this, R.string.str_operation_success);
                MainActivity.start(CameraSettingActivity.this);
            }
        }
    }

    private class RestartDeviceTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // With no P2P client, nothing is sent and no message arrives, so the user gets no
            // feedback. The listener answers later, after doInBackground has already returned.
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.restartDevice(new RestartDeviceListener() {
                    @Override
                    public void restartDevice(int code) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = code;
                        message.sendToTarget();
                    }
                });
            }
            return null;
        }
    }

    BuildBean backDialog;

    /**
     * Opens the web socket for this device and shows a loading dialog that stays until parseData
     * dismisses it. Any earlier dialog is dismissed first, so repeated calls from submitUpdate and
     * loadData do not stack dialogs.
     */
    public void upgradeTips() {
        MyApplication.getContext().startWebSocket(deviceDetailVo.getDeviceNo());
        EventManager.getInstance().registerListener(onNotifyListener);
        DialogUIUtils.dismiss(backDialog);
        backDialog = DialogUIUtils.showLoading(this, getResources().getString(R.string.str_device_upgrade_tips), false, true, false, true);
        backDialog.show();
    }

    /**
     * Only webSocketMessage events are handled, and their payload must be a String, since
     * parseData casts to that.
     */
    private EventManager.OnNotifyListener onNotifyListener = new EventManager.OnNotifyListener() {
        @Override
        public void onNotify(Object object, String tag) {
            switch (tag) {
                case "webSocketMessage":
                    parseData((String) object);
                    break;
            }
        }
    };

    /**
     * Expects an object with integer cmd and type, plus a result object holding integer code and
     * string msg. A missing field throws JSONException, which is logged, and the message is
     * ignored.
     */
    private void parseData(String object) {
        try {
            JSONObject jsonObject = new JSONObject(object);
            int cmd = jsonObject.getInt("cmd");
            int type = jsonObject.getInt("type");
            int code = jsonObject.getJSONObject("result").getInt("code");
            String msg = jsonObject.getJSONObject("result").getString("msg");
            switch (cmd) {
                case 0:
                    // For cmd 0 with type 2, a non-negative code clears isUpdate so the row can be
                    // tapped again, and swaps in the firmware writing dialog. A negative code
                    // shows msg and closes the dialog.
                    if (type == 2) {
                        if (code >= 0) {
                            isUpdate = false;
                            DialogUIUtils.dismiss(backDialog);
                            backDialog = DialogUIUtils.showLoading(CameraSettingActivity.this, getResources().getString(R.string.str_device_write_firmware_tips)
                                    , false, true, false, true);
                            backDialog.show();
                            // Closes whatever dialog backDialog holds after 180000 ms, three
                            // minutes, even if no completion message arrives.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    DialogUIUtils.dismiss(backDialog);
                                }
                            }, 180000);
                        } else {
                            ToastUtil.showToast(CameraSettingActivity.this, msg);
                            DialogUIUtils.dismiss(backDialog);
                        }
                    }
                    break;
                case 3:
                    // cmd 3 with type 7 ends the flow. The dialog closes, device info is reloaded
                    // to refresh the version row, and the web socket is stopped. Other cmd values
                    // are ignored.
                    if (type == 7) {
                        DialogUIUtils.dismiss(backDialog);
                        ToastUtil.showToast(CameraSettingActivity.this, getResources().getString(R.string.str_device_upgrade_success_tips));
                        loadData();
                        MyApplication.getContext().stopWebSocket();
                    }
                    break;
            }

        } catch (
                JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
    }
}
