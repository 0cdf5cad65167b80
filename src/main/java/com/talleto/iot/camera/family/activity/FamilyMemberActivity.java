/*
 * Shows one family member's name and avatar and lets the user remove that member from the family
 * after a confirmation dialog. The family and the member arrive as Serializable Intent extras.
 * initData reads them, and it must run before initView, which uses both. The remove button is
 * hidden when the member's tid equals the family admin's tid. A 200 reply closes the screen, and
 * any other outcome keeps it open with a toast.
 */
package com.talleto.iot.camera.family.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.model.FamilyMemberVo;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

/**
 * 家庭成员
 */
public class FamilyMemberActivity extends BaseActivity {

    private static final String TAG = "FamilyMemberActivity";


    /**
     * Puts both objects in as extras under the fixed keys that initData reads back, so callers
     * must pass both.
     */
    public static void start(Context context, FamilyVo familyVo, FamilyMemberVo familyMemberVo) {
        Intent intent = new Intent(context, FamilyMemberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", familyMemberVo);
        context.startActivity(intent);
    }


    private FamilyVo familyVo;
    private FamilyMemberVo familyMemberVo;
    private CircleImageView ivHeader;
    private TextView tvName;
    private TextView tvSubmit;

    /**
     * 点击监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    // Removal goes through a confirmation dialog first, and only its confirm
                    // button sends the request.
                    showDelDialog();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_member);
        initData();
        initView();
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_family_member);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        ivHeader = (CircleImageView) findView(R.id.iv_icon);
        tvName = (TextView) findView(R.id.tv_name);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        // The name is set directly. The avatar is loaded by ImageLoader using the portrait display
        // options.
        tvName.setText(familyMemberVo.getUserName());
        ImageLoader.getInstance().displayImage(familyMemberVo.getImageUrl(), ivHeader, ImageLoaderUtil.getPortraitImageOption());

        // The remove button is hidden only when an admin exists and the member's tid matches the
        // admin's tid. With no admin, the button stays visible.
        if (familyVo.getAdmin() != null && familyMemberVo.getTid() == familyVo.getAdmin().getTid()) {
            tvSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {

        Intent intent = getIntent();
        // Both values come back as null if the extras are absent. initView dereferences them
        // without checks, so the launching code must supply both.
        familyVo = (FamilyVo) intent.getSerializableExtra("EXTRA_DATA");
        familyMemberVo = (FamilyMemberVo) intent.getSerializableExtra("EXTRA_DATA_SECONDARY");
    }


    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_family_member))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * 删除
     */
    private void submit() {
        RequestDataBase param = new RequestDataBase(this);
        // Identifies the membership to remove by the family's tid and the member's tid.
        param.put("homeId", familyVo.getTid());
        param.put("userId", familyMemberVo.getTid());

        submit(param);
    }

    /**
     * 提交
     */
    private void submit(RequestDataBase param) {
        DialogMaker.showProgressDialog(FamilyMemberActivity.this, getString(R.string.str_submitting));
        // Uses the raw BaseVo type, because only the code and message of the reply are read.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        // When login mode is on, the dialog is closed and no removal request is sent.
        if(DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }

        HttpUtil.getInstance().post("https://api.camera.example/api/home/remove/invite", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String path, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // On success the screen closes and a toast confirms the removal. Any other
                    // code keeps the screen open and shows the server's message.
                    finish();
                    ToastUtil.showToast(FamilyMemberActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(FamilyMemberActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String path, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyMemberActivity.this, R.string.str_submit_failure);
            }
        });
    }


}
