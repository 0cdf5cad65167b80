/*
 * Screen that shows either the user agreement or the privacy policy, chosen by an int extra that
 * start puts on the intent. onCreate inflates the layout and calls initView, which wires the back
 * button and then calls initData to set the title and body text.
 */
package com.talleto.iot.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * 用户协议(type 0) / 隐私政策(type 1)
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        // Only the value 1 selects the privacy policy; 0, a missing extra, or any other number
        // such as 2 shows the user agreement.
        boolean privacy = getIntent().getIntExtra("EXTRA_DATA", 0) == 1;
        ((TextView) findViewById(R.id.tv_title)).setText(privacy ? R.string.privacy_policy : R.string.user_agreement);
        ((TextView) findViewById(R.id.tv_agreement_context)).setText(privacy ? R.string.privacy_policy_context : R.string.user_agreement_context);
    }

    /**
     * @param type 0 用户协议，1 隐私政策
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        // With both flags set, an instance already in the task is reused instead of another copy
        // being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", type);
        context.startActivity(intent);
    }
}
