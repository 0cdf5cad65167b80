/*
 * Shows account settings: a back button, a row that opens phone binding, and handlers that open
 * the password change and logout screens. initView finds the views and then calls initData, which
 * needs wRlCount and wTvPhoneNumber already set. initData reads the stored account to decide
 * whether the phone row is shown.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.string.StringUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.login.activity.LogoutActivity;

public class AccountSafeActivity extends BaseActivity {

    private TextView wTvPhoneNumber;
    private RelativeLayout wRlCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Registers this screen with AppManager's activity tracking.
        AppManager.addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findView(R.id.tv_title);
        tv_title.setText(R.string.str_account_safe);

        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wRlCount = (RelativeLayout) findViewById(R.id.rl_count);
        wRlCount.setOnClickListener(v -> BindPhoneActivity.start(this));
        wTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        initData();
    }

    @Override
    public void initData() {
        AccountInfo accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // Only login type 2 keeps the phone row; any other type hides it. Example: type 2 with a
        // stored phone shows that number, while an empty phone leaves the layout's text in place.
        if (2 != accountInfo.getLoginType()) {
            wRlCount.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmpty(accountInfo.getPhone())) {
                wTvPhoneNumber.setText(accountInfo.getPhone());
            }
        }
    }

    /**
     * 修改密码
     *
     * @param view
     */
    public void modifyPwd(View view) {

        ModifyPwdActivity.start(this);

    }


    /**
     * The View argument is not read; this only opens LogoutActivity.
     */
    public void logOut(View view) {

        LogoutActivity.start(this);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance on the back stack and clears the
     * screens above it.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AccountSafeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }


}
