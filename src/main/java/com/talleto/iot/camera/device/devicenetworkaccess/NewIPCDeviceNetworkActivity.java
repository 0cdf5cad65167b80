/*
 * Lets the user pick how a new camera joins the network and opens the setup screen with a matching
 * numeric type string. Each public handler taking a View starts CloudCameraSetoutActivity with its
 * own code: deviceScanCode sends "4", apEnter "1", smartEnter "2", and both intEnter and
 * device4GEnter send "3", the last two first stopping with a toast when DataUtil.getLoginMode is
 * true. onCamera separately asks for the camera permission on API 23 and later.
 */
package com.talleto.iot.camera.device.devicenetworkaccess;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSetoutActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

public class NewIPCDeviceNetworkActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ipc_device_network);
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);

        TextView tvTitile = (TextView) findViewById(R.id.tv_title);
        tvTitile.setText(R.string.str_select);

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 启动
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NewIPCDeviceNetworkActivity.class);
        //清空栈内activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The public void method(View) shape is what a layout onClick attribute requires; nothing in
     * this class attaches these handlers itself.
     */
    public void deviceScanCode(View view) {
        CloudCameraSetoutActivity.start(NewIPCDeviceNetworkActivity.this,"4");
    }

    public void apEnter(View view) {
        CloudCameraSetoutActivity.start(NewIPCDeviceNetworkActivity.this,"1");

    }

    public void smartEnter(View view) {
        CloudCameraSetoutActivity.start(NewIPCDeviceNetworkActivity.this,"2");

    }

    public void intEnter(View view) {
        //是否为游客模式
        if(DataUtil.getLoginMode(this)){
            // When getLoginMode is true the setup screen is not opened and the toast is the only
            // result; device4GEnter applies the same check.
            CustomToast.showToast(this,getString(R.string.str_youke_toast));
            return;
        }
        CloudCameraSetoutActivity.start(NewIPCDeviceNetworkActivity.this,"3");
    }

    public void device4GEnter(View view) {

        //是否为游客模式
        if(DataUtil.getLoginMode(this)){
            CustomToast.showToast(this,getString(R.string.str_youke_toast));
            return;
        }
        CloudCameraSetoutActivity.start(NewIPCDeviceNetworkActivity.this,"3");
    }


    /**
     * 相机授权
     */
    public void onCamera(){
        // Runtime permission checks exist only from API 23 (M); on older versions the install-time
        // grant applies and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断相机相关权限是否打开
            int hasWriteContactsPermission = 0;
            try {
                hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(), (Manifest.permission.CAMERA));
            } catch (RuntimeException e) {
                // If the check throws, the value stays 0, which equals PERMISSION_GRANTED, so no
                // request is made after the toast.
                CustomToast.showToast(getApplicationContext(), e.getMessage());
            }
            //状态不等于授权状态
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                //弹出一个提示框
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);

            }
        }
    }
}
