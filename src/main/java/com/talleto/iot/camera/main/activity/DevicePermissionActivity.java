/*
 * Lets the user choose which device permissions a person gets, in one of two modes set by the
 * start overload that launched it. Invite mode (no USER_PERMISSION extra) shares the device with
 * an account or a QR code value. Edit mode shows the shared user's name and avatar, preloads their
 * current permissions, and can save changes or revoke the share. Four image toggles hold the
 * choice in their selected state, and the "all" toggle is kept equal to the AND of the other
 * three. getPermissions turns that state into the permissions array that sendShare and updateShare
 * post, so it must run before either; requests are skipped when DataUtil.getLoginMode returns
 * true.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

public class DevicePermissionActivity extends BaseActivity {

    /**
     * The selected state of these toggles is the only record of the user's choice; nothing else
     * stores it.
     */
    private ImageView wImAllPermission;
    private ImageView wImSharePermissionCamera;
    private ImageView wImSharePermissionMessage;
    private ImageView wImSharePermissionSetting;
    /**
     * The views whose names end in 1 belong to invite mode and those ending in 2 to edit mode;
     * initData shows or hides the sets by mode.
     */
    private ImageView wImTitle1;
    private ImageView wImTitle2;
    private TextView wTvContext1;
    private TextView wTvContext2;
    private TextView wTvSubmit1;
    private TextView wTvSubmit2;

    /**
     * Set only while parsing the existing permissions in initData, to choose the first state of
     * the "all" toggle; later toggling does not update them.
     */
    private boolean isTrue1;
    private boolean isTrue2;
    private boolean isTrue3;
    /**
     * Rebuilt from scratch by getPermissions before each share or update request.
     */
    private JSONArray permissions;
    /**
     * Comes from the SHARE_TYPE extra. Only the first start overload supplies it, so it is null in
     * edit mode.
     */
    private String shareType;
    /**
     * Non-null only when launched through the overload that passes a UserPermissionBean; its
     * presence selects edit mode.
     */
    private UserPermissionBean userPermission;
    /**
     * Save button, shown only in edit mode.
     */
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permission);
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_device_permission);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setText(getString(R.string.str_save));
        tvRight.setTextColor(getResources().getColor(R.color.color_theme));


        wImAllPermission = (ImageView) findViewById(R.id.im_all_permission);
        wImSharePermissionCamera = (ImageView) findViewById(R.id.im_share_permission_camera);
        wImSharePermissionMessage = (ImageView) findViewById(R.id.im_share_permission_message);
        wImSharePermissionSetting = (ImageView) findViewById(R.id.im_share_permission_setting);
        wImTitle1 = (ImageView) findViewById(R.id.im_title1);
        wImTitle2 = (ImageView) findViewById(R.id.im_title2);

        wTvContext1 = (TextView) findViewById(R.id.tv_context1);
        wTvContext2 = (TextView) findViewById(R.id.tv_context2);
        wTvSubmit1 = (TextView) findViewById(R.id.tv_submit1);
        wTvSubmit2 = (TextView) findViewById(R.id.tv_submit2);

        // Called at the end of initView because initData writes to the views found above.
        initData();
    }

    @Override
    public void initData() {
        shareType = getIntent().getStringExtra("SHARE_TYPE");
        // Null when the screen was opened through the invite overload, which selects invite mode
        // below.
        userPermission = (UserPermissionBean) getIntent().getSerializableExtra("USER_PERMISSION");

        if (userPermission != null) {
            tvRight.setVisibility(View.VISIBLE);
            wImTitle2.setVisibility(View.VISIBLE);
            wTvContext2.setVisibility(View.VISIBLE);
            wTvSubmit2.setVisibility(View.VISIBLE);

            wImTitle1.setVisibility(View.GONE);
            wTvContext1.setVisibility(View.GONE);
            wTvSubmit1.setVisibility(View.GONE);

            wTvContext2.setText(userPermission.getUserName());

            // The avatar skips both Glide's memory and disk caches, so it is fetched again on each
            // open; the default avatar shows while loading and on failure. With a null URL nothing
            // is loaded into the view.
            if (userPermission.getImageUrl() != null) {
                Glide.with(this)
                        .setDefaultRequestOptions(
                                new RequestOptions()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .error(R.mipmap.im_defult_avatar)
                                        .placeholder(R.mipmap.im_defult_avatar))
                        .load(userPermission.getImageUrl())
                        .into(wImTitle2);
            }
            try {
                // Permissions arrive as a JSON array string. Elements are compared through
                // toString, so numeric 2 and string "2" both match. Example: "[1,2,4]" selects
                // camera and setting and leaves message off, so "all" stays off; other codes such
                // as 1 are ignored here.
                JSONArray jsonArray = new JSONArray(userPermission.getPermissions());
                for (int i = 0; i < jsonArray.length(); i++) {
                    switch (jsonArray.get(i).toString()) {
                        case "2":
                            wImSharePermissionCamera.setSelected(true);
                            isTrue1 = true;
                            break;
                        case "3":
                            wImSharePermissionMessage.setSelected(true);
                            isTrue2 = true;
                            break;
                        case "4":
                            wImSharePermissionSetting.setSelected(true);
                            isTrue3 = true;
                            break;
                    }
                }
                if (isTrue1 && isTrue2 && isTrue3) {
                    wImAllPermission.setSelected(true);
                } else {
                    wImAllPermission.setSelected(false);
                }

            } catch (JSONException e) {
                // On malformed JSON the constructor throws before any toggle is set, so all four
                // stay unselected.
                e.printStackTrace();
            }
        } else {
            tvRight.setVisibility(View.GONE);
        }

        // Save first rebuilds permissions from the toggles and then posts them, because
        // updateShare reads the field getPermissions has just filled. The button is hidden in
        // invite mode, where userPermission is null.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissions();
                updateShare();
            }
        });

    }

    /**
     * Invite-mode entry. userId travels as USER_ID and is later sent as an account when shareType
     * is "1", otherwise as a QR code value.
     */
    public static void start(Context context, String deviceNo, String userId, String shareType) {
        Intent intent = new Intent(context, DevicePermissionActivity.class);
        intent.putExtra("DEVICENO", deviceNo);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("SHARE_TYPE", shareType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Edit-mode entry: passes the existing share record instead of a share type.
     */
    public static void start(Context context, String deviceNo, UserPermissionBean userPermission) {
        Intent intent = new Intent(context, DevicePermissionActivity.class);
        intent.putExtra("DEVICENO", deviceNo);
        intent.putExtra("USER_PERMISSION", userPermission);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets all four toggles to the opposite of the "all" toggle's current state; with only camera
     * on and "all" off, one tap selects every toggle.
     */
    public void selectorAllPermission(View v) {
        if (wImAllPermission.isSelected()) {
            wImAllPermission.setSelected(false);
            wImSharePermissionCamera.setSelected(false);
            wImSharePermissionMessage.setSelected(false);
            wImSharePermissionSetting.setSelected(false);
        } else {
            wImAllPermission.setSelected(true);
            wImSharePermissionCamera.setSelected(true);
            wImSharePermissionMessage.setSelected(true);
            wImSharePermissionSetting.setSelected(true);
        }
    }

    public void selectorCameraPermission(View v) {
        if (wImSharePermissionCamera.isSelected()) {
            wImSharePermissionCamera.setSelected(false);
        } else {
            wImSharePermissionCamera.setSelected(true);
        }


        // "All" must mirror the three single toggles, so it is recomputed after each flip; the
        // message and setting handlers follow the same pattern.
        if (wImSharePermissionCamera.isSelected() && wImSharePermissionMessage.isSelected() && wImSharePermissionSetting.isSelected()) {
            wImAllPermission.setSelected(true);
        } else {
            wImAllPermission.setSelected(false);
        }
    }

    public void selectorMessagePermission(View v) {
        if (wImSharePermissionMessage.isSelected()) {
            wImSharePermissionMessage.setSelected(false);
        } else {
            wImSharePermissionMessage.setSelected(true);
        }

        if (wImSharePermissionCamera.isSelected() && wImSharePermissionMessage.isSelected() && wImSharePermissionSetting.isSelected()) {
            wImAllPermission.setSelected(true);
        } else {
            wImAllPermission.setSelected(false);
        }
    }

    public void selectorSettingPermission(View v) {
        if (wImSharePermissionSetting.isSelected()) {
            wImSharePermissionSetting.setSelected(false);
        } else {
            wImSharePermissionSetting.setSelected(true);
        }

        if (wImSharePermissionCamera.isSelected() && wImSharePermissionMessage.isSelected() && wImSharePermissionSetting.isSelected()) {
            wImAllPermission.setSelected(true);
        } else {
            wImAllPermission.setSelected(false);
        }
    }

    /**
     * Order matters here: sendShare posts the permissions field, so it must be rebuilt from the
     * toggles first.
     */
    public void sendShare(View v) {
        getPermissions();
        sendShare();
    }

    private void getPermissions() {
        // Code 1 is always present, then 2, 3 and 4 are appended in that order for camera, message
        // and setting. Example: only message selected gives [1,3]; nothing selected gives [1].
        permissions = new JSONArray();
        permissions.put(1);
        if (wImSharePermissionCamera.isSelected()) {
            permissions.put(2);
        }
        if (wImSharePermissionMessage.isSelected()) {
            permissions.put(3);
        }
        if (wImSharePermissionSetting.isSelected()) {
            permissions.put(4);
        }
    }

    private void sendShare() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", getIntent().getStringExtra("DEVICENO"));
        // shareType "1" sends the USER_ID extra as account; any other value, null included, sends
        // it as qRCode.
        if("1".equals(shareType)){
            requestDataBase.put("account", getIntent().getStringExtra("USER_ID"));
        }else{
            requestDataBase.put("qRCode", getIntent().getStringExtra("USER_ID"));
        }
        requestDataBase.put("permissions", permissions);
        // Integer.valueOf throws NumberFormatException when shareType is null or not a number, so
        // this method needs the invite-mode launch that sets it.
        requestDataBase.put("shareType", Integer.valueOf(shareType));

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/share",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo response = (BaseVo) o;
                        // Only code 200 closes the screen; other codes keep it open with the
                        // server's message so the choice can be sent again.
                        if (200 == response.getCode()) {
                            finish();
                            ToastUtil.showToast(DevicePermissionActivity.this, R.string.str_invite_success);
                        } else {
                            ToastUtil.showToast(DevicePermissionActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception exception) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(DevicePermissionActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    private void updateShare() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", getIntent().getStringExtra("DEVICENO"));
        // userPermission must be non-null here. This method is reached only through the save
        // button, which is visible only in edit mode.
        requestDataBase.put("userId", userPermission.getUserId());
        requestDataBase.put("permissions", permissions);

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/update/permissions",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo response = (BaseVo) o;
                        if (200 == response.getCode()) {
                            finish();
                            ToastUtil.showToast(DevicePermissionActivity.this, getString(R.string.str_update_permission));
                        } else {
                            ToastUtil.showToast(DevicePermissionActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception exception) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(DevicePermissionActivity.this, R.string.str_submit_failure);
                    }
                });
    }

    /**
     * Asks for confirmation before revoking. The dialog cannot be cancelled with back or an
     * outside tap, so the user must pick a button.
     */
    public void cancelSendShare(View v){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_cancel_share_dialog)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelSendShare();
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends only the device number and the shared user's id, so, like updateShare, it depends on
     * edit mode's userPermission.
     */
    private void cancelSendShare() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", getIntent().getStringExtra("DEVICENO"));
        requestDataBase.put("userId", userPermission.getUserId());

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/device/unshare",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object o) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo response = (BaseVo) o;
                        if (200 == response.getCode()) {
                            finish();
                            ToastUtil.showToast(DevicePermissionActivity.this, getString(R.string.str_cancel_share_suc));
                        } else {
                            ToastUtil.showToast(DevicePermissionActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception exception) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(DevicePermissionActivity.this, R.string.str_submit_failure);
                    }
                });
    }
}
