/*
 * Shows a payment result chosen by the ALIPAY_TYPE extra: "-1" shows the failure icon and text,
 * and "0" shows the success ones. The finish icon closes the screen for either value.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 *  功  能 显示支付结果
 */
public class CloudCameraSaveBuySuccessActivity extends BaseActivity {

    private ImageView wIvPayFinish;
    private ImageView wIvPayStatus;
    private TextView wTvPayStatus;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initView();
    }

    @Override
    public void initView() {
        wIvPayFinish = (ImageView) findViewById(R.id.iv_pay_finish);
        wIvPayStatus = (ImageView) findViewById(R.id.iv_pay_status);
        wTvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        wIvPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both known values close the screen; any other value makes this click do nothing.
                if (mType.equals("-1")){
                    finish();
                } else if (mType.equals("0")){
                    finish();
                }
            }
        });
        initData();
    }

    @Override
    public void initData() {
        mType = getIntent().getStringExtra("ALIPAY_TYPE");
        // The extra must not be null, because equals is called on it; a value other than "-1" or
        // "0" leaves the icon and text as the layout defines them.
        if (mType.equals("-1")){
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_defeated));
            wTvPayStatus.setText(R.string.payment_failed);
        } else if (mType.equals("0")){
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_succes));
            wTvPayStatus.setText(R.string.payment_successful);
        }
    }

    /**
     * mType is the payment outcome string, "-1" for failure or "0" for success, stored as
     * ALIPAY_TYPE.
     */
    public static void start(Context context, String mType){
        Intent intent = new Intent(context, CloudCameraSaveBuySuccessActivity.class);
        intent.putExtra("ALIPAY_TYPE", mType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
