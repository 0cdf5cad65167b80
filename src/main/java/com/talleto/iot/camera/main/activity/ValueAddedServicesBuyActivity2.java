/*
 * Lets the user pick a cloud-storage or cloud-service plan and passes the chosen plan to
 * CloudCameraSaveIndentActivity. initView binds the widgets and then calls initData. initData
 * reads the launch extras and, depending on the jump type, requests either the storage list or the
 * detection list. Both responses are written into mCloudBuyListData, the list the two-column grid
 * adapter shows. Tapping a grid row stores mPosition and updates the pay total. The confirm button
 * opens an in-page panel, and its sure button reads the plan at mPosition, finishes this screen
 * and starts the order screen. Storage lists are cached per record type, so a tab switch sends a
 * request only when that type's cache is empty.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.talleto.iot.camera.bean.CloudListDataBean;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveIndentActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.adapter.ValueServicerBuyAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Builds on BaseActivity, whose findView, initView and initData are used here; start is the entry
 * point other screens call to open it for a result.
 */
public class ValueAddedServicesBuyActivity2 extends BaseActivity {

    /**
     * Every view field is bound once in initView, before initData and the click handlers read
     * them.
     */
    private TextView tvTitle;
    private TextView wTvBtSetIntent;
    private RecyclerView wRlServicesBuyView;
    private TextView wTvYearPreferentialPrice;
    private TextView wTvYearSellingPrice;
    private TextView wTvYearDiscount;
    private TextView wTvHalfYearPreferentialPrice;
    private TextView wTvHalfYearSellingPrice;
    private TextView wTvHalfYearDiscount;
    private TextView wTvQuarterPreferentialPrice;
    private TextView wTvQuarterSellingPrice;
    private TextView wTvQuarterDiscount;
    private TextView wTvMonthPreferentialPrice;
    private TextView wTvMonthSellingPrice;
    private TextView wTvMonthDiscount;
    private RelativeLayout wLyYearSetMeal;
    private RelativeLayout wLyHalfYearSetMeal;
    private RelativeLayout wLyQuarterSetMeal;
    private RelativeLayout wLyMonthSetMeal;
    private TextView wTvPayPrice;
    private TextView wTvDiscountedPrices;
    private View wViewPricesLine;
    private RelativeLayout wRlBuyDialog;
    private TextView wTvCancel;
    private TextView wTvSure;
    private ScrollView wSlMotionDetectionServices;
    private TextView wTvBuyDialogContext1;
    private TextView wTvBuyDialogContext2;
    private TextView wTvBuyDialogContext3;
    private TextView wTvBuyDialogContext4;
    private LinearLayout wLyTypeTitle;
    private TextView wTvAllTimeVideo;
    private TextView wTvAlarmVideo;

    /**
     * Starts at month ("1"), matching setMealListClassifyData, which writes only the month plan's
     * price into the pay total; the plan-layout clicks and the sure button overwrite it.
     */
    private String mSetMealType = "1";//1:月  2:季  3:半年   4:全年

    /**
     * The eight price strings come from Double.toString of each plan's prices in
     * setMealListClassifyData and stay null until a plan of that type has been classified; the
     * plan-layout clicks compare them as strings and parse them back with Double.valueOf.
     */
    private String mTvMonthPreferentialPrice;//月原价
    private String mTvMonthSellingPrice;//月套餐价格
    private String mTvQuarterPreferentialPrice;//季原价
    private String mTvQuarterSellingPrice;//季套餐金额
    private String mTvHalfYearPreferentialPrice;//半年原价
    private String mTvHalfYearSellingPrice;//半年 套餐金额
    private String mTvYearPreferentialPrice;//年原价
    private String mTvYearSellingPrice;//年套餐金额

    private List<CloudListDataBean> mCloudListData = new ArrayList<>();
    /**
     * Backing list of the grid adapter. It holds plan rows plus header and footer marker rows
     * (beans with title set) and is changed in place, so the adapter keeps the same reference.
     */
    private List<CloudListDataBean> mCloudBuyListData = new ArrayList<>();
    /**
     * Per-record-type caches of storage rows. Alarm rows come from record type "1" and all-time
     * rows from "0"; a non-empty cache lets a tab click skip the request.
     */
    private List<CloudListDataBean> mCloudAlarmBuyListData = new ArrayList<>();
    private List<CloudListDataBean> mCloudAllTimeBuyListData = new ArrayList<>();
    /**
     * Index into mCloudBuyListData of the last tapped row. It stays 0 until a row is tapped, and
     * the sure button reads the plan at this index.
     */
    private int mPosition;

    private ValueServicerBuyAdapter valueServicerBuyAdapter;

    /**
     * These plan fields are filled from the selected row only when the sure button is pressed,
     * just before this screen finishes.
     */
    private String mPricePaid;//支付价格
    private long mProductId;//套餐id
    private int mDuration;//录像时长
    private String recordType;//套餐所属种类类型（标准版目前分为报警录像、全时录像 )0全时录像 1 报警录像
    private int recordTime;//套餐所属种类下面的种类(小种类),比如月,保存天数。
    private String mProductName;//产品名字
    private String mProductTruePrice;//套餐原价
    private String mSetMealTime;//该套餐对应的具体时长
    private String mJumpType;//判断是从设置界面跳转过来，还是从云储物界面
    /**
     * The previous plan time and residual money are read from the launch extras and passed through
     * unchanged to the order screen.
     */
    private String mOldSetMealTime;//上一个套餐时长
    private String mResidueMoney;//剩余金额
    //设备详情
    private DeviceDetailVo deviceDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up every view by id and then calls
        // initData.
        setContentView(R.layout.activity_value_added_services_buy2);
        initView();
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        // The back arrow goes through onBackPressed, so while the buy panel is open it closes the
        // panel instead of leaving the screen.
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        wTvBtSetIntent = findViewById(R.id.tv_bt_set_intent);
        wRlServicesBuyView = findViewById(R.id.rl_services_buy_view);
        wTvYearPreferentialPrice = findViewById(R.id.tv_year_preferential_price);
        wTvYearSellingPrice = findViewById(R.id.tv_year_selling_price);
        wTvYearDiscount = findViewById(R.id.tv_year_discount);
        wTvHalfYearPreferentialPrice = findViewById(R.id.tv_half_year_preferential_price);
        wTvHalfYearSellingPrice = findViewById(R.id.tv_halfYear_selling_price);
        wTvHalfYearDiscount = findViewById(R.id.tv_halfYear_discount);
        wTvQuarterPreferentialPrice = findViewById(R.id.tv_quarter_preferential_price);
        wTvQuarterSellingPrice = findViewById(R.id.tv_quarter_selling_price);
        wTvQuarterDiscount = findViewById(R.id.tv_quarter_discount);
        wTvMonthPreferentialPrice = findViewById(R.id.tv_month_preferential_price);
        wTvMonthSellingPrice = findViewById(R.id.tv_month_selling_price);
        wTvMonthDiscount = findViewById(R.id.tv_month_discount);
        wLyYearSetMeal = findViewById(R.id.ly_year_set_meal);
        wLyHalfYearSetMeal = findViewById(R.id.ly_half_year_set_meal);
        wLyQuarterSetMeal = findViewById(R.id.ly_quarter_set_meal);
        wLyMonthSetMeal = findViewById(R.id.ly_month_set_meal);
        wTvPayPrice = findViewById(R.id.tv_pay_price);
        wTvDiscountedPrices = findViewById(R.id.tv_discounted_prices);
        wViewPricesLine = findViewById(R.id.view_prices_line);
        wRlBuyDialog = findViewById(R.id.rl_buy_dialog);
        wTvCancel = findViewById(R.id.tv_cancel);
        wTvSure = findViewById(R.id.tv_sure);
        // Cancel and sure belong to wRlBuyDialog, a panel inside this layout that is shown and
        // hidden by visibility rather than opened as a separate window.
        wTvCancel.setOnClickListener(onClickListener);
        wTvSure.setOnClickListener(onClickListener);
        wSlMotionDetectionServices = findViewById(R.id.sl_motion_detection_services);
        wTvBuyDialogContext1 = findViewById(R.id.tv_buy_dialog_context1);
        wTvBuyDialogContext2 = findViewById(R.id.tv_buy_dialog_context2);
        wTvBuyDialogContext3 = findViewById(R.id.tv_buy_dialog_context3);
        wTvBuyDialogContext4 = findViewById(R.id.tv_buy_dialog_context4);
        wLyTypeTitle = findViewById(R.id.ly_type_title);
        wTvAllTimeVideo = findViewById(R.id.tv_all_time_video);
        wTvAlarmVideo = findViewById(R.id.tv_alarm_video);
        // The all-time and alarm tabs swap the grid between the two storage caches.
        wTvAllTimeVideo.setOnClickListener(onClickListener);
        wTvAlarmVideo.setOnClickListener(onClickListener);
        // initData has to run last here because it writes text into the views bound above.
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Each extra key must match the key string written in start; a change to one must be made
        // in both places.
        mOldSetMealTime = intent.getStringExtra("OLD_SET_MEAl_TIME");
        mResidueMoney = intent.getStringExtra("RESIDUE_MONEY");
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Jump type "0" selects the cloud-storage flow, which opens on the alarm-recording list
        // (record type "1"); any other value loads the detection service list. The value is
        // compared directly, so the extra has to be present.
        if(mJumpType.equals("0")){//云储物
            tvTitle.setText(getString(R.string.buy_cloud_save));
            wTvBuyDialogContext1.setText(getString(R.string.cloud_save_buy_remid_context1));
            wTvBuyDialogContext2.setText(getString(R.string.cloud_save_buy_remid_context2));
            wTvBuyDialogContext3.setText(getString(R.string.cloud_save_buy_remid_context3));
            wTvBuyDialogContext4.setText(getString(R.string.cloud_save_buy_remid_context4));
            wSlMotionDetectionServices.setVisibility(View.GONE);
            wRlServicesBuyView.setVisibility(View.VISIBLE);
            requestCloudSaveListData("1");
        }else {
            tvTitle.setText(getString(R.string.btn_value_added_service_buy));
            requestCloudDetectionList();
            wRlServicesBuyView.setVisibility(View.VISIBLE);
        }
        wTvBtSetIntent.setOnClickListener(onClickListener);
        wLyYearSetMeal.setOnClickListener(onClickListener);
        wLyHalfYearSetMeal.setOnClickListener(onClickListener);
        wLyQuarterSetMeal.setOnClickListener(onClickListener);
        wLyMonthSetMeal.setOnClickListener(onClickListener);
        // The adapter wraps mCloudBuyListData itself, so the request callbacks and tab clicks only
        // change that list and call notifyDataSetChanged; the grid lays rows out vertically in two
        // columns.
        valueServicerBuyAdapter = new ValueServicerBuyAdapter(this, mCloudBuyListData);
        wRlServicesBuyView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        wRlServicesBuyView.setAdapter(valueServicerBuyAdapter);
        valueServicerBuyAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row's selector is cleared before the tapped row is marked, so exactly one
                // row is highlighted.
                for (int i = 0; i < mCloudBuyListData.size(); i++) {
                    mCloudBuyListData.get(i).setSelector(false);
                }
                mCloudBuyListData.get(position).setSelector(true);
                valueServicerBuyAdapter.notifyDataSetChanged();
                mPosition = position;
                // The prices are Double objects, so equals compares their values. When they
                // differ, the saving is shown: original 30.0 and selling 20.0 give the discounted
                // text followed by 10.0.
                if (!mCloudBuyListData.get(position).getSellingPrice().equals(mCloudBuyListData.get(position).getOriginalPrice())) {
                    wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (mCloudBuyListData.get(position).getOriginalPrice() - mCloudBuyListData.get(position).getSellingPrice()));
                    wTvDiscountedPrices.setVisibility(View.VISIBLE);
                    wViewPricesLine.setVisibility(View.VISIBLE);
                } else {
                    wTvDiscountedPrices.setVisibility(View.GONE);
                    wViewPricesLine.setVisibility(View.GONE);
                }
                // This text is also what the confirm button checks against "0" before it opens the
                // buy panel.
                wTvPayPrice.setText(String.valueOf(mCloudBuyListData.get(position).getSellingPrice()));//设置尾部总金额
            }
        });
    }

    /**
     * One listener handles every clickable view by its id. Both backgrounds are loaded on each
     * click because the four plan cases give the chosen layout the checked background and the
     * other three the normal one.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Drawable checkDrawable = getResources().getDrawable(R.drawable.btn_cloud_camera_price_check_bg);
            Drawable normalDrawable = getResources().getDrawable(R.drawable.btn_cloud_camera_price_normal_bg);

            switch (view.getId()) {
                case R.id.tv_left://返回
                    onBackPressed();
                    break;

                case R.id.tv_cancel://取消
                    wRlBuyDialog.setVisibility(View.GONE);
                    break;


                case R.id.tv_sure://确定
                    wRlBuyDialog.setVisibility(View.GONE);
                    // Every value comes from the row at mPosition in the list shown right now, so
                    // the visible tab decides which cache was copied in. Prices pass through
                    // String.valueOf of the Double, so 20.0 becomes "20.0".
                    mPricePaid = String.valueOf(mCloudBuyListData.get(mPosition).getSellingPrice());//支付金额
                    mProductId = mCloudBuyListData.get(mPosition).getTid();//套餐id
                    mDuration = mCloudBuyListData.get(mPosition).getDuration();//录像时长
                    recordType = mCloudBuyListData.get(mPosition).getRecordType();//录像种类类型
                    recordTime = mCloudBuyListData.get(mPosition).getTime();//月,季,半年,年
                    mProductName = mCloudBuyListData.get(mPosition).getName();//套餐名字
                    mProductTruePrice = String.valueOf(mCloudBuyListData.get(mPosition).getOriginalPrice());//原价
                    mSetMealType = String.valueOf(mCloudBuyListData.get(mPosition).getType());//1:月 2:季  3:半年   4:全年
                    mSetMealTime = String.valueOf(mCloudBuyListData.get(mPosition).getTime());//套餐时长
                    // finish only marks this screen to close; the following start call still
                    // receives this activity as its context.
                    finish();
                    CloudCameraSaveIndentActivity.start(ValueAddedServicesBuyActivity2.this, mPricePaid, mSetMealTime,
                            mSetMealType, mResidueMoney, mProductId, mOldSetMealTime,
                            deviceDetailVo != null ? deviceDetailVo : new DeviceDetailVo()); // bought from the services tab: no device
                    break;
                // Each plan case stores its type code, gives only its own layout the checked
                // background and shows its selling price as the total. The saving is the original
                // price minus the selling price, parsed from the cached strings: "30.0" and "20.0"
                // give 10.0. When the two strings match, the saving text and its divider line are
                // hidden.
                case R.id.ly_month_set_meal:
                    mSetMealType = "1";
                    wLyYearSetMeal.setBackground(normalDrawable);
                    wLyHalfYearSetMeal.setBackground(normalDrawable);
                    wLyQuarterSetMeal.setBackground(normalDrawable);
                    wLyMonthSetMeal.setBackground(checkDrawable);
                    // These month strings must have been set by setMealListClassifyData for a
                    // type-1 plan before this comparison runs.
                    if (!mTvMonthSellingPrice.equals(mTvMonthPreferentialPrice)) {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvMonthPreferentialPrice) - Double.valueOf(mTvMonthSellingPrice)));
                    } else {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    }
                    wTvPayPrice.setText(mTvMonthSellingPrice);
                    break;

                // Follows the same steps as the month case, with code "2" and the quarter strings.
                case R.id.ly_quarter_set_meal:
                    mSetMealType = "2";
                    wLyYearSetMeal.setBackground(normalDrawable);
                    wLyHalfYearSetMeal.setBackground(normalDrawable);
                    wLyQuarterSetMeal.setBackground(checkDrawable);
                    wLyMonthSetMeal.setBackground(normalDrawable);
                    if (!mTvQuarterSellingPrice.equals(mTvQuarterPreferentialPrice)) {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvQuarterPreferentialPrice) - Double.valueOf(mTvQuarterSellingPrice)));
                    } else {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    }
                    wTvPayPrice.setText(mTvQuarterSellingPrice);
                    break;

                // Follows the same steps as the month case, with code "3" and the half-year
                // strings.
                case R.id.ly_half_year_set_meal:
                    mSetMealType = "3";
                    wLyYearSetMeal.setBackground(normalDrawable);
                    wLyHalfYearSetMeal.setBackground(checkDrawable);
                    wLyQuarterSetMeal.setBackground(normalDrawable);
                    wLyMonthSetMeal.setBackground(normalDrawable);
                    if (!mTvHalfYearSellingPrice.equals(mTvHalfYearPreferentialPrice)) {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvHalfYearPreferentialPrice) - Double.valueOf(mTvHalfYearSellingPrice)));
                    } else {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    }
                    wTvPayPrice.setText(mTvHalfYearSellingPrice);
                    break;

                // Follows the same steps as the month case, with code "4" and the year strings.
                case R.id.ly_year_set_meal:
                    mSetMealType = "4";
                    wLyYearSetMeal.setBackground(checkDrawable);
                    wLyHalfYearSetMeal.setBackground(normalDrawable);
                    wLyQuarterSetMeal.setBackground(normalDrawable);
                    wLyMonthSetMeal.setBackground(normalDrawable);
                    if (!mTvYearSellingPrice.equals(mTvYearPreferentialPrice)) {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvYearPreferentialPrice) - Double.valueOf(mTvYearSellingPrice)));
                    } else {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    }
                    wTvPayPrice.setText(mTvYearSellingPrice);
                    break;

                case R.id.tv_bt_set_intent://ok
                    // The panel opens unless the total text is exactly "0". The check compares
                    // strings, so only that literal is rejected.
                    if (wTvPayPrice.getText().toString().equals("0")) {
                        CustomToast.showToast(ValueAddedServicesBuyActivity2.this, R.string.selector_package);
                        return;
                    }
                    wRlBuyDialog.setVisibility(View.VISIBLE);
                    break;


                // Recolours the tabs, then shows the all-time cache, or requests record type "0"
                // when the cache is empty; that request's callback fills both the cache and the
                // grid.
                case R.id.tv_all_time_video:
                    wTvAlarmVideo.setTextColor(getResources().getColor(R.color.color_666666));
                    wTvAllTimeVideo.setTextColor(getResources().getColor(R.color.color_theme));
                    if(mCloudAllTimeBuyListData.size() > 0){
                        mCloudBuyListData.clear();
                        mCloudBuyListData.addAll(mCloudAllTimeBuyListData);
                        valueServicerBuyAdapter.notifyDataSetChanged();
                    }else {
                        requestCloudSaveListData("0");
                    }
                    break;

                // Works like the all-time tab but uses the alarm cache and record type "1".
                case R.id.tv_alarm_video:
                    wTvAlarmVideo.setTextColor(getResources().getColor(R.color.color_theme));
                    wTvAllTimeVideo.setTextColor(getResources().getColor(R.color.color_666666));
                    if(mCloudAlarmBuyListData.size() > 0){
                        mCloudBuyListData.clear();
                        mCloudBuyListData.addAll(mCloudAlarmBuyListData);
                        valueServicerBuyAdapter.notifyDataSetChanged();
                    }else {
                        requestCloudSaveListData("1");
                    }
                    break;


            }
        }
    };

    //云服务列表
    public void requestCloudDetectionList() {
        RequestDataBase data = new RequestDataBase(this);
        DialogMaker.showProgressDialog(this, this.getString(R.string.str_processing));
        // The TypeToken captures the generic type BaseVo<List<CloudListDataBean>>, which is handed
        // to post; onSuccess casts its result back to that same type.
        Type type = new TypeToken<BaseVo<List<CloudListDataBean>>>() {
        }.getType();

        // When DataUtil.getLoginMode returns true, the method returns before posting, so no list
        // is loaded.
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        HttpUtil.getInstance().post("https://service.example/api/cloud/detection/list", data, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo<List<CloudListDataBean>> cloudListData = (BaseVo<List<CloudListDataBean>>) result;

                // Only code 200 with a non-null result changes the list; any other code shows the
                // server's message as a toast.
                if (200 == cloudListData.getCode()) {

                    if (cloudListData.getResult() != null) {
                        // Rows are appended, not replaced: first a header marker row (title set),
                        // then every returned plan, then a footer marker row with both title and
                        // down set.
                        CloudListDataBean cloudListData1 = new CloudListDataBean();
                        cloudListData1.setTitle(true);
                        mCloudBuyListData.add(cloudListData1);
                        mCloudBuyListData.addAll(cloudListData.getResult());
                        valueServicerBuyAdapter.notifyDataSetChanged();
                        cloudListData1 = new CloudListDataBean();
                        cloudListData1.setTitle(true);
                        cloudListData1.setDown(true);
                        mCloudBuyListData.add(cloudListData1);
                    }
                } else {
                    ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, cloudListData.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // A transport failure dismisses the progress dialog and shows a connection-failed
                // toast; the list is left as it was.
                DialogMaker.dismissProgressDialog();
                // 失败回调，提示网络连接失败
                ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //云储存列表
    public void requestCloudSaveListData(String recordType) {
        RequestDataBase data = new RequestDataBase(this);
        // Record type "1" asks for alarm-recording plans and "0" for all-time plans, matching the
        // tab clicks and the cache that each response fills.
        data.put("recordType",recordType);
        DialogMaker.showProgressDialog(this, this.getString(R.string.str_processing));
        // The result maps a time key to the plans for that time. Each key becomes a header row
        // whose time is Integer.parseInt of the key, so every key must be an integer string or
        // parsing throws.
        Type type = new TypeToken<BaseVo<Map<String, List<CloudListDataBean>>>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        // Copied into a final local so the anonymous callback can read the parameter.
        final String finalRecordType = recordType;
        HttpUtil.getInstance().post("https://service.example/api/cloud/storage/list", data, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo<Map<String, List<CloudListDataBean>>> cloudListData = (BaseVo<Map<String, List<CloudListDataBean>>>) result;

                if (200 == cloudListData.getCode()) {
                    Map<String, List<CloudListDataBean>> cloudListDataBeans = cloudListData.getResult();
                    Iterator<String> iterator = cloudListDataBeans.keySet().iterator();
                    // titlePosition cycles 0, 1, 2, 0 and so on across the keys; with four keys
                    // the headers get 0, 1, 2, 0.
                    int titlePosition = 0;
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        CloudListDataBean cloudListData1 = new CloudListDataBean();
                        cloudListData1.setTitle(true);
                        cloudListData1.setTitlePosition(titlePosition);
                        cloudListData1.setTime(Integer.parseInt(next));
                        cloudListData1.setRecordType(finalRecordType);
                        if (titlePosition < 2) {
                            titlePosition++;
                        } else {
                            titlePosition = 0;
                        }
                        CloudListDataBean cloudListDataDown = new CloudListDataBean();
                        cloudListDataDown.setTitle(true);
                        cloudListDataDown.setDown(true);
                        // mCloudBuyListData is cleared on every key and refilled with the whole
                        // cache for this type, so after the loop it matches that cache. For
                        // example, two keys with 3 and 2 plans leave 9 rows: 5 plans, 2 headers
                        // and 2 footers.
                        mCloudBuyListData.clear();
                        if(finalRecordType.equals("1")){
                            mCloudAlarmBuyListData.add(cloudListData1);
                            // requireNonNull throws if a key maps to a null list.
                            mCloudAlarmBuyListData.addAll(Objects.requireNonNull(cloudListDataBeans.get(next)));
                            mCloudAlarmBuyListData.add(cloudListDataDown);
                            mCloudBuyListData.addAll(mCloudAlarmBuyListData);
                        }else {
                            mCloudAllTimeBuyListData.add(cloudListData1);
                            mCloudAllTimeBuyListData.addAll(Objects.requireNonNull(cloudListDataBeans.get(next)));
                            mCloudAllTimeBuyListData.add(cloudListDataDown);
                            mCloudBuyListData.addAll(mCloudAllTimeBuyListData);
                        }

                    }
                    // The grid is notified once, after all keys have been added. A code other than
                    // 200 leaves the list unchanged and shows no message.
                    valueServicerBuyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // 失败回调，提示网络连接失败
                ToastUtil.showToast(ValueAddedServicesBuyActivity2.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * The context must be an Activity, because it is cast to start this screen for a result under
     * requestCode. With CLEAR_TOP and SINGLE_TOP, if this screen is already in the task, the
     * screens above it are cleared and that instance is reused.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, String jumpType, String restMoney, int requestCode, String oldSetMealTime) {
        Intent intent = new Intent(context, ValueAddedServicesBuyActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        intent.putExtra("RESIDUE_MONEY", restMoney);
        intent.putExtra("OLD_SET_MEAl_TIME", oldSetMealTime);
        intent.putExtra("RESIDUE_MONEY", restMoney);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    @SuppressLint("SetTextI18n")
    private void setMealListClassifyData(List<CloudListDataBean> cloudPackageList1) {
        for (int i = 0; i < cloudPackageList1.size(); i++) {
            //标记1:月 2:季  3:半年   4:全年
            switch (cloudPackageList1.get(i).getType()) {

                case 1://月
                    mTvMonthPreferentialPrice = cloudPackageList1.get(i).getOriginalPrice().toString();//月原价
                    mTvMonthSellingPrice = cloudPackageList1.get(i).getSellingPrice().toString();//月套餐价格
                    wTvMonthSellingPrice.setText(mTvMonthSellingPrice);
                    wTvMonthPreferentialPrice.setVisibility(View.VISIBLE);
                    if (!mTvMonthSellingPrice.equals(mTvMonthPreferentialPrice)) {
                        wTvDiscountedPrices.setText(getString(R.string.str_discounted) + (Double.valueOf(mTvMonthPreferentialPrice) - Double.valueOf(mTvMonthSellingPrice)));
                    } else {
                        wTvDiscountedPrices.setVisibility(View.GONE);
                        wViewPricesLine.setVisibility(View.GONE);
                    }

                    // The month discount label is hidden when the two prices are equal or when the
                    // ratio rounds to "0.0". A selling price of 0.1 against an original of 30.0
                    // gives 0.033, formatted "0.0", so the label is hidden; 24.0 against 30.0
                    // gives "8.0", so it stays.
                    if (String.format("%.1f", cloudPackageList1.get(i).getSellingPrice() / cloudPackageList1.get(i).getOriginalPrice() * 10).equals("0.0") || cloudPackageList1.get(i).getSellingPrice().equals(cloudPackageList1.get(i).getOriginalPrice())) {
                        wTvMonthDiscount.setVisibility(View.GONE);
                    }

                    // The label text is set even when the label has just been hidden.
                    wTvMonthDiscount.setText(arithmeticalDiscount(cloudPackageList1.get(i).getSellingPrice(), cloudPackageList1.get(i).getOriginalPrice()));
                    wTvMonthPreferentialPrice.setText(getString(R.string.coin_unit) + mTvMonthPreferentialPrice);
                    // Only the month case writes the pay total and the saving text, matching the
                    // month default held in mSetMealType.
                    wTvPayPrice.setText(mTvMonthSellingPrice);
                    break;

                // The quarter, half-year and year cases repeat the month steps but leave the pay
                // total and the saving text alone.
                case 2://季
                    mTvQuarterPreferentialPrice = cloudPackageList1.get(i).getOriginalPrice().toString();//季原价
                    mTvQuarterSellingPrice = cloudPackageList1.get(i).getSellingPrice().toString();//季套餐金额
                    wTvQuarterSellingPrice.setText(mTvQuarterSellingPrice);
                    wTvQuarterPreferentialPrice.setVisibility(View.VISIBLE);
                    if (String.format("%.1f", cloudPackageList1.get(i).getSellingPrice() / cloudPackageList1.get(i).getOriginalPrice() * 10).equals("0.0") || cloudPackageList1.get(i).getSellingPrice().equals(cloudPackageList1.get(i).getOriginalPrice())) {
                        wTvQuarterDiscount.setVisibility(View.GONE);
                    }

                    wTvQuarterDiscount.setText(arithmeticalDiscount(cloudPackageList1.get(i).getSellingPrice(), cloudPackageList1.get(i).getOriginalPrice()));
                    wTvQuarterPreferentialPrice.setText(getString(R.string.coin_unit) + mTvQuarterPreferentialPrice);
                    break;

                case 3://半年
                    mTvHalfYearPreferentialPrice = cloudPackageList1.get(i).getOriginalPrice().toString();//半年原价
                    mTvHalfYearSellingPrice = cloudPackageList1.get(i).getSellingPrice().toString();//半年 套餐金额
                    wTvHalfYearSellingPrice.setText(mTvHalfYearSellingPrice);
                    wTvHalfYearPreferentialPrice.setVisibility(View.VISIBLE);

                    if (String.format("%.1f", cloudPackageList1.get(i).getSellingPrice() / cloudPackageList1.get(i).getOriginalPrice() * 10).equals("0.0") || cloudPackageList1.get(i).getSellingPrice().equals(cloudPackageList1.get(i).getOriginalPrice())) {
                        wTvHalfYearDiscount.setVisibility(View.GONE);
                    }

                    wTvHalfYearDiscount.setText(arithmeticalDiscount(cloudPackageList1.get(i).getSellingPrice(), cloudPackageList1.get(i).getOriginalPrice()));
                    wTvHalfYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvHalfYearPreferentialPrice);
                    break;

                case 4://全年
                    mTvYearPreferentialPrice = cloudPackageList1.get(i).getOriginalPrice().toString();//年原价
                    mTvYearSellingPrice = cloudPackageList1.get(i).getSellingPrice().toString();//年套餐金额
                    wTvYearSellingPrice.setText(mTvYearSellingPrice);
                    wTvYearPreferentialPrice.setVisibility(View.VISIBLE);

                    if (String.format("%.1f", cloudPackageList1.get(i).getSellingPrice() / cloudPackageList1.get(i).getOriginalPrice() * 10).equals("0.0") || cloudPackageList1.get(i).getSellingPrice().equals(cloudPackageList1.get(i).getOriginalPrice())) {
                        wTvYearDiscount.setVisibility(View.GONE);
                    }

                    wTvYearDiscount.setText(arithmeticalDiscount(cloudPackageList1.get(i).getSellingPrice(), cloudPackageList1.get(i).getOriginalPrice()));
                    wTvYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvYearPreferentialPrice);
                    break;
            }
        }
    }

    /**
     * 计算折扣
     *
     * @param sellingPrice  售价
     * @param originalPrice 原价
     * @return 折扣
     */
    private String arithmeticalDiscount(Double sellingPrice, Double originalPrice) {
        String lang;
        // Uses the first configured locale on API 24 and above, where getLocales exists, and the
        // older locale field below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getResources().getConfiguration().getLocales().get(0).getLanguage();
        }else {
            lang = getResources().getConfiguration().locale.getLanguage();
        }
        // For Chinese the result is the price ratio in tenths: 24.0 against 30.0 gives "8.0"
        // followed by the discount string. Other languages get a minus-prefixed value with a
        // percent sign. An original price of 0 makes the Double division produce Infinity or NaN
        // text rather than throw an exception.
        if ("zh".equals(lang)) {
            //中文计算方法
            return String.format("%.1f", sellingPrice / originalPrice * 10) + getString(R.string.discount);
        }
        return "-" + String.format("%.1f", (1 - sellingPrice / originalPrice) * 10) + "%";

    }

    @Override
    public void onBackPressed() {
        // Back first closes the buy panel when it is open; only the next back press leaves the
        // screen.
        if (wRlBuyDialog.getVisibility() == View.VISIBLE) {
            wRlBuyDialog.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
