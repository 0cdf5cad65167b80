/*
 * Waits up to 200 seconds for a device found by serial number to come online, then binds it to a
 * room and opens the success screen. A timeout, a 404 lookup or any bind failure opens a failure
 * screen instead. A CountDownTimer drives both the progress display and polling: every fifth tick
 * calls queryDevice. Once the device reports online, the timer stops and control passes through
 * loadRoom to bindDevice. Every failure on that path ends in bindFailed, and the isQuerying and
 * isBinding flags stop overlapping requests.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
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
import com.talleto.iot.camera.bean.QRCodeNetworkingBean;
import com.talleto.iot.camera.device.devicenetworkaccess.DevioceConnectionFailed;
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.login.model.PositionVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.CircularProgressView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TimeZone;

/**
 * 连接设备：等待设备上线（轮询序列号查询），上线后绑定到默认房间
 */
public class CloudCameraConnectionDeviceActivity extends BaseActivity {
    private static final int TIMEOUT_SECONDS = 200;
    /**
     * Ticks between status queries, about one per second, so the first query goes out on the fifth
     * tick.
     */
    private static final int QUERY_INTERVAL = 5;

    private TextView wTvSecond;
    private CircularProgressView wImCircularProgress;
    private CountDownTimer wCountDownTimer;
    private QRCodeNetworkingBean mDevice;
    private String mWifiName;
    private String mWifiPassword;
    private String mConfigType;
    /**
     * True while a status request is in flight, so a slow reply never overlaps the next poll.
     */
    private boolean isQuerying = false;
    /**
     * Set once the device is seen online. From then on, polls are skipped, late poll replies are
     * dropped, and back is ignored.
     */
    private boolean isBinding = false;
    private int tickCount = 0;

    /**
     * @param wifiName     设备所连WiFi名称（4G设备为null）
     * @param wifiPassword 设备所连WiFi密码（4G设备为null）
     * @param device       序列号查询到的设备
     * @param configType   配网方式
     */
    public static void start(Context context, String wifiName, String wifiPassword, QRCodeNetworkingBean device, String configType) {
        Intent intent = new Intent(context, CloudCameraConnectionDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SYSTEM_CONNECT_WIFI_NAME", wifiName);
        intent.putExtra("SYSTEM_WIFI_PASSWORD", wifiPassword);
        intent.putExtra("EXTRA_DATA", device);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_device);
        // Keeps the display awake while this window is visible during the wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.connecting_device);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.btn_cancel_connections).setOnClickListener(onClickListener);
        wTvSecond = findView(R.id.tv_second);
        wImCircularProgress = findView(R.id.im_circular_progress);
        initData();
    }

    @Override
    public void initData() {
        mWifiName = getIntent().getStringExtra("SYSTEM_CONNECT_WIFI_NAME");
        mWifiPassword = getIntent().getStringExtra("SYSTEM_WIFI_PASSWORD");
        mDevice = (QRCodeNetworkingBean) getIntent().getSerializableExtra("EXTRA_DATA");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        wCountDownTimer = new CountDownTimer(TIMEOUT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds; e.g. with 194500 ms left, 194500 / 1000 = 194, so passed
                // = 6.
                long passed = TIMEOUT_SECONDS - millisUntilFinished / 1000;
                wTvSecond.setText(String.format(getString(R.string.connection_timing), String.valueOf(passed)));
                // Percent done; e.g. passed 50 gives 50 * 100 / 200 = 25. Multiplying before
                // dividing stops integer division from rounding every value to 0.
                wImCircularProgress.setProgress((int) (passed * 100 / TIMEOUT_SECONDS));
                // The counter resets even when queryDevice skips (a request still pending or
                // binding begun), so the next attempt waits another five ticks.
                if (++tickCount >= QUERY_INTERVAL) {
                    tickCount = 0;
                    queryDevice();
                }
            }

            @Override
            public void onFinish() {
                // No online report arrived in time, so this screen closes and the
                // connection-failed screen opens with the config type.
                finish();
                DevioceConnectionFailed.start(CloudCameraConnectionDeviceActivity.this, mConfigType);
            }
        }.start();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                // Both buttons go through onBackPressed, so they share its confirmation and its
                // block during binding.
                case R.id.btn_cancel_connections:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 查询设备是否已上线（online: 0在线，1离线）
     */
    private void queryDevice() {
        // A true getLoginMode also stops every poll, so in that mode the timer simply runs out to
        // the failure screen.
        if (isQuerying || isBinding || DataUtil.getLoginMode(this)) {
            return;
        }
        isQuerying = true;
        Type type = new TypeToken<BaseVo<QRCodeNetworkingBean>>() {
        }.getType();
        RequestDataBase request = new RequestDataBase(this);
        request.put("serialNumber", mDevice.getDeviceNo());
        HttpUtil.getInstance().post("https://api.camera.example/api/device/serial/find", request, type, new HttpCallback<BaseVo<QRCodeNetworkingBean>>() {
            @Override
            public void onSuccess(String url, BaseVo<QRCodeNetworkingBean> vo) {
                isQuerying = false;
                // isQuerying is cleared first so that even a dropped reply frees the next poll.
                // Replies after finish or after binding began are ignored, so a late one cannot
                // start a second bind.
                if (isFinishing() || isBinding || vo == null) {
                    return;
                }
                // Any online value other than 1 counts as online. The timer stops before loadRoom,
                // so no further poll or timeout can race the bind.
                if (200 == vo.getCode() && vo.getResult() != null && vo.getResult().getOnline() != 1) {
                    isBinding = true;
                    wCountDownTimer.cancel();
                    loadRoom();
                } else if (404 == vo.getCode()) {
                    wCountDownTimer.cancel();
                    finish();
                    CloudCameraAddDeviceFailActivity.start(CloudCameraConnectionDeviceActivity.this, mDevice.getDeviceNo(), vo.getMessage(), mConfigType);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // Network errors only free the next poll; if they persist, the timeout ends the
                // wait.
                isQuerying = false;
            }
        });
    }

    /**
     * 获取房间：优先自己家庭的默认房间
     */
    private void loadRoom() {
        // This dialog stays up through loadRoom and bindDevice. It is dismissed on bind success or
        // in bindFailed.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        HttpUtil.getInstance().get("https://api.camera.example/api/user/room/list", type, new HttpCallback<BaseVo<List<RoomVo>>>() {
            @Override
            public void onSuccess(String url, BaseVo<List<RoomVo>> vo) {
                // A null vo passes a null message, which the failure screen replaces with its
                // generic text.
                if (vo == null || 200 != vo.getCode() || vo.getResult() == null || vo.getResult().isEmpty()) {
                    bindFailed(vo == null ? null : vo.getMessage());
                    return;
                }
                RoomVo room = vo.getResult().get(0);
                for (RoomVo roomVo : vo.getResult()) {
                    // Picks the first room whose isAdmin is exactly the text true and whose
                    // defaultRoom is 0. If none matches, e.g. every room has defaultRoom 1, the
                    // first room in the list is used.
                    if ("true".equals(roomVo.getIsAdmin()) && roomVo.getDefaultRoom() == 0) {
                        room = roomVo;
                        break;
                    }
                }
                bindDevice(room);
            }

            @Override
            public void onError(String url, Exception e) {
                bindFailed(getString(R.string.str_phone_connection_failed));
            }
        });
    }

    private void bindDevice(RoomVo room) {
        final String deviceNo = mDevice.getDeviceNo();
        RequestDataBase request = new RequestDataBase(this);
        request.put("deviceNo", deviceNo);
        request.put("uid", mDevice.getSn());
        request.put("timeZone", TimeZone.getDefault().getID());
        request.put("deviceName", getString(R.string.network_camera));
        request.put("roomId", room.getTid());
        request.put("homeName", room.getHomeName());
        // Default city, lat and lon. A position stored through DataUtil overwrites all three keys.
        request.put("city", "未知");
        request.put("lat", "0");
        request.put("lon", "0");
        PositionVo position = DataUtil.getInstance().getPosition(this);
        if (position != null) {
            request.put("city", position.getCity());
            request.put("lat", position.getLatitude());
            request.put("lon", position.getLongitude());
        }
        // mConfigType must be a decimal integer string. Null or other text makes parseInt throw
        // NumberFormatException inside the room-list callback.
        request.put("configType", Integer.parseInt(mConfigType));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/bind", request, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo vo) {
                if (vo != null && 200 == vo.getCode()) {
                    DialogMaker.dismissProgressDialog();
                    // The Wi-Fi password is stored only when a Wi-Fi name was given; 4G setups
                    // pass null, so nothing is saved.
                    if (mWifiName != null) {
                        DataUtil.saveWifiPassword(CloudCameraConnectionDeviceActivity.this, mWifiName, mWifiPassword);
                    }
                    ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, R.string.str_add_success);
                    finish();
                    CloudCameraConnectionSucceedActivity.start(CloudCameraConnectionDeviceActivity.this, deviceNo);
                } else {
                    bindFailed(vo == null ? null : vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                bindFailed(getString(R.string.str_submit_failure));
            }
        });
    }

    /**
     * Single exit for every bind-path failure: it closes the dialog and this screen, then opens
     * the failure screen with the device number.
     */
    private void bindFailed(String message) {
        DialogMaker.dismissProgressDialog();
        finish();
        CloudCameraAddDeviceFailActivity.start(this, mDevice.getDeviceNo(), message, mConfigType);
    }

    @Override
    public void onBackPressed() {
        // Once binding starts, back is ignored, so the flow always ends on the success or failure
        // screen.
        if (isBinding) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.networing_exit_prompt_context)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks when this screen goes away; otherwise polling would continue and
        // onFinish would open the failure screen afterwards.
        if (wCountDownTimer != null) {
            wCountDownTimer.cancel();
        }
    }
}
