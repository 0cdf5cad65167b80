/*
 * Collects a login name and either sends a family invite to the server or hands the name on to the
 * device permission screen, depending on which start overload opened it. The family overload
 * stores a FamilyVo under "EXTRA_DATA", which initData reads back; the device overload stores only
 * "DEVICENO", so familyVo stays null. The submit button is enabled only while the input holds
 * text. The scan icon opens the QR capture screen after a runtime camera permission check, passes
 * familyVo along and closes this screen; if the permission is refused, a dialog points the user to
 * the app's settings page.
 */
package com.talleto.iot.camera.family.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.main.activity.DevicePermissionActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.zxing.android.CaptureActivity;

import java.lang.reflect.Type;

public class InviteMemberActivity extends BaseActivity {

    private static final String TAG = InviteMemberActivity.class.getSimpleName();

    /**
     * Holds the login name typed by the user; its length drives whether tvSubmit is enabled.
     */
    private ClearableEditText etValue;
    private TextView tvSubmit;

    // 家庭数据
    private FamilyVo familyVo;

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an instance already on top of the task instead of
     * stacking a second one.
     */
    public static void start(Context context, FamilyVo familyVo) {
        Intent starter = new Intent(context, InviteMemberActivity.class);
        starter.putExtra("EXTRA_DATA", familyVo);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    /**
     * Only the device number is stored here, so initData leaves familyVo null and the submit click
     * takes the device permission path.
     */
    public static void start(Context context, String deviceNO) {
        Intent starter = new Intent(context, InviteMemberActivity.class);
        starter.putExtra("DEVICENO", deviceNO);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView title = findView(R.id.tv_title);
        title.setText(R.string.str_invite_member);
        TextView left = findView(R.id.tv_left);
        left.setOnClickListener(onClickListener);
        ImageView im_my_qr_scan = (ImageView) findViewById(R.id.im_my_qr_scan);
        im_my_qr_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCamera();
            }
        });
        etValue = findView(R.id.et_value);
        etValue.addTextChangedListener(textWatcher);
        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        // Starts disabled because the field is empty; textWatcher turns it on once text is
        // entered.
        tvSubmit.setEnabled(false);
    }

    @Override
    public void initData() {
        // Null when the activity was opened through the device-number overload.
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    if (familyVo != null) { // a family's invite (FamilyActivity); a device share otherwise
                        submit();
                        break;
                    }
                    // The screen is closed first; the device number from the launching intent, the
                    // typed text and the literal "1" are then passed to DevicePermissionActivity.
                    InviteMemberActivity.this.finish();
                    DevicePermissionActivity.start(InviteMemberActivity.this, getIntent().getStringExtra("DEVICENO"), InviteMemberActivity.this.etValue.getEditableText().toString(), "1");
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text counts, including spaces: a single " " gives length 1 and enables the
            // button.
            int length = InviteMemberActivity.this.etValue.getText().length();
            boolean enable = length > 0;
            tvSubmit.setEnabled(enable);
        }
    };

    /**
     * Builds the invite request from the family's tid, the typed name as entered (not trimmed) and
     * type 1.
     */
    private void submit() {
        String value = etValue.getEditableText().toString();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", familyVo.getTid());
        requestDataBase.put("loginName", value);
        requestDataBase.put("type", 1);

        submit(requestDataBase);
    }

    private void submit(RequestDataBase request) {
        // The progress dialog is shown before the login mode check, so the early return below has
        // to dismiss it again.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When DataUtil.getLoginMode reports true, no request is sent and the screen stays open.
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/home/invite", request, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object vo) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) vo;
                // Only code 200 counts as success: the screen closes and a success toast is shown;
                // any other code shows the server's message and keeps the input so the user can
                // retry.
                if (200 == baseVo.getCode()) {
                    InviteMemberActivity.this.finish();
                    ToastUtil.showToast(InviteMemberActivity.this, R.string.str_invite_success);
                } else {
                    ToastUtil.showToast(InviteMemberActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // On a failed request the dialog is closed and a generic failure toast is shown;
                // the screen stays open.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(InviteMemberActivity.this, R.string.str_submit_failure);
            }

        });
    }

    /**
     * On Android 6.0 and later the camera permission is checked at runtime; request code 1 here
     * must match the case in onRequestPermissionsResult. Older versions grant it at install time,
     * so capture starts directly. Every path that opens CaptureActivity also finishes this screen.
     */
    public void onCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck;
            try {
                permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            } catch (RuntimeException e) {
                CustomToast.showToast(getApplicationContext(), e.getMessage());
                return;
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                CaptureActivity.start(this, null, familyVo);
                finish();
            }
        } else {
            CaptureActivity.start(this, null, familyVo);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CaptureActivity.start(this, null, familyVo);
                    finish();
                } else {
                    // permission denied
                    showMissingPermissionDialog();
                }
                break;

            default:
                // Request codes other than 1 are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Builds a dialog with an empty title and one button that opens this app's details page in
     * system settings. Nothing rechecks the permission on return, so the user has to tap the scan
     * icon again.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");

        builder.setMessage(getString(R.string.camera_permission_context));

        builder.setPositiveButton(getString(R.string.str_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        builder.show();
    }

}
