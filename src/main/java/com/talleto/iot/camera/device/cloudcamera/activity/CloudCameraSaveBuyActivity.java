/*
 * Shows the cloud storage purchase screen for one device. It loads the plan catalogue and the
 * device's current storage status from two HTTP endpoints, shows prices and discounts, and lets
 * the user pick a recording cycle (3, 7 or 30 days) and one of four period rows. The catalogue is
 * fetched once from initData, while the status is fetched again on every onResume, so the expiry
 * labels refresh when the user returns from the order or key screens. The catalogue is split into
 * three lists by recording time. The click listener swaps which list fills the four price rows and
 * records the choice in mSetMealTime and mSetMealType. The buy button combines those two values to
 * pick a product id by list position. Callers launch it through start so the device extra is
 * present.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.TimestampToTimeDate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * desc   : 云存
 */
public class CloudCameraSaveBuyActivity extends BaseActivity {

    /**
     * Status labels filled by requestCloudSaveStatus: the current plan's cycle, the days left and
     * the expiry date.
     */
    private TextView wTvCirculationSetMeal, wTvCloudCameraNumberDays, wTvExpirationDate;
    /**
     * Cycle tabs; the click listener restyles all three on every tap so that only the chosen one
     * has the checked background.
     */
    private TextView wTvCirculation3, wTvCirculation7, wTvCirculation30;
    /**
     * In each price row, PreferentialPrice shows the original price struck through, SellingPrice
     * shows the price charged, and Discount shows the text from arithmeticalDiscount.
     */
    private TextView wTvYearPreferentialPrice, wTvYearSellingPrice, wTvYearDiscount;
    private TextView wTvHalfYearPreferentialPrice, wTvHalfYearSellingPrice, wTvHalfYearDiscount;
    private TextView wTvQuarterPreferentialPrice, wTvQuarterSellingPrice, wTvQuarterDiscount;
    private TextView wTvMonthPreferentialPrice, wTvMonthSellingPrice, wTvMonthDiscount;
    /**
     * Set to the be_expired text by getDistanceTime when the end time has already passed.
     */
    private TextView wRemainingDays;

    /**
     * Clickable containers for the four period rows; tapping one sets mSetMealType and highlights
     * that row.
     */
    private LinearLayout wLyYearSetMeal;
    private LinearLayout wLyHalfYearSetMeal;
    private LinearLayout wLyQuarterSetMeal;
    private LinearLayout wLyMonthSetMeal;

    /**
     * Price strings of the cycle list shown now, written by setMealListClassifyData; the click
     * listener compares them as strings to decide whether a discount label appears. Each stays
     * null until a list item has filled its row.
     */
    private String mTvYearSellingPrice;
    private String mTvHalfYearSellingPrice;
    private String mTvQuarterSellingPrice;
    private String mTvMonthSellingPrice;
    private String mTvYearPreferentialPrice;
    private String mTvHalfYearPreferentialPrice;
    private String mTvQuarterPreferentialPrice;
    private String mTvMonthPreferentialPrice;
    /**
     * Balance from the status response as text, or "0.0" when the status has no result; it is
     * forwarded to the order screen.
     */
    private String mResidueMoney;
    private String mResidueTime;
    /**
     * Set at buy time from the selected row's displayed selling price.
     */
    private String mPricePaid;
    /**
     * Selected cycle in days as "3", "7" or "30"; the default "3" matches the list that is
     * rendered first after loading.
     */
    private String mSetMealTime = "3";
    /**
     * Recording time of the device's existing plan from the status response; it stays null when no
     * status result arrived.
     */
    private String mOldSetMealTime;
    /**
     * Selected period code: "4" year, "3" half year, "2" quarter, "1" month. These match the type
     * values in setMealListClassifyData; the default is "4".
     */
    private String mSetMealType = "4";
    /**
     * Pattern for formatting the expiry date.
     */
    private String pattern = "yyyy-MM-dd";
    private String mEndDate;

    /**
     * Full catalogue from the last successful list response; the three lists below are its parts
     * by getTime and are cleared and refilled on each load.
     */
    private List<CloudListDataBean> mCloudListData = new ArrayList<>();
    private List<CloudListDataBean> mCloudListData3 = new ArrayList<>();
    private List<CloudListDataBean> mCloudListData7 = new ArrayList<>();
    private List<CloudListDataBean> mCloudListData30 = new ArrayList<>();
    /**
     * Last non-null status result.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * tid of the product chosen at buy time.
     */
    private long mProductId;

    /**
     * Device passed by start under "EXTRA_DATA"; its deviceNo keys the status request, and it is
     * forwarded to the order and key screens.
     */
    private DeviceDetailVo deviceDetailVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_buy);
        // initView binds the views and then calls initData, so every view field is set before any
        // response is bound.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so deviceDetailVo is already read; it also runs on every return to
        // the foreground, which refreshes the expiry after a purchase or key redemption.
        requestCloudSaveStatus();
    }

    @Override
    public void initView() {

        ImageView wBack = findViewById(R.id.iv_back);
        ImageView wHelp = findViewById(R.id.iv_help);
        wTvCirculationSetMeal = findViewById(R.id.tv_circulation_set_meal);
        wTvCloudCameraNumberDays = findViewById(R.id.tv_cloud_camera_number_days);
        wTvExpirationDate = findViewById(R.id.tv_expiration_date);
        wTvCirculation3 = findViewById(R.id.tv_circulation_3);
        wTvCirculation7 = findViewById(R.id.tv_circulation_7);
        wTvCirculation30 = findViewById(R.id.tv_circulation_30);
        wLyYearSetMeal = findViewById(R.id.ly_year_set_meal);
        wLyHalfYearSetMeal = findViewById(R.id.ly_half_year_set_meal);
        wLyQuarterSetMeal = findViewById(R.id.ly_quarter_set_meal);
        wLyMonthSetMeal = findViewById(R.id.ly_month_set_meal);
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
        wRemainingDays = findViewById(R.id.remaining_days);
        Button wCloudSaveBuy = findViewById(R.id.bt_cloud_save_buy);
        LinearLayout wCdkeyConvert = findViewById(R.id.ly_cdkey_convert);

        // All clickable views share one listener that dispatches on the view id.
        wBack.setOnClickListener(onClickListener);
        wHelp.setOnClickListener(onClickListener);
        wTvCirculation3.setOnClickListener(onClickListener);
        wTvCirculation7.setOnClickListener(onClickListener);
        wTvCirculation30.setOnClickListener(onClickListener);
        wLyYearSetMeal.setOnClickListener(onClickListener);
        wLyHalfYearSetMeal.setOnClickListener(onClickListener);
        wLyQuarterSetMeal.setOnClickListener(onClickListener);
        wLyMonthSetMeal.setOnClickListener(onClickListener);
        wCloudSaveBuy.setOnClickListener(onClickListener);
        wCdkeyConvert.setOnClickListener(onClickListener);

        initData();

    }

    @Override
    public void initData() {
        // Must be read here, before onResume, because requestCloudSaveStatus dereferences it.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

        // The catalogue is requested once per creation, unlike the status.
        requestCloudSaveListData();
        // Original prices are struck through so that the selling price reads as the reduced one.
        wTvYearPreferentialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
        wTvHalfYearPreferentialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
        wTvQuarterPreferentialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
        wTvMonthPreferentialPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线

    }

    /**
     * The context is cast to Activity, so callers must pass one. CLEAR_TOP with SINGLE_TOP reuses
     * an instance already at the top of the task instead of stacking a new one.
     */
    public static void start(Context context, DeviceDetailVo info, int requestCode) {
        Intent intent = new Intent(context, CloudCameraSaveBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", info);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 获取所有套餐列表信息
     */
    public void requestCloudSaveListData() {
        // The list request sends only the base fields that RequestDataBase builds.
        RequestDataBase rdb = new RequestDataBase(this);
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        // The TypeToken carries the full generic type BaseVo<List<CloudListDataBean>> to the HTTP
        // layer for parsing.
        Type type = new TypeToken<BaseVo<List<CloudListDataBean>>>() {
        }.getType();
        // When getLoginMode returns true, no request is sent and the lists keep their earlier
        // contents.
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/cloud/list", rdb, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String action, Object t) {
                // Dismissed first so the dialog closes whatever the code or result is.
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) t;
                // Only code 200 with a non-null result changes the lists; any other response
                // leaves the screen as it was.
                if (200 == baseVo.getCode()) {
                    if (null != baseVo.getResult()) {
                        //解析集合
                        mCloudListData = (List<CloudListDataBean>) baseVo.getResult();
                        // Cleared before partitioning so that a repeated load does not duplicate
                        // entries.
                        mCloudListData3.clear();
                        mCloudListData7.clear();
                        mCloudListData30.clear();
                        // Example: items with times 3, 3, 7, 30 and 15 give two entries in
                        // mCloudListData3, one in mCloudListData7 and one in mCloudListData30; the
                        // time-15 item stays only in mCloudListData.
                        for (int i = 0; i < mCloudListData.size(); i++) {
                            if (mCloudListData.get(i).getTime() == 3) {
                                mCloudListData3.add(mCloudListData.get(i));
                            } else if (mCloudListData.get(i).getTime() == 7) {
                                mCloudListData7.add(mCloudListData.get(i));
                            } else if (mCloudListData.get(i).getTime() == 30) {
                                mCloudListData30.add(mCloudListData.get(i));
                            }
                        }
                        // Always renders the 3-day list, consistent with the default mSetMealTime;
                        // the tab styling is not reset here.
                        setMealListClassifyData(mCloudListData3);
                    }
                }
            }

            @Override
            public void onError(String action, Exception e) {
                DialogMaker.dismissProgressDialog();
                // Network failure only shows a toast; the fields keep their previous values.
                ToastUtil.showToast(CloudCameraSaveBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 获取当前套餐状态
     */
    public void requestCloudSaveStatus() {
        RequestDataBase rdb = new RequestDataBase(this);
        // The status is looked up by device number, so deviceDetailVo must be non-null here.
        rdb.put("deviceNo", deviceDetailVo.getDeviceNo());
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        // Same login-mode check as the list request; no request is sent when it returns true.
        if (DataUtil.getLoginMode(this)){
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/storage/status", rdb, type, new HttpCallback() {
            @Override
            public void onSuccess(String action, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) t;
                if (200 == baseVo.getCode()) {
                    if (null != baseVo.getResult()) {
                        mCloudSaveStatusData = (CloudSaveStatusBean) baseVo.getResult();
                        Log.d("获取购买状态------》", "成功" + mCloudSaveStatusData);
                        // Kept as text because the order screen receives it as a string.
                        mResidueMoney = String.valueOf(mCloudSaveStatusData.getResidueMoney());
                        // The end time is passed as a string and formatted with the yyyy-MM-dd
                        // pattern.
                        mEndDate = TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), pattern);
                        // Absolute value, so a negative remaining time is stored as a positive
                        // count.
                        mResidueTime = String.valueOf(Math.abs(mCloudSaveStatusData.getResidueTime()));
                        mOldSetMealTime = String.valueOf(mCloudSaveStatusData.getRecordTime());
                        wTvExpirationDate.setText(getString(R.string.deadline) + mEndDate);
                        // Both times are epoch milliseconds. getDistanceTime returns the day label
                        // and may also mark wRemainingDays as expired.
                        wTvCloudCameraNumberDays.setText(getDistanceTime(mCloudSaveStatusData.getEndTime(),Calendar.getInstance().getTime().getTime()));
                        wTvCirculationSetMeal.setText(mOldSetMealTime + getString(R.string.day_cycle_package));
                    } else {
                        wTvCloudCameraNumberDays.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                        wTvCloudCameraNumberDays.setText(R.string.not_yet_opened);
                        wTvExpirationDate.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                        wTvExpirationDate.setText(R.string.opened);
                        wTvCirculationSetMeal.setVisibility(View.GONE);
                        mResidueMoney = "0.0";
                    }
                }
            }

            @Override
            public void onError(String action, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraSaveBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 算数法计算折扣
     *
     * @param SellingPrice  售价
     * @param OriginalPrice 原价
     */
    @SuppressLint("DefaultLocale")
    private String arithmeticalDiscount(Double SellingPrice, Double OriginalPrice) {
        // On API 24 and later, the first entry of the locale list is used; older versions read the
        // single locale field.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        String lang = locale.getLanguage();
        // Chinese locales show the share of the original price in tenths, and others show the
        // percentage off. Example: selling 80 and original 100 give 8.0 plus the discount suffix
        // in zh, and (1 - 0.8) * 100 = 20.0, shown as "-20.0%", elsewhere.
        if ("zh".equals(lang)) {
            double temp = (SellingPrice / OriginalPrice) * 10;// 计算折扣
            // String.format without a Locale uses the default locale, so the decimal separator
            // follows the device settings.
            String strDiscountRate = String.format("%.1f", temp);// 格式化
            return strDiscountRate + getString(R.string.discount);// 返回折扣
        } else {
            double temp = (1 - SellingPrice / OriginalPrice) * 100;// 计算折扣
            String strDiscountRate = String.format("%.1f", temp);// 格式化
            return "-" + strDiscountRate + "%";
        }
    }

    /**
     * 获取列表商品信息
     *
     * @param data 针对时间分类的集合
     */
    @SuppressLint("SetTextI18n")
    private void setMealListClassifyData(List<CloudListDataBean> data) {
        // Each item's type picks a row: 1 month, 2 quarter, 3 half year, 4 year. Other types are
        // ignored, a later item with the same type overwrites an earlier one, and rows with no
        // match keep the text of the previous cycle.
        for (int i = 0; i < data.size(); i++) {
            switch (data.get(i).getType()) {
                case 1:
                    // Double.toString renders whole prices with a trailing ".0", for example 99.0,
                    // and the click listener compares these strings.
                    mTvMonthPreferentialPrice = data.get(i).getOriginalPrice().toString();
                    mTvMonthSellingPrice = data.get(i).getSellingPrice().toString();
                    wTvMonthSellingPrice.setText(mTvMonthSellingPrice);
                    // Makes the struck-through original price visible once the row has data.
                    wTvMonthPreferentialPrice.setVisibility(View.VISIBLE);
                    wTvMonthDiscount.setText(arithmeticalDiscount(data.get(i).getSellingPrice(), data.get(i).getOriginalPrice()));
                    wTvMonthPreferentialPrice.setText(getString(R.string.coin_unit) + mTvMonthPreferentialPrice);
                    break;
                case 2:
                    mTvQuarterPreferentialPrice = data.get(i).getOriginalPrice().toString();
                    mTvQuarterSellingPrice = data.get(i).getSellingPrice().toString();
                    wTvQuarterSellingPrice.setText(mTvQuarterSellingPrice);
                    wTvQuarterPreferentialPrice.setVisibility(View.VISIBLE);
                    wTvQuarterDiscount.setText(arithmeticalDiscount(data.get(i).getSellingPrice(), data.get(i).getOriginalPrice()));
                    wTvQuarterPreferentialPrice.setText(getString(R.string.coin_unit) + mTvQuarterPreferentialPrice);
                    break;
                case 3:
                    mTvHalfYearPreferentialPrice = data.get(i).getOriginalPrice().toString();
                    mTvHalfYearSellingPrice = data.get(i).getSellingPrice().toString();
                    wTvHalfYearSellingPrice.setText(mTvHalfYearSellingPrice);
                    wTvHalfYearPreferentialPrice.setVisibility(View.VISIBLE);
                    wTvHalfYearDiscount.setText(arithmeticalDiscount(data.get(i).getSellingPrice(), data.get(i).getOriginalPrice()));
                    wTvHalfYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvHalfYearPreferentialPrice);
                    break;
                case 4:
                    mTvYearPreferentialPrice = data.get(i).getOriginalPrice().toString();
                    mTvYearSellingPrice = data.get(i).getSellingPrice().toString();
                    wTvYearSellingPrice.setText(mTvYearSellingPrice);
                    wTvYearPreferentialPrice.setVisibility(View.VISIBLE);
                    wTvYearDiscount.setText(arithmeticalDiscount(data.get(i).getSellingPrice(), data.get(i).getOriginalPrice()));
                    wTvYearPreferentialPrice.setText(getString(R.string.coin_unit) + mTvYearPreferentialPrice);
                    break;
            }
        }
    }

    /**
     * Returns the absolute gap between the two millisecond times in whole days, rounded down, with
     * the day suffix; a gap under one day is shown as one day.
     */
    private String getDistanceTime(long endTime, long nowDate) {
        long time = 0;
        // Past end time: the expired label is set here as a side effect, and the gap is counted
        // since expiry.
        if (endTime < nowDate) {
            wRemainingDays.setText(R.string.be_expired);
            time = nowDate - endTime;
        } else {
            time = endTime - nowDate;
        }

        // Integer division truncates: 36 hours is 129,600,000 ms, and dividing by 86,400,000 gives
        // 1.
        long day = time / (1000 * 60 * 60 * 24);

        // A gap under 24 hours gives 0, which is shown as "1" instead of zero days.
        if (day != 0){
            return String.valueOf(day) + getString(R.string.day);
        }else {
            return "1" + getString(R.string.day);
        }

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawables and colours are loaded on every click; the selected tab gets
            // normal_text_color and the unselected ones get check_text_color.
            final Drawable check_bg = getResources().getDrawable(R.drawable.btn_cloud_camera_check_bg);
            final Drawable normal_bg = getResources().getDrawable(R.drawable.btn_cloud_camera_normal_bg);
            final Drawable price_check_bg = getResources().getDrawable(R.drawable.btn_cloud_camera_price_check_bg);
            final Drawable price_normal_bg = getResources().getDrawable(R.drawable.btn_cloud_camera_price_normal_bg);
            final int check_text_color = getResources().getColor(R.color.color_373737);
            final int normal_text_color = getResources().getColor(R.color.bg_white);

            switch (v.getId()) {
                case R.id.iv_back:
                    // Closes the screen without setting a result explicitly.
                    finish();
                    break;
                case R.id.iv_help:
                    CloudCameraSavePresentationActivity.start(CloudCameraSaveBuyActivity.this, "0");
                    break;
                // Each cycle tab sets mSetMealTime, restyles all three tabs and fills the rows
                // from the matching list; mSetMealType is kept, so the buy button pairs the new
                // cycle with the period already chosen.
                case R.id.tv_circulation_3:
                    mSetMealTime = "3";
                    wTvCirculation3.setBackground(check_bg);
                    wTvCirculation3.setTextColor(normal_text_color);
                    wTvCirculation7.setBackground(normal_bg);
                    wTvCirculation7.setTextColor(check_text_color);
                    wTvCirculation30.setBackground(normal_bg);
                    wTvCirculation30.setTextColor(check_text_color);
                    setMealListClassifyData(mCloudListData3);
                    break;
                case R.id.tv_circulation_7:
                    mSetMealTime = "7";
                    wTvCirculation3.setBackground(normal_bg);
                    wTvCirculation3.setTextColor(check_text_color);
                    wTvCirculation7.setBackground(check_bg);
                    wTvCirculation7.setTextColor(normal_text_color);
                    wTvCirculation30.setBackground(normal_bg);
                    wTvCirculation30.setTextColor(check_text_color);
                    setMealListClassifyData(mCloudListData7);
                    break;
                case R.id.tv_circulation_30:
                    mSetMealTime = "30";
                    wTvCirculation3.setBackground(normal_bg);
                    wTvCirculation3.setTextColor(check_text_color);
                    wTvCirculation7.setBackground(normal_bg);
                    wTvCirculation7.setTextColor(check_text_color);
                    wTvCirculation30.setBackground(check_bg);
                    wTvCirculation30.setTextColor(normal_text_color);
                    setMealListClassifyData(mCloudListData30);
                    break;
                // Each period row sets mSetMealType, highlights only itself and hides the other
                // rows' discount labels.
                case R.id.ly_year_set_meal:
                    mSetMealType = "4";
                    wLyYearSetMeal.setBackground(price_check_bg);
                    wLyHalfYearSetMeal.setBackground(price_normal_bg);
                    wLyQuarterSetMeal.setBackground(price_normal_bg);
                    wLyMonthSetMeal.setBackground(price_normal_bg);
                    // Shown only when the selling and original price strings differ; when they are
                    // equal, the label keeps whatever visibility it had.
                    if (!mTvYearSellingPrice.equals(mTvYearPreferentialPrice)) {
                        wTvYearDiscount.setVisibility(View.VISIBLE);
                    }
                    wTvHalfYearDiscount.setVisibility(View.GONE);
                    wTvQuarterDiscount.setVisibility(View.GONE);
                    wTvMonthDiscount.setVisibility(View.GONE);
                    break;
                case R.id.ly_half_year_set_meal:
                    mSetMealType = "3";
                    wLyYearSetMeal.setBackground(price_normal_bg);
                    wLyHalfYearSetMeal.setBackground(price_check_bg);
                    wLyQuarterSetMeal.setBackground(price_normal_bg);
                    wLyMonthSetMeal.setBackground(price_normal_bg);
                    wTvYearDiscount.setVisibility(View.GONE);
                    if (!mTvHalfYearSellingPrice.equals(mTvHalfYearPreferentialPrice)) {
                        wTvHalfYearDiscount.setVisibility(View.VISIBLE);
                    }
                    wTvQuarterDiscount.setVisibility(View.GONE);
                    wTvMonthDiscount.setVisibility(View.GONE);
                    break;
                case R.id.ly_quarter_set_meal:
                    mSetMealType = "2";
                    wLyYearSetMeal.setBackground(price_normal_bg);
                    wLyHalfYearSetMeal.setBackground(price_normal_bg);
                    wLyQuarterSetMeal.setBackground(price_check_bg);
                    wLyMonthSetMeal.setBackground(price_normal_bg);
                    wTvYearDiscount.setVisibility(View.GONE);
                    wTvHalfYearDiscount.setVisibility(View.GONE);
                    if (!mTvQuarterSellingPrice.equals(mTvQuarterPreferentialPrice)) {
                        wTvQuarterDiscount.setVisibility(View.VISIBLE);
                    }
                    wTvMonthDiscount.setVisibility(View.GONE);
                    break;
                case R.id.ly_month_set_meal:
                    mSetMealType = "1";
                    wLyYearSetMeal.setBackground(price_normal_bg);
                    wLyHalfYearSetMeal.setBackground(price_normal_bg);
                    wLyQuarterSetMeal.setBackground(price_normal_bg);
                    wLyMonthSetMeal.setBackground(price_check_bg);
                    wTvYearDiscount.setVisibility(View.GONE);
                    wTvHalfYearDiscount.setVisibility(View.GONE);
                    wTvQuarterDiscount.setVisibility(View.GONE);
                    if (!mTvMonthSellingPrice.equals(mTvMonthPreferentialPrice)) {
                        wTvMonthDiscount.setVisibility(View.VISIBLE);
                    }
                    break;
                // The price comes from the displayed selling text of the selected row, so it
                // reflects the cycle list rendered last.
                case R.id.bt_cloud_save_buy:
                    switch (mSetMealType) {
                        case "1":
                            mPricePaid = wTvMonthSellingPrice.getText().toString();
                            break;
                        case "2":
                            mPricePaid = wTvQuarterSellingPrice.getText().toString();
                            break;
                        case "3":
                            mPricePaid = wTvHalfYearSellingPrice.getText().toString();
                            break;
                        case "4":
                            mPricePaid = wTvYearSellingPrice.getText().toString();
                            break;
                    }

                    // The product id is chosen by position: index 0 for year, 1 for half year, 2
                    // for quarter and 3 for month. Each cycle list must therefore hold at least
                    // four items in that order, or get throws IndexOutOfBoundsException.
                    switch (mSetMealTime) {
                        case "3":
                            switch (mSetMealType) {
                                case "4":
                                    mProductId = mCloudListData3.get(0).getTid();
                                    break;
                                case "3":
                                    mProductId = mCloudListData3.get(1).getTid();
                                    break;
                                case "2":
                                    mProductId = mCloudListData3.get(2).getTid();
                                    break;
                                case "1":
                                    mProductId = mCloudListData3.get(3).getTid();
                                    break;
                            }
                            break;
                        case "7":
                            switch (mSetMealType) {
                                case "4":
                                    mProductId = mCloudListData7.get(0).getTid();
                                    break;
                                case "3":
                                    mProductId = mCloudListData7.get(1).getTid();
                                    break;
                                case "2":
                                    mProductId = mCloudListData7.get(2).getTid();
                                    break;
                                case "1":
                                    mProductId = mCloudListData7.get(3).getTid();
                                    break;
                            }
                            break;
                        case "30":
                            switch (mSetMealType) {
                                case "4":
                                    mProductId = mCloudListData30.get(0).getTid();
                                    break;
                                case "3":
                                    mProductId = mCloudListData30.get(1).getTid();
                                    break;
                                case "2":
                                    mProductId = mCloudListData30.get(2).getTid();
                                    break;
                                case "1":
                                    mProductId = mCloudListData30.get(3).getTid();
                                    break;
                            }
                            break;
                    }

                    // Hands the chosen price, cycle, period, balance, product id, existing plan
                    // cycle and device to the order screen.
                    CloudCameraSaveIndentActivity.start(CloudCameraSaveBuyActivity.this, mPricePaid, mSetMealTime, mSetMealType, mResidueMoney, mProductId,mOldSetMealTime,deviceDetailVo);
                    break;
                case R.id.ly_cdkey_convert:
                    // Opens key redemption for this device; onResume refreshes the status when the
                    // user returns.
                    CloudCameraSaveCdKeyActivity.start(CloudCameraSaveBuyActivity.this,deviceDetailVo);
                    break;
            }
        }
    };
}
