/*
 * Screen that lists the users who can access one device and offers two ways to share it: by phone
 * number or by scanning a QR code. The device number arrives as the "DEVICENO" intent extra and is
 * read in initData. It is then passed to the permission, invite and scanner screens. The user list
 * is fetched again from the server on every onResume, so changes made on those screens show up on
 * return. Each server result replaces the contents of the one list object that the adapter also
 * holds, and the adapter is then told to redraw.
 */
package com.talleto.iot.camera.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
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
import com.talleto.iot.camera.bean.UserPermissionBean;
import com.talleto.iot.camera.family.activity.InviteMemberActivity;
import com.talleto.iot.camera.main.adapter.DeviceShareAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.zxing.android.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceShareActivity extends BaseActivity {

    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<UserPermissionBean> userPermissionBeanList = new ArrayList<>();
    private RecyclerView wDeviceShareRecyclerView;
    private DeviceShareAdapter deviceShareAdapter;
    /**
     * Read from the intent in initData; it is null if the launching intent carried no "DEVICENO"
     * extra.
     */
    private String mDeviceNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);
        // initView calls initData at its end, so the RecyclerView is found before the adapter is
        // attached to it.
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findView(R.id.tv_title);
        tv_title.setText(R.string.str_device_share);
        TextView tv_left = (TextView) findView(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wDeviceShareRecyclerView = (RecyclerView) findViewById(R.id.device_share_recyclerView);
        initData();
    }

    @Override
    public void initData() {
        mDeviceNo = getIntent().getStringExtra("DEVICENO");
        wDeviceShareRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceShareAdapter = new DeviceShareAdapter(this,userPermissionBeanList);
        wDeviceShareRecyclerView.setAdapter(deviceShareAdapter);
        deviceShareAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row whose role is "admin" does nothing; a row with any other role
                // opens the permission editor for that user on this device.
                if(!"admin".equals(userPermissionBeanList.get(position).getRole())){
                    DevicePermissionActivity.start(DeviceShareActivity.this,mDeviceNo,userPermissionBeanList.get(position));
                }
            }
        });
    }

    //通过手机号分享设备
    public void deviceShareByPhone(View view) {
        InviteMemberActivity.start(DeviceShareActivity.this,mDeviceNo);
    }

    //通过二维码画面分享设备
    public void deviceShareByQr(View view) {
        onCamera();
    }

    public static void start(Context mContext, String deviceNo) {
        Intent intent = new Intent(mContext, DeviceShareActivity.class);
        intent.putExtra("DEVICENO", deviceNo);
        // With CLEAR_TOP plus SINGLE_TOP, an instance already in the back stack is brought forward
        // and the screens above it are closed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list each time the screen becomes
        // visible again.
        deviceUserList();
    }

    private void deviceUserList(){
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", mDeviceNo);
        // The progress dialog is shown before the login-mode check, so that early return must
        // dismiss it too.
        DialogMaker.showProgressDialog(DeviceShareActivity.this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<List<UserPermissionBean>>>() {}.getType();
        // When getLoginMode returns true, no request is sent and the list keeps whatever it
        // already holds.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/user/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object returnObj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<List<UserPermissionBean>> result = (BaseVo<List<UserPermissionBean>>) returnObj;
                // Only code 200 replaces the list; any other code leaves it unchanged and shows no
                // message.
                if (200 == result.getCode()) {
                    userPermissionBeanList.clear();
                    userPermissionBeanList.addAll(result.getResult());
                    deviceShareAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(DeviceShareActivity.this, R.string.str_submit_failure);
            }
        });
    }

    //启动摄像头扫描二维码
    public void onCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            // If the check throws, the error text is toasted and the method returns, so it neither
            // requests the permission nor opens the scanner.
            int checkSelfPermission = 0;
            try {
                checkSelfPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            } catch (RuntimeException e) {
                CustomToast.showToast(getApplicationContext(), e.getMessage());
                return;
            }

            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                // On this path only the request is made; CaptureActivity is started here only when
                // the check already reports the permission as granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                CaptureActivity.start(DeviceShareActivity.this,mDeviceNo);
            }
        } else {
            // 6.0 以下安装时已授予相机权限
            CaptureActivity.start(DeviceShareActivity.this,mDeviceNo);
        }
    }

}
