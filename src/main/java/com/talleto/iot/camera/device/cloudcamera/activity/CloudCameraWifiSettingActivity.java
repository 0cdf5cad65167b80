/*
 * Moves a connected camera to another WiFi network over the shared P2P client. initData registers
 * the list and result listeners on P2PUtil.mClientP2P, then asks the device for its scanned
 * networks on a pool thread; the list arrives through getWifiListener, which refills mWifiList on
 * the UI thread. Tapping a row asks for a password when enctype is 1, then setWifi sends the
 * choice on a pool thread. setWifiListener reports the outcome and, on success, returns the device
 * record with RESULT_OK. Both listeners are detached in onDestroy.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.adapter.CloudCameraWifiListAdapter;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.entity.WifiInfo;
import com.talleto.p2p.listener.GetWifiListener;
import com.talleto.p2p.listener.SetWifiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配网：通过P2P获取设备扫描到的WiFi列表，选择一个并设置密码
 */
public class CloudCameraWifiSettingActivity extends BaseActivity {
    private DeviceDetailVo deviceDetailVo;
    private BaseP2PTool p2PTool;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and the adapter
     * shows the new rows after notifyDataSetChanged.
     */
    private final List<WifiInfo> mWifiList = new ArrayList<>();
    private CloudCameraWifiListAdapter adapter;

    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraWifiSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The record is not changed here; it is handed back unchanged in the success result.
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_wifi_setting);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.networking_connection);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = findView(R.id.listView);
        adapter = new CloudCameraWifiListAdapter(this, mWifiList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mWifiList directly, which is the filtered list the adapter
                // was built on, so rows and entries line up.
                inputPassword(mWifiList.get(position));
            }
        });
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        p2PTool = P2PUtil.mClientP2P;
        // With no open P2P session the screen stays empty: no listener is registered and nothing
        // is requested.
        if (p2PTool == null) {
            ToastUtil.showToast(this, R.string.str_device_offline);
            return;
        }
        // The listeners must be set before the request below, because the device's answer comes
        // back through them, not through the return value.
        p2PTool.getWifiListListener(getWifiListener);
        p2PTool.setWifiListener(setWifiListener);
        DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A negative return means the request itself failed; otherwise getWifiListener
                // delivers the list later and dismisses the dialog.
                if (p2PTool.getDeviceWifiList() < 0) {
                    showResult(R.string.get_fail);
                }
            }
        });
    }

    private void inputPassword(final WifiInfo wifiInfo) {
        // Only enctype 1 counts as secured; any other value joins with an empty password and shows
        // no dialog.
        final boolean encrypted = wifiInfo.enctype == 1;
        if (!encrypted) {
            setWifi(wifiInfo, "");
            return;
        }
        final EditText etPwd = new EditText(this);
        etPwd.setHint(R.string.str_pwd_hint);
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(wifiInfo.ssid)
                .setView(etPwd)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pwd = etPwd.getText().toString();
                        // An empty password only shows a hint. The button still closes the dialog,
                        // so the user has to tap the row again.
                        if (pwd.isEmpty()) {
                            ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.str_pwd_hint);
                            return;
                        }
                        setWifi(wifiInfo, pwd);
                    }
                })
                .show();
    }

    private void setWifi(final WifiInfo wifiInfo, final String pwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.setting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //WiFi类型 0:无密码 2:WPA2
                byte wifiType = (byte) (wifiInfo.enctype == 1 ? 2 : 0);
                // Sends oldSSID rather than the displayed ssid. A negative return is an immediate
                // failure; otherwise the device's answer arrives through setWifiListener.
                if (p2PTool.setIPNCWifiInfo(wifiInfo.oldSSID, pwd, wifiType, (byte) 0, (byte) 1) < 0) {
                    showResult(R.string.set_fail);
                }
            }
        });
    }

    /**
     * Callers run on pool threads, so the toast and the dialog dismissal are posted to the UI
     * thread.
     */
    private void showResult(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraWifiSettingActivity.this, resId);
            }
        });
    }

    private GetWifiListener getWifiListener = new GetWifiListener() {
        @Override
        public void wifiInfo(final List<WifiInfo> wifiInfo, boolean bOk) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    mWifiList.clear();
                    // Entries whose ssid is null or blank are dropped; for example, three results
                    // with one blank name give two rows.
                    for (WifiInfo info : wifiInfo) {
                        if (info.ssid != null && !info.ssid.trim().isEmpty()) {
                            mWifiList.add(info);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (mWifiList.isEmpty()) {
                        ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.str_no_data);
                    }
                }
            });
        }
    };

    private SetWifiListener setWifiListener = new SetWifiListener() {
        @Override
        public void setWifiRes(final int res) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    // On failure the screen stays open so another network can be tried.
                    if (res < 0) {
                        ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.set_fail);
                        return;
                    }
                    ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.successful_setup);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both listeners keeps the shared P2P client from calling back into this finished
        // screen.
        if (p2PTool != null) {
            p2PTool.getWifiListListener(null);
            p2PTool.setWifiListener(null);
        }
    }
}
