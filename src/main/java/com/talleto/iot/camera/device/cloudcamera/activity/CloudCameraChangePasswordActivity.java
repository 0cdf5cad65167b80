/*
 * Lets the user change a camera device's password in two stages on one screen. In stage one the
 * typed current password is compared with a locally cached value keyed by device number and tid; a
 * match swaps the layout to the new and confirm fields. Submitting sends old and new passwords to
 * the device through the shared P2P client on a pool thread. The client's result comes back
 * through updatePwdCallBack, which on success updates the server record (or skips it in one login
 * mode), caches the new password and returns the updated DeviceDetailVo to the caller. oldPwd, set
 * in stage one, is what stage two compares against and sends.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.UpdatePwdListener;

import java.lang.reflect.Type;

/**
 * @Description 修改设备密码（云台机）
 */

public class CloudCameraChangePasswordActivity extends BaseActivity {

    /**
     * Only one of these two shows at a time: Next in stage one, Submit in stage two. passwordJudge
     * and the two back handlers swap them.
     */
    private Button wBtnChangePassWordNext, wBtnChangePasswordSubmit;

    /**
     * Stage one shows only wLyOldPwd. Its visibility is the test the back handlers use to choose
     * between finishing and returning to stage one.
     */
    private LinearLayout wLyOldPwd, wLyNewPwd, wLyAgainNewPwd;

    private EditText wEtOldPwd, wEtNewPwd, wEtAgainNewPwd;

    private ImageView wImgOldPwdDelete, wImgNewPwdDelete, wImgAgainNewPwdDelete;

    /**
     * One flag per field, in order old, new, confirm. Each records whether its watcher last saw
     * the field as holding text.
     */
    private boolean isStart1, isStart2, isStart3;

    /**
     * Taken from P2PUtil.mClientP2P. Its password-update result is routed to updatePwdCallBack by
     * initData.
     */
    private BaseP2PTool clientP2P;

    /**
     * Read from the EXTRA_DATA intent extra. Its device number and tid form the password cache
     * key, and it is sent back with the new password set.
     */
    private DeviceDetailVo deviceDetailVo;

    /**
     * Assigned only in passwordJudge and kept even when the cache check fails. submit relies on it
     * having passed that check, because stage two is reachable only after a match.
     */
    private String oldPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_change_password);
        // Runs before any click can happen, so deviceDetailVo and the P2P listener are ready by
        // the time passwordJudge or submit read them.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_modify_pwd);

        wBtnChangePassWordNext = findViewById(R.id.btn_change_password_next);
        wLyOldPwd = findViewById(R.id.ly_old_pwd);
        wLyNewPwd = findViewById(R.id.ly_new_pwd);
        wLyAgainNewPwd = findViewById(R.id.ly_again_new_pwd);
        wBtnChangePasswordSubmit = findViewById(R.id.btn_change_password_submit);
        wBtnChangePassWordNext.setOnClickListener(onClickListener);
        wBtnChangePasswordSubmit.setOnClickListener(onClickListener);

        wEtOldPwd = findViewById(R.id.et_old_pwd);
        wEtNewPwd = findViewById(R.id.et_new_pwd);
        wEtAgainNewPwd = findViewById(R.id.et_again_new_pwd);

        wImgOldPwdDelete = findViewById(R.id.img_old_pwd_delete);
        wImgNewPwdDelete = findViewById(R.id.img_new_pwd_delete);
        wImgAgainNewPwdDelete = findViewById(R.id.img_again_new_pwd_delete);

        wImgOldPwdDelete.setOnClickListener(onClickListener);
        wImgNewPwdDelete.setOnClickListener(onClickListener);
        wImgAgainNewPwdDelete.setOnClickListener(onClickListener);


        /**
         * 当前密码输入框
         */
        wEtOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trace: typing the first character gives start 0 with the flag false, so the else
                // branch shows the icon, enables Next and sets the flag. Later characters give
                // start above 0 and stay in the else branch. Deleting the last remaining character
                // gives start 0 with the flag true, which hides the icon and disables Next.
                if (start == 0 && isStart1) {
                    wImgOldPwdDelete.setVisibility(View.GONE);
                    wBtnChangePassWordNext.setEnabled(false);
                    isStart1 = false;
                } else {
                    wImgOldPwdDelete.setVisibility(View.VISIBLE);
                    wBtnChangePassWordNext.setEnabled(true);
                    isStart1 = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 新密码输入框
         */
        wEtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same toggle as the current-password field, but only the delete icon follows it.
                // The Submit button is driven by the confirm field alone.
                if (start == 0 && isStart2) {
                    wImgNewPwdDelete.setVisibility(View.GONE);
                    isStart2 = false;
                } else {
                    wImgNewPwdDelete.setVisibility(View.VISIBLE);
                    isStart2 = true;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 确认密码输入框
         */
        wEtAgainNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit's enabled state tracks only this confirm field. The new-password field's
                // content is checked later, in submit.
                if (start == 0 && isStart3) {
                    wImgAgainNewPwdDelete.setVisibility(View.GONE);
                    wBtnChangePasswordSubmit.setEnabled(false);
                    isStart3 = false;
                } else {
                    wImgAgainNewPwdDelete.setVisibility(View.VISIBLE);
                    wBtnChangePasswordSubmit.setEnabled(true);
                    isStart3 = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Repeats the assignments already made from onCreate: it reads the client and the extra
        // again and registers the same listener.
        initData();
    }

    @Override
    public void initData() {
        clientP2P = P2PUtil.mClientP2P;
        // Once registered, the outcome of clientP2P.updatePassWord arrives in updatePwdCallBack.
        clientP2P.setUpdatePwdListener(updatePwdCallBack);
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    /**
     * context must be an Activity, because it is cast to start for a result. The answer arrives in
     * the caller's onActivityResult under the same EXTRA_DATA key.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int code) {
        Intent intent = new Intent(context, CloudCameraChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, code);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    // Same rule as onBackPressed: from stage two it returns to stage one; from
                    // stage one it closes the screen.
                    if (wLyOldPwd.getVisibility() == View.VISIBLE) {
                        finish();
                    } else {
                        wLyOldPwd.setVisibility(View.VISIBLE);
                        wLyNewPwd.setVisibility(View.GONE);
                        wLyAgainNewPwd.setVisibility(View.GONE);
                        wBtnChangePassWordNext.setVisibility(View.VISIBLE);
                        wBtnChangePasswordSubmit.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_change_password_next:
                    passwordJudge();
                    break;
                case R.id.btn_change_password_submit:
                    submit();
                    break;
                case R.id.img_old_pwd_delete:
                    // setText("") also fires the watcher with start 0, which hides the icon (and
                    // disables Next) when the flag is set. The explicit hide covers the case where
                    // the flag was already false.
                    wEtOldPwd.setText("");
                    wImgOldPwdDelete.setVisibility(View.GONE);
                    break;
                case R.id.img_new_pwd_delete:
                    wEtNewPwd.setText("");
                    wImgNewPwdDelete.setVisibility(View.GONE);
                    break;
                case R.id.img_again_new_pwd_delete:
                    wEtAgainNewPwd.setText("");
                    wImgAgainNewPwdDelete.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // From stage two, back returns to stage one without finishing and leaves the typed new
        // passwords in place.
        if (wLyOldPwd.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            wLyOldPwd.setVisibility(View.VISIBLE);
            wLyNewPwd.setVisibility(View.GONE);
            wLyAgainNewPwd.setVisibility(View.GONE);
            wBtnChangePassWordNext.setVisibility(View.VISIBLE);
            wBtnChangePasswordSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * 校验当前密码
     */
    private void passwordJudge() {
        oldPwd = wEtOldPwd.getEditableText().toString();
        // The key joins device number and tid with an underscore, for example device "A1" and tid
        // "7" give "A1_7". passwordChanged writes under the same format.
        String key = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
        Log.e("pwdKey", key);
        String cache = DataUtil.getInstance().getDeviceCache(this, key);
        // On a mismatch the screen stays in stage one. The comparison is exact and case-sensitive.
        if (!cache.equals(oldPwd)) {
            ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_device_pwd_error);
            return;
        }
        wLyOldPwd.setVisibility(View.GONE);
        wLyNewPwd.setVisibility(View.VISIBLE);
        wLyAgainNewPwd.setVisibility(View.VISIBLE);
        wBtnChangePassWordNext.setVisibility(View.GONE);
        wBtnChangePasswordSubmit.setVisibility(View.VISIBLE);
    }

    private UpdatePwdListener updatePwdCallBack = new UpdatePwdListener() {
        @Override
        public void updatePassWordResult(int result) {
            // The P2P client may call back off the main thread, so the dialog and view work is
            // posted to the UI thread.
            CloudCameraChangePasswordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    // 0 means the device accepted the change. Only then is the server record
                    // updated, using the password re-read from the new-password field.
                    if (result == 0) {
                        final String newPwd = wEtNewPwd.getEditableText().toString();
                        changePassword(newPwd);
                    } else {
                        ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_modify_pwd_failure);

                    }
                }
            });

        }
    };

    private void changePassword(final String pwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Tells HttpUtil to parse the response body into a BaseVo, which onSuccess then casts.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        final RequestDataBase requestDataBase = new RequestDataBase(CloudCameraChangePasswordActivity.this);
        requestDataBase.put("password", pwd);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // When this login mode is on, the server call is skipped and the change is completed
        // locally at once.
        if (DataUtil.getLoginMode(CloudCameraChangePasswordActivity.this)) {
            DialogMaker.dismissProgressDialog();
            passwordChanged(pwd);
            return;
        }
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo resp = (BaseVo) o;
                // Only a response code of 200 counts as success. Otherwise the server's own
                // message is shown and the screen stays open.
                if (200 == resp.getCode()) {
                    passwordChanged(pwd);
                } else {
                    ToastUtil.showToast(CloudCameraChangePasswordActivity.this, resp.getMessage());
                }
            }

            @Override
            public void onError(String s, Exception e) {
                // Network or parse failures show a generic failure toast. The device-side change
                // has already been made at this point.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /** The new password stands: it is kept for this device and handed back to the caller. */
    private void passwordChanged(String pwd) {
        String key = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
        // From now on, the stage-one check for this device expects the new password.
        DataUtil.getInstance().addDeviceCache(CloudCameraChangePasswordActivity.this, key, pwd);
        ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_modify_success);
        deviceDetailVo.setPassword(pwd);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        // The caller receives RESULT_OK with the same DeviceDetailVo whose password field now
        // holds the new value.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 提交新密码
     */
    private void submit() {
        showKeyboard(false);
        final String newPwd = wEtNewPwd.getEditableText().toString();
        String againNewPwd = wEtAgainNewPwd.getEditableText().toString();
        // The confirm must match exactly. Two empty fields count as a match here.
        if (!newPwd.equals(againNewPwd)) {
            ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        // Rejects reusing the verified current password. For example, old "abc" and new "abc" stop
        // here with a toast.
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The P2P call runs on a pool thread so the UI thread stays free. Its result is delivered
        // separately through updatePwdCallBack, not returned here.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clientP2P.updatePassWord(oldPwd, newPwd);
                DialogMaker.dismissProgressDialog();
            }
        });
    }
}
