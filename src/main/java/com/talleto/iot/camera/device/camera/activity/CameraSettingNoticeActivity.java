/*
 * Lets the user pick one of two notice modes for the account and save it to the server. Tapping an
 * option writes 0 or 1 onto accountInfo at once and marks that option selected. Save posts the
 * current mode, stores the user record the server returns, and closes with RESULT_OK, carrying the
 * device detail the screen was opened with. A non-200 reply or a network error shows a toast and
 * keeps the screen open.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.login.model.UserVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.BorderRelativeLayout;

import java.lang.reflect.Type;

public class CameraSettingNoticeActivity extends BaseActivity {
    private static final String TAG = "CameraSettingNoticeActivity";
    /**
     * The two option views; changeModel marks the one matching its argument as selected and clears
     * the other.
     */
    private int[] modelIds = new int[]{R.id.rly_model1, R.id.rly_model2};

    private SwitchButton switchButton;
    private DeviceDetailVo deviceDetailVo;
    AccountInfo accountInfo;

    /**
     * The context is cast to start for a result, so it must be an Activity. The alarm list handles
     * the return under request code 10.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent starter = new Intent(context, CameraSettingNoticeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_notice);
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView textView = findView(R.id.tv_title);
        textView.setText(R.string.str_device_notice_mode);

        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);

        TextView right = findView(R.id.tv_right);

        right.setVisibility(View.VISIBLE);
        right.setText(R.string.str_save);
        right.setTextColor(getResources().getColor(R.color.color_f4a533));
        right.setOnClickListener(onClickListener);


        BorderRelativeLayout model1 = findView(R.id.rly_model1);
        BorderRelativeLayout model2 = findView(R.id.rly_model2);
        model1.setOnClickListener(onClickListener);
        model2.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // Mode 0 selects the first option and any other value the second. This runs before
        // initView but after setContentView, so the views already exist.
        if (accountInfo.getNoticeMode() == 0) {
            changeModel(R.id.rly_model1);
        } else {
            changeModel(R.id.rly_model2);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rly_model1:
                    // The mode is set on accountInfo as soon as an option is tapped, before any
                    // save; pressing back leaves without sending it.
                    accountInfo.setNoticeMode(0);
                    changeModel(v.getId());
                    break;
                case R.id.rly_model2:
                    accountInfo.setNoticeMode(1);
                    changeModel(v.getId());
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
            }
        }
    };

    private void changeModel(int modelViewId) {
        for (int id : modelIds) {
            findView(id).setSelected(modelViewId == id);
        }
    }

    private void submit() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Only the notice mode is sent; the device detail is not part of this request.
        requestDataBase.put("noticeMode", accountInfo.getNoticeMode());
        submit(requestDataBase);
    }


    private void submit(final RequestDataBase requestDataBase) {
        // The dialog is shown before the login-mode check, so that early return dismisses it and
        // ends with no request and no result.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Tells the HTTP helper to parse the reply as a BaseVo wrapping a UserVo, which onSuccess
        // casts the result to.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();


        String url;
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        url = "https://api.backend.example/api/user/setting/notice/mode";

        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String uri, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                // Only code 200 counts as success: the returned user is saved, the result is set
                // and the screen finishes. Other codes show the server's message.
                if (200 == (baseVo.getCode())) {
                    UserVo userVo = (UserVo) baseVo.getResult();
                    DataUtil.getInstance().saveUserData(CameraSettingNoticeActivity.this, userVo);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingNoticeActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingNoticeActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingNoticeActivity.this, R.string.str_submit_failure);
            }

        });
    }

}
