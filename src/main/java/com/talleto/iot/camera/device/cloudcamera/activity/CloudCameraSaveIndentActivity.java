/*
 * Shows an order summary for a cloud-storage package and starts payment through WeChat Pay, Alipay
 * or PayPal. start packs the package cycle, package type, price, remaining balance, product id,
 * previous cycle and device into extras. initData turns these into labels, computes mDirtyPrice
 * (the amount charged) and decides whether the pay button can be used. Tapping a payment row sets
 * payType, and requestCloudSavePay uses it to choose how the pay endpoint's result is consumed.
 * The WeChat branch hands signed parameters to the WeChat API. The Alipay branch pays an order
 * string on a worker thread and reports through mHandler. The PayPal branch cuts a page address
 * out of the returned text and opens PaypalWebviewActvity.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudSavePayBean;
import com.talleto.iot.camera.bean.PayResult;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * <p>
 * 订单确认页面
 */
public class CloudCameraSaveIndentActivity extends BaseActivity {

    private RelativeLayout wRlWeixin, wRlZhifubao, wRlPaypal;
    private ImageView wIvWeixinSelector, wIvZhifubaoSelector, wIvPaypalSelector;
    private Button wBtnPay;
    private View wViewLine;
    private TextView wTvSetMealType, wTvSetMealTime, wTvResidueMoney, wTvResidueMoneyHint, wTvPricePaid;


    /**
     * Defaults to WeChat, so paying without tapping a row takes that branch; the click listener
     * only ever sets "wxPay", "aliPay" or "payPal", the three values requestCloudSavePay handles.
     */
    private String payType = "wxPay";

    /**
     * Cycle lengths as strings such as "3", "7" or "30"; when the new cycle equals the old one, no
     * balance is deducted.
     */
    private String mSetMealTime, mOldSetMealTime;
    private String mSetMealType;
    private String mResidueMoney;
    private String mPricePaid;
    /**
     * Price actually sent: the full price, or the price minus the remaining balance. It stays 0.0
     * when the balance covers the price, and the pay button is disabled in that case.
     */
    private double mDirtyPrice;
    private long mProductId;

    IWXAPI api;
    /**
     * Tags the message the Alipay worker thread posts, so handleMessage can recognise the payment
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;

    private DeviceDetailVo deviceDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_indent);
        // Created once per screen; only the WeChat branch of requestCloudSavePay uses it, to send
        // the PayReq.
        api = WXAPIFactory.createWXAPI(CloudCameraSaveIndentActivity.this, "YOUR_WECHAT_APP_ID", false);
        initView();
        initData();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.order_confirmation);

        wRlWeixin = findViewById(R.id.rl_weixin);
        wRlZhifubao = findViewById(R.id.rl_zhifubao);
        wRlPaypal = findViewById(R.id.rl_paypal);

        wIvWeixinSelector = findViewById(R.id.iv_weixin_selector);
        wIvZhifubaoSelector = findViewById(R.id.iv_zhifubao_selector);
        wIvPaypalSelector = findViewById(R.id.iv_paypal_selector);

        wTvSetMealType = findViewById(R.id.tv_set_meal_type);
        wTvSetMealTime = findViewById(R.id.tv_set_meal_time);
        wTvResidueMoneyHint = findViewById(R.id.tv_residue_money_hint);
        wTvResidueMoney = findViewById(R.id.tv_residue_money);
        wTvPricePaid = findViewById(R.id.tv_price_paid);
        wBtnPay = findViewById(R.id.btn_pay);
        wViewLine = findViewById(R.id.view_line);

        wRlWeixin.setOnClickListener(onClickListener);
        wRlZhifubao.setOnClickListener(onClickListener);
        wRlPaypal.setOnClickListener(onClickListener);

        wBtnPay.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        mSetMealTime = getIntent().getStringExtra("SET_MEAL_TIME");
        mOldSetMealTime = getIntent().getStringExtra("OLD_SET_MEAl_TIME");
        mSetMealType = getIntent().getStringExtra("SET_MEAL_TYPE");
        mResidueMoney = getIntent().getStringExtra("RESIDUE_MONEY");
        mPricePaid = getIntent().getStringExtra("PRICE_PAID");
        // Falls back to 0 when the extra is absent.
        mProductId = getIntent().getLongExtra("PRODUCT_ID", 0);
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

        // A value outside "3", "7" and "30" leaves the label with its layout text.
        switch (mSetMealTime) {
            case "3":
                wTvSetMealTime.setText(R.string.day_cycle_3);
                break;
            case "7":
                wTvSetMealTime.setText(R.string.day_cycle_7);
                break;
            case "30":
                wTvSetMealTime.setText(R.string.day_cycle_30);
                break;
        }

        // The label set here is also sent as product_name, so an unmatched type sends the layout's
        // text.
        switch (mSetMealType) {
            case "1":
                wTvSetMealType.setText(R.string.monthly_package);
                break;
            case "2":
                wTvSetMealType.setText(R.string.quarterly_package);
                break;
            case "3":
                wTvSetMealType.setText(R.string.half_year_package);
                break;
            case "4":
                wTvSetMealType.setText(R.string.annual_package);
                break;
        }

        // The check is textual, so only exactly "0.0" counts as no balance. For example, with a
        // residue of "0.0" and a price of "30", the whole 30 is charged and the deduction line
        // stays hidden.
        if (mResidueMoney.equals("0.0") || mOldSetMealTime.equals(mSetMealTime)) {
            wTvResidueMoneyHint.setVisibility(View.GONE);
            wTvResidueMoney.setText(" ");
            mDirtyPrice = Double.valueOf(mPricePaid);
            wTvPricePaid.setText(getString(R.string.coin_unit) + mDirtyPrice);
            wBtnPay.setEnabled(true);
            wBtnPay.setBackgroundColor(getResources().getColor(R.color.color_theme));
            wViewLine.setVisibility(View.GONE);
        } else {
            // Example: a price of 30 against a balance of 12.5 shows 12.5 deducted and charges 30
            // - 12.5 = 17.5.
            if (Double.valueOf(mPricePaid) > Double.valueOf(mResidueMoney)) {
                wTvResidueMoney.setText(getString(R.string.deducted) + mResidueMoney);
                wTvResidueMoneyHint.setText(getString(R.string.previous_package_balance) + mResidueMoney + getString(R.string.purchase_success));
                wViewLine.setVisibility(View.VISIBLE);
                mDirtyPrice = Double.valueOf(mPricePaid) - Double.valueOf(mResidueMoney);
                wTvPricePaid.setText(getString(R.string.coin_unit) + mDirtyPrice);
                wBtnPay.setEnabled(true);
                wBtnPay.setBackgroundColor(getResources().getColor(R.color.color_theme));
            } else {
                // When the balance is equal to or larger than the price, nothing is charged: the
                // button is greyed out and disabled, and mDirtyPrice keeps its 0.0.
                wTvResidueMoneyHint.setText(getString(R.string.previous_package_balance) + mResidueMoney + getString(R.string.larger_amount));
                wBtnPay.setEnabled(false);
                wBtnPay.setBackgroundColor(getResources().getColor(R.color.color_979797));
                wViewLine.setVisibility(View.GONE);
            }
        }

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both drawables are loaded on every click, including the back and pay clicks that
            // never use them.
            Drawable defaultImgS = getResources().getDrawable(R.drawable.btn_pay_normal_circle);
            Drawable selectedImgS = getResources().getDrawable(R.mipmap.im_pay_sure);
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;

                case R.id.rl_weixin:
                    payType = "wxPay";
                    // Exactly one selector shows the checked image; the other two are reset, so
                    // the icons always match payType.
                    wIvWeixinSelector.setBackground(selectedImgS);
                    wIvZhifubaoSelector.setBackground(defaultImgS);
                    wIvPaypalSelector.setBackground(defaultImgS);
                    break;

                case R.id.rl_zhifubao:
                    payType = "aliPay";
                    wIvWeixinSelector.setBackground(defaultImgS);
                    wIvZhifubaoSelector.setBackground(selectedImgS);
                    wIvPaypalSelector.setBackground(defaultImgS);
                    break;

                case R.id.rl_paypal:
                    payType = "payPal";
                    wIvWeixinSelector.setBackground(defaultImgS);
                    wIvZhifubaoSelector.setBackground(defaultImgS);
                    wIvPaypalSelector.setBackground(selectedImgS);
                    break;

                case R.id.btn_pay:
                    requestCloudSavePay();
                    break;
            }
        }
    };


    /**
     * Every value except productId and deviceDetailVo goes in as a string, so initData reads them
     * back with getStringExtra and parses prices itself.
     */
    public static void start(Context context, String pricePaid, String setMealTime, String setMealType, String residueMoney, Long productId, String oldSetMealTime, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CloudCameraSaveIndentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SET_MEAL_TIME", setMealTime);
        intent.putExtra("OLD_SET_MEAl_TIME", oldSetMealTime);
        intent.putExtra("SET_MEAL_TYPE", setMealType);
        intent.putExtra("RESIDUE_MONEY", residueMoney);
        intent.putExtra("PRICE_PAID", pricePaid);
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    /**
     * Sends payType, the package label, product id, device number, a fixed product_type "0" and
     * mDirtyPrice to the same pay endpoint for all three methods. Only the expected result type
     * and the success handling differ between branches. When DataUtil.getLoginMode is true, no
     * request is sent.
     */
    public void requestCloudSavePay() {

        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("type", payType);
        dataBase.put("product_name", wTvSetMealType.getText().toString());
        dataBase.put("product_id", mProductId);
        dataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        dataBase.put("product_type", "0");
        dataBase.put("price", mDirtyPrice);
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        if (payType.equals("wxPay")) {
            Type type = new TypeToken<BaseVo<CloudSavePayBean>>() {
            }.getType();
            if (DataUtil.getLoginMode(this)) {
                return;
            }
            HttpUtil.getInstance().post("https://api.cloud-service.example/api/cloud/pay", dataBase, type, new HttpCallback() {

                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo result = (BaseVo) obj;
                    // Copies the server-signed fields into the WeChat request; the screen closes
                    // as soon as the request is handed off, so the payment outcome is not handled
                    // here.
                    if (200 == result.getCode()) {
                        PayReq req = new PayReq();
                        req.appId = ((CloudSavePayBean) result.getResult()).getAppid();
                        req.partnerId = ((CloudSavePayBean) result.getResult()).getPartnerid();// 商家id
                        req.prepayId = ((CloudSavePayBean) result.getResult()).getPrepayid();// 预支付订单
                        req.packageValue = ((CloudSavePayBean) result.getResult()).getPackageValue();
                        req.nonceStr = ((CloudSavePayBean) result.getResult()).getNoncestr();
                        req.timeStamp = ((CloudSavePayBean) result.getResult()).getTimestamp();
                        req.sign = ((CloudSavePayBean) result.getResult()).getSign();
                        api.sendReq(req);
                        finish();
                    } else {
                        ToastUtil.showToast(CloudCameraSaveIndentActivity.this, result.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveIndentActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        } else if (payType.equals("aliPay")) {
            Type type = new TypeToken<BaseVo<String>>() {
            }.getType();
            if (DataUtil.getLoginMode(this)) {
                return;
            }
            HttpUtil.getInstance().post("https://api.cloud-service.example/api/cloud/pay", dataBase, type, new HttpCallback() {

                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo result = (BaseVo) obj;
                    if (200 == result.getCode()) {
                        final String orderInfo = (String) result.getResult();
                        // payV2 blocks while the Alipay flow runs, so it is called on a new thread
                        // and its result map travels back to the main thread through mHandler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(CloudCameraSaveIndentActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.showToast(CloudCameraSaveIndentActivity.this, result.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveIndentActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        } else if (payType.equals("payPal")) {
            Type type = new TypeToken<BaseVo<String>>() {
            }.getType();
            if (DataUtil.getLoginMode(this)) {
                return;
            }
            HttpUtil.getInstance().post("https://api.cloud-service.example/api/cloud/pay", dataBase, type, new HttpCallback() {

                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo result = (BaseVo) obj;
                    // Keeps the text from index 46 up to one character before the last "</" and
                    // passes that slice on as the page address; this branch does not look at the
                    // result code.
                    int length = ((String) result.getResult()).lastIndexOf("</") - 1;
                    String payUrl = ((String) result.getResult()).substring(46, length);
                    PaypalWebviewActvity.start(CloudCameraSaveIndentActivity.this, payUrl, "PayPal");
                    finish();
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveIndentActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            });
        }
    }

    /**
     * Created during construction on the main thread, so the Alipay worker's message is handled
     * there and may finish the screen and start another.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                Log.d("支付宝------》", "支付成功");
                // The screen closes either way; the result screen receives "0" for status 9000 and
                // "-1" for any other status, including a missing one.
                finish();
                CloudCameraSaveBuySuccessActivity.start(CloudCameraSaveIndentActivity.this, "0");
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                Log.d("支付宝------》", "支付失败");
                finish();
                CloudCameraSaveBuySuccessActivity.start(CloudCameraSaveIndentActivity.this, "-1");
            }
        }
    };

}
