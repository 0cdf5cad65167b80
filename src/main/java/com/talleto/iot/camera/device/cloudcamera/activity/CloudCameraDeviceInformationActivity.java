/*
 * Shows the details of one camera device passed in through the Intent extra "EXTRA_DATA" and
 * offers rename, QR code, password change, network setup, deletion and firmware upgrade from that
 * screen. start() launches it for a result; onCreate sets the layout and calls initView, which
 * binds the views and one click listener and then calls initData to read the device object into a
 * static field and fill the rows. Every action handler reads that static field, and child screens
 * opened with request code 10 can replace it through onActivityResult, after which onResume
 * redraws the name. Deletion goes through an HTTP post, while upgrade triggers an over-the-air
 * update through the shared P2P client and then runs a two-minute progress countdown.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.camera.activity.CameraModifyNameActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.view.CircleProgressBar;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudCameraDeviceInformationActivity extends BaseActivity {

    private TextView wTvDeviceName;
    private TextView wTvDeviceModle;
    private LinearLayout wLyFirmwareUpgrade;
    private LinearLayout wBtDeleteDeviceReboot;
    private TextView wTvNetwork;
    private TextView wTvSignalStrength;
    private TextView wTvDeveiceNumber;
    private TextView wTvFirmwareVersion;
    private TextView wIsFirmwareUpgrade;
    /**
     * Static, so one value is shared by every instance of this activity; it is assigned in
     * initData and onActivityResult and read by onResume and all click handlers, which dereference
     * it without a null check.
     */
    private static DeviceDetailVo deviceDetailVo;
    /**
     * Set true once triggerDeviceOta reports success; while true, a further tap on firmware
     * upgrade only shows a notice instead of reopening the confirm dialog.
     */
    private boolean isUpdate = false;
    private CircleProgressBar circleProgressBar;
    /**
     * Made visible only when the OTA trigger returns a non-negative result; the progress bar
     * inside it is fed elapsed seconds from 0 to 120.
     */
    private RelativeLayout wRlUpdateProgress;
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private LinearLayout wLyIp;
    private TextView wTvIp;
    private View wViewIP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_device_information);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from a child screen this runs after onActivityResult, so a name changed
        // there shows here; an empty name keeps the current text.
        if (!deviceDetailVo.getDeviceName().isEmpty()) {
            wTvDeviceName.setText(deviceDetailVo.getDeviceName());
        }
    }

    /**
     * Looks up the views and attaches the shared onClickListener to the six clickable rows;
     * initData is called last because it writes into the fields assigned here.
     */
    @Override
    public void initView() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.str_device_info));
        LinearLayout lyDeviceName = (LinearLayout) findViewById(R.id.ly_device_name);
        //二维码
        LinearLayout lyDeviceQr = (LinearLayout) findViewById(R.id.ly_device_qr);
        LinearLayout lyChangePassword = (LinearLayout) findViewById(R.id.ly_change_password);
        LinearLayout lyNetworking = (LinearLayout) findViewById(R.id.ly_networking);
        wLyFirmwareUpgrade = (LinearLayout) findViewById(R.id.ly_firmware_upgrade);
        wBtDeleteDeviceReboot = (LinearLayout) findViewById(R.id.bt_delete_device_reboot);
        lyDeviceName.setOnClickListener(onClickListener);
        lyDeviceQr.setOnClickListener(onClickListener);
        lyChangePassword.setOnClickListener(onClickListener);
        lyNetworking.setOnClickListener(onClickListener);
        wBtDeleteDeviceReboot.setOnClickListener(onClickListener);
        wLyFirmwareUpgrade.setOnClickListener(onClickListener);
        wTvDeviceName = (TextView) findViewById(R.id.tv_device_name);
        wTvDeviceModle = (TextView) findViewById(R.id.tv_device_modle);
        wTvNetwork = (TextView) findViewById(R.id.tv_network);
        wTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        wTvDeveiceNumber = (TextView) findViewById(R.id.tv_deveice_number);
        wTvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);
        wIsFirmwareUpgrade = (TextView) findViewById(R.id.is_firmware_upgrade);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.circleProgressbar);
        wRlUpdateProgress = (RelativeLayout) findViewById(R.id.rl_update_progress);
        wViewIP = findViewById(R.id.view_ip);
        wTvIp = (TextView) findViewById(R.id.tv_ip);
        wLyIp = (LinearLayout) findViewById(R.id.ly_ip);
        initData();
    }

    @Override
    public void initData() {
        // Expects a DeviceDetailVo serialized under "EXTRA_DATA", as put there by start(); the
        // lines that follow dereference it directly.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // AP devices lose the upgrade and delete rows; the other rows stay visible, but their
        // handlers show an AP tip instead of acting.
        if (deviceDetailVo.isAp()){
            wLyFirmwareUpgrade.setVisibility(View.GONE);
            wBtDeleteDeviceReboot.setVisibility(View.GONE);
        }
        wTvDeviceName.setText(deviceDetailVo.getDeviceName());
        // Looks up the model name among MainActivity's pid rules, matching pid case-insensitively
        // and requiring a non-null password; if several rules match, the last one wins, and with
        // no match the model text is left unset.
        for (int i = 0; i < MainActivity.devicesPidRule.size(); i++) {
            if (MainActivity.devicesPidRule.get(i).getPid().equalsIgnoreCase(deviceDetailVo.getPid()) && MainActivity.devicesPidRule.get(i).getPassword() != null) {
                wTvDeviceModle.setText(MainActivity.devicesPidRule.get(i).getName());
            }
        }
        // Type 0 shows the network name, while 1 and 2 show fixed labels; any other value leaves
        // the row's text as laid out.
        if (deviceDetailVo.getNetworkType() == 0) {
            wTvNetwork.setText(deviceDetailVo.getNetworkName());
        } else if (deviceDetailVo.getNetworkType() == 1) {
            wTvNetwork.setText(R.string.networking_connection);
        } else if (deviceDetailVo.getNetworkType() == 2) {
            wTvNetwork.setText(R.string.mobile_connection);
        }
        // The signal-strength row shows the uid value as text, and only when it is present.
        if (deviceDetailVo.getUid() != null) {
            wTvSignalStrength.setText(String.valueOf(deviceDetailVo.getUid()));
        }
        wTvDeveiceNumber.setText(deviceDetailVo.getNumber());
        wTvFirmwareVersion.setText(getString(R.string.current_version) + deviceDetailVo.getVersion());
        // An update flag of 1 reveals the upgrade marker; any other value leaves its visibility as
        // laid out.
        if (deviceDetailVo != null && deviceDetailVo.getIsUpdate() == 1) {
            wIsFirmwareUpgrade.setVisibility(View.VISIBLE);
        }
        // For non-AP devices only the admin keeps the delete row, decided by comparing the
        // device's admin id with the logged-in user's id; AP devices already lost the row above.
        if (!deviceDetailVo.isAp()&& !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            wBtDeleteDeviceReboot.setVisibility(View.GONE);
        }

        // Replaces the version text set a few lines above, appending the compile time formatted
        // with the pattern yyyy-MM-dd HH:mm:ss.
        wTvFirmwareVersion.setText(getString(R.string.current_version) + deviceDetailVo.getVersion()+getString(R.string.str_compile_time) + DateUtil.getFormatSDate(deviceDetailVo.getCompileTime(), "yyyy-MM-dd HH:mm:ss"));

        // A local IP equal to "0" hides both the IP row and its divider view; any other string,
        // including an empty one, is shown as is.
        if (!"0".equals(deviceDetailVo.getLocalIp())){
            wTvIp.setText(deviceDetailVo.getLocalIp());
        }else {
            wLyIp.setVisibility(View.GONE);
            wViewIP.setVisibility(View.GONE);
        }
    }

    /**
     * The context must be an Activity because it is cast to start this screen for a result with
     * the caller's requestCode; CLEAR_TOP with SINGLE_TOP brings back an existing instance of this
     * screen, clearing screens above it, rather than stacking a new one.
     */
    public static void start(Context context, DeviceDetailVo vo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraDeviceInformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * One listener dispatches on view id. Rename, QR code and network setup only check for AP
     * mode; password change and firmware upgrade also require the current user to be the device
     * admin and stop when getOnline() returns 1, checked in that order.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                //设备重命名
                case R.id.ly_device_name:
                    if (deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }

                    // Request code 10 is shared with password change and network setup, so
                    // onActivityResult handles all three alike.
                    CameraModifyNameActivity.startActivityForResult(CloudCameraDeviceInformationActivity.this, deviceDetailVo, 10);
                    break;
                //设备二维码
                case R.id.ly_device_qr:
                    if (deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    CloudCameraDeviceQrActivity.start(CloudCameraDeviceInformationActivity.this, deviceDetailVo);
                    break;
                //修改密码
                case R.id.ly_change_password:
                    if (deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }

                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    // getOnline() equal to 1 stops here with the offline toast; any other value
                    // lets the password change go ahead.
                    if (deviceDetailVo.getOnline() == 1) {
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_device_offline);
                        return;
                    }
                    CloudCameraChangePasswordActivity.startActivityForResult(CloudCameraDeviceInformationActivity.this, deviceDetailVo, 10);

                    break;
                //设备配网
                case R.id.ly_networking:
                    if (deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }

                    CloudCameraWifiSettingActivity.start(CloudCameraDeviceInformationActivity.this, deviceDetailVo, 10);
                    break;
                //删除设备
                case R.id.bt_delete_device_reboot:
                    // No AP or admin check here because initData already hides this row for AP
                    // devices and for users who are not the admin.
                    deviceDelDialog();
                    break;
                //固件升级

                case R.id.ly_firmware_upgrade:
                    if (deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    if (deviceDetailVo.getOnline() == 1) {
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_device_offline);
                        return;
                    }
                    // Update flag 1 means an update exists: a first tap asks for confirmation, and
                    // a tap after a successful trigger only shows a notice; any other flag reports
                    // the device as up to date.
                    if (deviceDetailVo.getIsUpdate() == 1) {
                        if (isUpdate) {
                            ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_device_update_notice);
                            return;
                        }
                        showConfirmDialog();
                    } else {
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_its_the_latest_version);
                    }
                    break;

            }
        }
    };

    /**
     * Builds the delete confirmation; only the confirm button calls submitDel, and cancel just
     * closes the dialog.
     */
    private void deviceDelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tip).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDel();
            }
        }).setNegativeButton(R.string.str_cancel, null);
        // The message depends on cloud-save status: devices with it on get the removal text,
        // others the plain delete confirmation.
        if (!deviceDetailVo.getIsCloudSaveStatus()) {
            builder.setMessage(R.string.str_confirm_del_device);
        } else {
            builder.setMessage(R.string.remove_device_context);
        }
        builder.show();
    }

    /**
     * Shows a blocking progress dialog, posts the device number and dismisses the dialog in both
     * callbacks so it does not stay open after the request ends.
     */
    private void submitDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The Gson TypeToken tells HttpUtil to parse the response as BaseVo, which is why
        // onSuccess can cast the object directly.
        Type type = new TypeToken<BaseVo>() {}.getType();
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://cloud.example/api/device/delete", dataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) object;
                // Only code 200 counts as success and returns to MainActivity; any other code
                // shows the server's own message and keeps this screen open.
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_operation_success);
                    MainActivity.start(CloudCameraDeviceInformationActivity.this);
                } else {
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Confirming starts submitUpdate; cancelling changes nothing, so isUpdate keeps its value.
     */
    private void showConfirmDialog() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_upgrades)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitUpdate();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();

    }

    /**
     * triggerDeviceOta runs on a pool thread so the P2P call does not block the UI, and its result
     * is handled back on the UI thread because that part touches views. If the shared client is
     * null the runnable ends with no visible change.
     */
    private void submitUpdate() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    final int result = P2PUtil.mClientP2P.triggerDeviceOta();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-negative result counts as an accepted trigger; a negative one
                            // shows the failure toast and leaves isUpdate false.
                            if (result >= 0) {
                                wRlUpdateProgress.setVisibility(View.VISIBLE);
                                // The timer below runs for 120000 ms and ticks once per second,
                                // driving the progress bar.
                                isUpdate = true;
                                //倒计时120秒
                                new CountDownTimer(60000 * 2, 1000) {
                                    @Override
                                    public void onTick(long from) {
                                        // Turns the remaining milliseconds into elapsed seconds:
                                        // with 90000 ms left, 120 - 90 gives 30, so the bar climbs
                                        // from near 0 towards 120.
                                        int process = 120 - (int) (from / 1000);
                                        circleProgressBar.setProgress(process);
                                    }

                                    // 倒计时完
                                    @Override
                                    public void onFinish() {
                                        // When the two minutes pass, success is reported without
                                        // querying the device; this screen then finishes and
                                        // MainActivity is started.
                                        CustomToast.showToast(CloudCameraDeviceInformationActivity.this, getString(R.string.str_update_suc));
                                        finish();
                                        MainActivity.start(CloudCameraDeviceInformationActivity.this);
                                    }
                                }.start();
                            } else {
                                CustomToast.showToast(CloudCameraDeviceInformationActivity.this, getString(R.string.str_device_update_fail));
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK replaces the shared device object with the one the
        // child screen returned under "EXTRA_DATA"; of the rows, only the name is redrawn, in
        // onResume.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

}
