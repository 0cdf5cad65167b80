/*
 * Lets the user type a camera serial number, asks the server whether that device exists, and
 * routes to the next screen based on the answer. The confirm button is enabled only while the
 * field holds exactly 13 characters; pressing it posts the serial to the find endpoint. If the
 * device is found and online, the flow opens the connection or failure screen. If it is found but
 * not online, the code fetches the user's rooms, picks one in loadRoom, and binds the device to it
 * in bindDevice. A 404 opens the failure screen. Each network step first checks
 * DataUtil.getLoginMode and stops silently when it returns true.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.talleto.iot.camera.family.model.RoomVo;
import com.talleto.iot.camera.login.model.PositionVo;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TimeZone;

/**
 * 功  能 输入设备id页面
 */
public class CloudCameraEnterDeviceSerialNumberActivity extends BaseActivity {
    /**
     * Enabled or disabled by the text watcher in initData; its state before the first edit comes
     * from the layout.
     */
    private Button wBtnSerialNumberConfirm;
    private String mSerialNumber;
    private EditText wSerialNumber;

    /**
     * Set only when loadRoom finds an admin room with defaultRoom 0; the fallback to the first
     * room passes its tid straight to bindDevice without storing it here.
     */
    private Long mRoomId;

    /**
     * Room list from the last successful room-list response; loadRoom replaces it on each call.
     */
    private List<RoomVo> mRoomVoList;
    /**
     * Comes from the CONFIG_TYPE extra and is forwarded to the failure and connection screens; the
     * bind request does not use it.
     */
    private String mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_device_serial_number);
        initView();
    }

    @Override
    public void initView() {
        TextView mBtnRight = (TextView) findViewById(R.id.tv_left);
        mBtnRight.setOnClickListener(onClickListener);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.enter_device_serial_number);

        wBtnSerialNumberConfirm = (Button) findViewById(R.id.btn_serial_number_confirm);
        wSerialNumber = (EditText) findViewById(R.id.serial_number);
        wBtnSerialNumberConfirm.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        wSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 13 characters enables confirm, so 12 or 14 characters disable it;
                // afterTextChanged runs only after a change, so it does not set the initial state.
                if (s.length() == 13) {
                    wBtnSerialNumberConfirm.setEnabled(true);
                } else {
                    wBtnSerialNumberConfirm.setEnabled(false);
                }
            }
        });

    }

    /**
     * Opens this screen carrying configType as the CONFIG_TYPE extra, which initData reads back.
     */
    public static void start(Context context, String configType){
        Intent intent = new Intent(context, CloudCameraEnterDeviceSerialNumberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags replaces the flags added on the line above, so the intent carries only
        // FLAG_ACTIVITY_NEW_TASK, which lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.btn_serial_number_confirm:
                    mSerialNumber = wSerialNumber.getText().toString();
                    // An empty field shows a prompt instead of sending a request.
                    if(!mSerialNumber.isEmpty()){
                        requestQRCodeNetworkingFind(mSerialNumber);
                    } else {
                        CustomToast.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.device_serialnumber_null_prompt));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 通过SerialNumber查找设备
     */
    private void requestQRCodeNetworkingFind(String serialNumber) {
        // The anonymous TypeToken subclass keeps the generic BaseVo<QRCodeNetworkingBean> type, so
        // the HTTP layer can parse the result into the bean.
        Type type = new TypeToken<BaseVo<QRCodeNetworkingBean>>() {
        }.getType();
        RequestDataBase request = new RequestDataBase(this);
        request.put("serialNumber", serialNumber);
        // When getLoginMode returns true, nothing is sent and the user gets no feedback.
        if (DataUtil.getLoginMode(CloudCameraEnterDeviceSerialNumberActivity.this)) return;
        HttpUtil.getInstance().post("https://api.camera.example/api/device/serial/find", request, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo obj) {
                BaseVo<QRCodeNetworkingBean> vo = (BaseVo<QRCodeNetworkingBean>) obj;
                // Only codes 200 and 404 are handled; any other code leaves the user on this
                // screen with no message.
                if (200 == vo.getCode()) {
                    QRCodeNetworkingBean qrCodeNetAddDeviceBean = vo.getResult();
                    // Online with an sn opens the connection screen, online without an sn opens
                    // the failure screen, and any other online value goes straight to binding,
                    // with the sn passed as the uid.
                    if (qrCodeNetAddDeviceBean.getOnline() == 1) {
                        if (qrCodeNetAddDeviceBean.getSn() == null){
                            CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this, null, vo.getMessage(), mConfigType);
                        } else {
                            CloudCameraConnectionDeviceActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this, null, null, qrCodeNetAddDeviceBean, mConfigType);
                        }
                    } else {
                        loadRoom(qrCodeNetAddDeviceBean.getDeviceNo(), qrCodeNetAddDeviceBean.getSn());
                    }
                } else if (vo.getCode() == 404){
                    CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this, null, vo.getMessage(), mConfigType);
                }

            }
            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.query_failed));

            }
        });
    }

    /**
     * 获取房间号
     */
    public void loadRoom(final String deviceNo, final String uid) {
        // The progress dialog is dismissed on every exit below: the login-mode return, success and
        // error.
        DialogMaker.showProgressDialog(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.str_searching));
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        if (DataUtil.getLoginMode(CloudCameraEnterDeviceSerialNumberActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().get("https://api.camera.example/api/user/room/list", type, new HttpCallback<BaseVo<List<RoomVo>>>() {
            @Override
            public void onSuccess(String url, BaseVo<List<RoomVo>> vo) {
                DialogMaker.dismissProgressDialog();
                if (vo == null) {
                    return;
                }

                // A null response, a non-200 code or an empty room list ends the flow here with
                // nothing bound.
                if (200 == vo.getCode() && vo.getResult() != null && !vo.getResult().isEmpty()) {
                    mRoomVoList = vo.getResult();
                    for (int i = 0; i < mRoomVoList.size(); i++) {
                        // The first room marked admin whose defaultRoom is 0 wins. For example,
                        // with rooms A(isAdmin "false"), B("true", defaultRoom 1) and C("true",
                        // 0), C is chosen; with no match, the loop ends and room 0 is used.
                        if ("true".equals(mRoomVoList.get(i).getIsAdmin()) && mRoomVoList.get(i).getDefaultRoom() == 0) {
                            mRoomId = mRoomVoList.get(i).getTid();
                            bindDevice(deviceNo, uid, mRoomId, mRoomVoList.get(i).getName(), mRoomVoList.get(i).getHomeName());
                            return;
                        }
                    }
                    bindDevice(deviceNo, uid, mRoomVoList.get(0).getTid(), mRoomVoList.get(0).getName(), mRoomVoList.get(0).getHomeName());

                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 添加设备
     */
    private void bindDevice(final String deviceNo, String uid, Long roomId, String roomName, String homeName) {
        // Raw BaseVo, because only the code and message of the bind response are read.
        final Type type = new TypeToken<BaseVo>(){
        }.getType();
        String deviceName = getString(R.string.network_camera);
        TimeZone timeZone = TimeZone.getDefault();
        String id = timeZone.getID();
        RequestDataBase request = new RequestDataBase(this);
        request.put("deviceNo", deviceNo);
        request.put("deviceNo", deviceNo);
        request.put("uid", uid);
        request.put("timeZone", id);
        request.put("deviceName", deviceName);
        request.put("roomId", roomId);
        // These placeholder location values are sent unless a stored position exists, in which
        // case the block below overwrites all three.
        request.put("city", "未知");
        request.put("lat", "0");
        request.put("lon", "0");
        request.put("homeName", homeName);

        PositionVo position = DataUtil.getInstance().getPosition(this);
        if (position != null) {
            request.put("city", position.getCity());
            request.put("lat", position.getLatitude());
            request.put("lon", position.getLongitude());
        }

        // The request always sends configType 3, whatever CONFIG_TYPE this screen received.
        request.put("configType", 3);
        DialogMaker.showProgressDialog(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.str_submitting));
        if (DataUtil.getLoginMode(CloudCameraEnterDeviceSerialNumberActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/bind", request, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo vo) {
                DialogMaker.dismissProgressDialog();
                // 200 reports success and opens the success screen for deviceNo; 1008 closes this
                // screen and opens the failure screen with the server message; any other code only
                // shows that message and keeps the user here.
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, R.string.str_add_success);
                    CloudCameraConnectionSucceedActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this, deviceNo);
                } else if (1008 == vo.getCode()){
                    finish();
                    CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this, deviceNo, vo.getMessage(), mConfigType);
                } else {
                    ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
