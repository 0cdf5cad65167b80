/*
 * Lets the user redeem an activation code for the device passed in through start. The code field
 * enables the convert button only while it holds text, and a tap posts the device number, the code
 * and a cover flag of "0" to the code-use endpoint. A 200 result closes the screen with the server
 * message. A 1005 result opens a confirmation dialog whose confirm button repeats the same request
 * with cover "1", and any other result only shows the server message. The request reads the device
 * from EXTRA_DATA, so that extra must be set, as start does.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

/**
 * <p>
 * 兑换码
 */
public class CloudCameraSaveCdKeyActivity extends BaseActivity {

    /**
     * Before the first edit, this button's enabled state comes from the layout; afterwards
     * afterTextChanged keeps it in step with the field.
     */
    private Button wBtCdkeyConvert;
    private EditText wEtCDkey;

    /**
     * Read from the EXTRA_DATA extra in initData; every exchange request reads its device number.
     */
    private DeviceDetailVo deviceDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_cd_key);
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.activation_code_redemption);
        wEtCDkey = findViewById(R.id.et_CDkey);
        wBtCdkeyConvert = findViewById(R.id.bt_cdkey_convert);
        wBtCdkeyConvert.setOnClickListener(onClickListener);

        // initView calls initData itself, so onCreate runs both by calling only initView.
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        wEtCDkey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a zero length disables the button, so a code made only of spaces still
                // enables it and is sent as typed.
                if (s.length() == 0) {
                    wBtCdkeyConvert.setEnabled(false);
                } else {
                    wBtCdkeyConvert.setEnabled(true);
                }
            }
        });
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;

                case R.id.bt_cdkey_convert:
                    // A button tap always sends cover "0"; only the confirm button of the 1005
                    // dialog sends "1".
                    cloudSaveCDkeyExchange("0");
                    break;
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task instead of
     * stacking a second redemption screen.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CloudCameraSaveCdKeyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    /**
     * Builds the request from the device number, the current field text and the given cover flag,
     * shows a progress dialog, then posts to the code-use endpoint unless DataUtil.getLoginMode
     * reports true, in which case it sends nothing.
     */
    public void cloudSaveCDkeyExchange(String cover) {
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        dataBase.put("code", wEtCDkey.getText().toString());
        dataBase.put("cover", cover);
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<String>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://api.cloud-service.example/api/cloud/use/code", dataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String tag, Object obj) {
                // Each callback dismisses the progress dialog first, so it never stays up after a
                // reply or a failure.
                DialogMaker.dismissProgressDialog();
                BaseVo result = (BaseVo) obj;
                if (200 == result.getCode()) {
                    ToastUtil.showToast(CloudCameraSaveCdKeyActivity.this, result.getMessage());
                    finish();
                } else if (1005 == result.getCode()) {
                    // The field text is read again when the dialog retries, so an edit made
                    // meanwhile is what the second request sends.
                    showDialog();
                } else {
                    ToastUtil.showToast(CloudCameraSaveCdKeyActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraSaveCdKeyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });

    }

    /**
     * Modal choice after a 1005 result: confirm resends with cover "1", and cancel closes the
     * whole screen rather than only the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.save_cdkey_fail_dialog_context)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cloudSaveCDkeyExchange("1");
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();

    }
}
