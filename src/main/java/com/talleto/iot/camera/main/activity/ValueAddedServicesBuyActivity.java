/*
 * Shows, for the device passed in the launching intent, the state of a paid add-on service in one
 * of two modes: the "JUMP_ACTIVITY_TYPE" extra "0" selects the storage endpoints and the
 * cloud-save panel, and any other value selects the detection endpoints and the detection panel.
 * Each resume posts a status request. A bound service fills the package, remaining-time and
 * deadline views, while no bound service leads to a request for the user's purchased packages,
 * which fill a bottom popup list. Picking a package and confirming binds it, and the admin-only
 * unbind button releases the current one; after either succeeds, storage mode restarts the device
 * over the P2P client and detection mode re-reads the status. In detection mode a successful
 * status lookup also reads the device's detection sensitivity over P2P, falling back to the
 * server's device info, and a value of zero or less opens a prompt that leads to the detection
 * settings screen.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.device.camera.activity.ModifyMotionDetectionActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSavePresentationActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.adapter.ValueAddedServicesBingListAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.p2p.listener.GetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.RestartDeviceListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ValueAddedServicesBuyActivity extends BaseActivity {
    private RecyclerView wRlBing;
    private TextView wTvBtServiceRenewal;
    /**
     * Shared by reference with the adapter created in initData, so it must be changed in place
     * (clear, add, setChecked) and then followed by notifyDataSetChanged; assigning a new list to
     * this field would leave the adapter showing the old one.
     */
    private List<DeviceDetectionStatusBean> bingListdata = new ArrayList<>();
    private DeviceDetailVo deviceDetailVo;
    private ValueAddedServicesBingListAdapter adapter;
    private TextView wTvPackageType, wTvSavePackageType, wTvTimeLeft, wTvSaveTimeLeft, wTvDeadline, wTvSaveDeadline, wTvDeviceUntie, wTvSaveDeviceUntie,
            wTvBuyNow, wTvSaveBuyNow, wTvNoBuyContext1, wTvSaveNoBuyContext1,
            wTvBindPurchased, wTvSaveBindPurchased, wTvBindSure, wTvBindCancel;
    private TextView tvTitle;
    private RelativeLayout wRlTitleEndTime, wRlSaveTitleEndTime, wRlBingBc, wRlLowerPopup;
    private LinearLayout wLyBuyOrBing, wLySaveBuyOrBing;
    /**
     * mJumpType is the mode extra read in initData. mBingTid is the id of the package picked in
     * the popup, and is empty or null when none is picked. mStatusTid is the id of the currently
     * bound service from the last status reply, and unbind sends it. mOldSetMealTime is the record
     * time from the last storage status; it stays null until one arrives and is passed on to the
     * purchase screen.
     */
    private String mOldSetMealTime, mBingTid, mStatusTid, mJumpType;
    private ScrollView wSlCloudSaveServices, wSlMotionDetectionServices;
    /**
     * Static cached pool shared by every instance, so the restart and sensitivity tasks run on
     * their own threads instead of queuing on AsyncTask's default one-at-a-time executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main thread and may touch views and the dialog.
     */
    MyHandle myHandle = new MyHandle();
    /**
     * Built once by initDialog and only shown later by MyHandle.
     */
    private AlertDialog alertDialog;
    /**
     * Remaining value of the current storage package, held as text. It is set from the storage
     * status, reset when there is no package or after an unbind, and handed to the purchase
     * screen.
     */
    private String mResidueMoney = "0.0";
    /**
     * initView ends by calling initData, so the views are bound and the mode extra is read before
     * onResume first runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services_buy);
        initView();
    }

    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The help icon at the right of the title bar goes through the shared click listener,
        // which opens the presentation screen for the current mode.
        ImageView ivRightaddCar = findViewById(R.id.iv_right);
        ivRightaddCar.setImageDrawable(getResources().getDrawable(R.mipmap.im_buy_help));
        ivRightaddCar.setVisibility(View.VISIBLE);
        ivRightaddCar.setOnClickListener(onClickListener);
        wTvBtServiceRenewal = findViewById(R.id.tv_bt_service_renewal);
        wTvBuyNow = findViewById(R.id.tv_buy_now);
        wTvSaveBuyNow = findViewById(R.id.tv_save_buy_now);
        wTvNoBuyContext1 = findViewById(R.id.tv_no_buy_context1);
        wTvSaveNoBuyContext1 = findViewById(R.id.tv_save_no_buy_context1);
        wTvBindPurchased = findViewById(R.id.tv_bind_purchased);
        wTvSaveBindPurchased = findViewById(R.id.tv_save_bind_purchased);
        wRlTitleEndTime = findViewById(R.id.rl_title_end_time);
        wRlSaveTitleEndTime = findViewById(R.id.rl_save_title_end_time);
        wLyBuyOrBing = findViewById(R.id.ly_buy_or_bing);
        wLySaveBuyOrBing = findViewById(R.id.ly_save_buy_or_bing);
        wTvDeviceUntie = findViewById(R.id.tv_device_untie);
        wTvSaveDeviceUntie = findViewById(R.id.tv_save_device_untie);
        wRlBing = findViewById(R.id.rl_bing);
        wTvBindSure = findViewById(R.id.tv_bind_sure);
        wTvBindCancel = findViewById(R.id.tv_bind_cancel);
        wRlBingBc = findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = findViewById(R.id.rl_lower_popup);
        wTvPackageType = findViewById(R.id.tv_package_type);
        wTvSavePackageType = findViewById(R.id.tv_save_package_type);
        wTvTimeLeft = findViewById(R.id.tv_time_left);
        wTvSaveTimeLeft = findViewById(R.id.tv_save_time_left);
        wTvDeadline = findViewById(R.id.tv_deadline);
        wTvSaveDeadline = findViewById(R.id.tv_save_deadline);
        wSlCloudSaveServices = findViewById(R.id.sl_cloud_save_services);
        wSlMotionDetectionServices = findViewById(R.id.sl_motion_detection_services);

        // All these buttons share the single onClickListener, which chooses its branch by view id.
        wTvBuyNow.setOnClickListener(onClickListener);
        wTvSaveBuyNow.setOnClickListener(onClickListener);
        wTvBindPurchased.setOnClickListener(onClickListener);
        wTvSaveBindPurchased.setOnClickListener(onClickListener);
        wTvDeviceUntie.setOnClickListener(onClickListener);
        wTvSaveDeviceUntie.setOnClickListener(onClickListener);
        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);
        // initData must run after the findViewById calls above because it writes to tvTitle, both
        // panels and the renewal button.
        initData();
    }

    /**
     * Re-reads the service state every time the screen returns, for example after
     * ValueAddedServicesBuyActivity2 or ModifyMotionDetectionActivity closes. It relies on
     * mJumpType having already been set by initData.
     */
    @Override
    protected void onResume() {
        if (mJumpType.equals("0")){
            requestCloudSaveStatus();
        }else{
            requestDeviceDetectionStatus();
        }
        super.onResume();
    }

    @Override
    public void initData() {
        // Any value other than "0" selects the detection mode; every request method below repeats
        // the same test to pick its endpoint.
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        if (mJumpType.equals("0")){
            tvTitle.setText(getString(R.string.im_cloud_title));
            wSlCloudSaveServices.setVisibility(View.VISIBLE);
            wSlMotionDetectionServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal15));
        }else{
            tvTitle.setText(getString(R.string.hunman_detection_contetext1));
            wSlMotionDetectionServices.setVisibility(View.VISIBLE);
            wSlCloudSaveServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal6));
        }

        // The adapter receives the mode and the same list instance that the request callbacks
        // refill.
        adapter = new ValueAddedServicesBingListAdapter(this, bingListdata,mJumpType);
        wRlBing.setLayoutManager(new LinearLayoutManager(this));
        wRlBing.setAdapter(adapter);
        // Single choice: a tap unchecks every item, checks the tapped one and records its id as
        // the package to bind, so only one item is ever checked.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBingTid = String.valueOf(bingListdata.get(position).getId());
                for (int i = 0; i < bingListdata.size(); i++) {
                    bingListdata.get(i).setChecked(false);
                }
                bingListdata.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });
        // The device being managed. Every request reads its device number, and loadData may later
        // replace this object with the server's copy.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Opens the purchase screen with the device, the mode, the remaining storage value, the
        // constant 10 and the last storage record time; the buy-now buttons make the same call.
        wTvBtServiceRenewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this,deviceDetailVo,mJumpType,mResidueMoney,10,mOldSetMealTime);
            }
        });
        // The detection prompt is built in advance, so MyHandle only has to show it.
        initDialog();
    }


    /**
     * 获取用户已购买及未使用完毕的服务包
     */
    public void requestUserDetectionList() {
        // Called only when a status request finds no bound service. The mode decides whether the
        // storage or the detection list endpoint is queried.
        String url;
        if (mJumpType.equals("0")){
            url = "https://cloud-service.example/api/user/storage/list";
        }else{
            url = "https://cloud-service.example/api/user/detection/list";
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("type", 0);
        requestDataBase.put("deviceType", deviceDetailVo.getType());
        Type resultType = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();
        // When DataUtil.getLoginMode reports true, no request is posted and the list stays as it
        // was.
        if (DataUtil.getLoginMode(ValueAddedServicesBuyActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post(url, requestDataBase, resultType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo<List<DeviceDetectionStatusBean>> userDetectionListVo = (BaseVo<List<DeviceDetectionStatusBean>>) data;
                if (200 == userDetectionListVo.getCode()) {
                    // A null or empty result leaves the list and the buy and bind buttons
                    // untouched.
                    if ((userDetectionListVo.getResult() != null) && (userDetectionListVo.getResult().size() > 0)) {
                        bingListdata.clear();
                        // In storage mode, entries whose deviceType is 3 are dropped; for example,
                        // a reply with deviceTypes 1, 3 and 2 keeps two entries. Detection mode
                        // keeps every entry.
                        if (mJumpType.equals("0")) {
                            for (int i = 0; i < userDetectionListVo.getResult().size(); i++) {
                                if (userDetectionListVo.getResult().get(i).getDeviceType() != 3) {
                                    bingListdata.add(userDetectionListVo.getResult().get(i));
                                }
                            }
                        }else{
                            bingListdata.addAll(userDetectionListVo.getResult());
                        }
                        adapter.notifyDataSetChanged();
                        // The filter can empty the list, so the bind buttons replace the buy
                        // buttons only when at least one entry is left.
                        if (bingListdata.size() > 0) {
                            wTvBuyNow.setVisibility(View.GONE);
                            wTvSaveBuyNow.setVisibility(View.GONE);
                            wTvNoBuyContext1.setVisibility(View.GONE);
                            wTvSaveNoBuyContext1.setVisibility(View.GONE);
                            wTvBindPurchased.setVisibility(View.VISIBLE);
                            wTvSaveBindPurchased.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, userDetectionListVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, ValueAddedServicesBuyActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * 移动侦测设备绑定情况
     */

    public void requestDeviceDetectionStatus() {
        // Asks for the detection service bound to this device. A non-null result means one is
        // bound: its details fill the detection panel and, one second later, the device's
        // sensitivity is read. A null result shows the buy-or-bind area and loads the user's
        // unused packages.
        RequestDataBase requestDataBase = new RequestDataBase(ValueAddedServicesBuyActivity.this);
        // Nothing is requested until the device extra is present.
        if (deviceDetailVo == null) {
            return;
        }
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // Each reply branch closes this dialog, either directly or, when no service is bound,
        // through requestUserDetectionList's callback.
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type resultType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(ValueAddedServicesBuyActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post("https://cloud-service.example/api/device/detection/status", requestDataBase, resultType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo<DeviceDetectionStatusBean> deviceDetectionSettingStatus = (BaseVo<DeviceDetectionStatusBean>) data;
                if (200 == deviceDetectionSettingStatus.getCode()) {
                    if ((deviceDetectionSettingStatus.getResult() != null)) {
                        DialogMaker.dismissProgressDialog();
                        wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                        wLyBuyOrBing.setVisibility(View.GONE);
                        wRlTitleEndTime.setVisibility(View.VISIBLE);
                        // Kept so that a later unbind can name this service.
                        mStatusTid = String.valueOf(deviceDetectionSettingStatus.getResult().getId());
                        wTvTimeLeft.setText(deviceDetectionSettingStatus.getResult().getResidueTime() + "");
                        // The end time is divided by 1000 before formatting, so it is treated as
                        // milliseconds; for example, 1500000 becomes "1500" seconds and is printed
                        // as yyyy-MM-dd after the deadline label.
                        wTvDeadline.setText(getString(R.string.deadline) + DateUtil.timeStamp2Date(deviceDetectionSettingStatus.getResult().getEndTime() / 1000 + "", "yyyy-MM-dd"));
                        // Types 1 to 4 map to the monthly, quarterly, half-year and annual labels;
                        // any other type leaves the previous package text in place.
                        switch (deviceDetectionSettingStatus.getResult().getType()) {
                            case 1:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.monthly_package) + "】");
                                break;
                            case 2:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.quarterly_package) + "】");
                                break;
                            case 3:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.half_year_package) + "】");
                                break;
                            case 4:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1) + "【" + getString(R.string.annual_package) + "】");
                                break;
                        }
                        // The sensitivity read starts one second later on the shared pool, and its
                        // result reaches MyHandle, which may show the detection prompt.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                new GetEventTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                            }
                        }, 1000);



                    } else {
                        // No bound service: the progress dialog is left open here for
                        // requestUserDetectionList's reply to dismiss.
                        wLyBuyOrBing.setVisibility(View.VISIBLE);
                        wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
                        wRlTitleEndTime.setVisibility(View.GONE);
                        requestUserDetectionList();
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, deviceDetectionSettingStatus.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, ValueAddedServicesBuyActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }



    /**
     * Storage-mode counterpart of requestDeviceDetectionStatus. A non-null result fills the
     * storage panel and records the package id, record time and remaining value. A null result
     * shows the buy-or-bind area, sets the remaining value to "0.0" and loads the user's unused
     * packages. A reply code other than 200 only dismisses the dialog.
     */
    public void requestCloudSaveStatus() {
        RequestDataBase requestDataBase = new RequestDataBase(ValueAddedServicesBuyActivity.this);
        if (deviceDetailVo == null) {
            return;
        }
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type resultType = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(ValueAddedServicesBuyActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post("https://cloud-service.example/api/device/storage/status", requestDataBase, resultType, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> cloudSaveStatusBaseVo = (BaseVo<CloudSaveStatusBean>) data;
                if (200 == cloudSaveStatusBaseVo.getCode()) {
                    if ((cloudSaveStatusBaseVo.getResult() != null)) {
                        wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                        wLySaveBuyOrBing.setVisibility(View.GONE);
                        wRlSaveTitleEndTime.setVisibility(View.VISIBLE);
                        // The record time is kept as text for the purchase screen and also appears
                        // in the package label built below.
                        mOldSetMealTime = String.valueOf(cloudSaveStatusBaseVo.getResult().getRecordTime());
                        mStatusTid = String.valueOf(cloudSaveStatusBaseVo.getResult().getId());
                        wTvSaveDeadline.setText(getString(R.string.deadline) + DateUtil.timeStamp2Date(cloudSaveStatusBaseVo.getResult().getEndTime() / 1000 + "", "yyyy-MM-dd"));
                        wTvSaveTimeLeft.setText(cloudSaveStatusBaseVo.getResult().getResidueTime() + "");
                        String packageType= "";
                        // recordType "0" selects the all-time video label and any other value the
                        // alarm video label, followed by the record time and the day-cycle label.
                        // For example, recordType "1", recordTime 7 and type 2 give the alarm
                        // label, then 7, then the day-cycle label, then 【quarterly label】.
                        if (cloudSaveStatusBaseVo.getResult().getRecordType().equals("0")) {
                            packageType = getString(R.string.all_time_video)+ cloudSaveStatusBaseVo.getResult().getRecordTime() + getString(R.string.day_cycle);
                        }else {
                            packageType = getString(R.string.alarm_time_video)+ cloudSaveStatusBaseVo.getResult().getRecordTime() + getString(R.string.day_cycle);
                        }
                        switch (cloudSaveStatusBaseVo.getResult().getType()) {
                            case 1:
                                wTvSavePackageType.setText(packageType + "【" + getString(R.string.monthly_package) + "】");
                                break;
                            case 2:
                                wTvSavePackageType.setText(packageType + "【" + getString(R.string.quarterly_package) + "】");
                                break;
                            case 3:
                                wTvSavePackageType.setText(packageType + "【" + getString(R.string.half_year_package) + "】");
                                break;
                            case 4:
                                wTvSavePackageType.setText(packageType + "【" + getString(R.string.annual_package) + "】");
                                break;
                        }
                        // Stored in its string form and handed to the purchase screen by the
                        // renewal and buy-now buttons.
                        mResidueMoney = String.valueOf(cloudSaveStatusBaseVo.getResult().getResidueMoney());
                    } else {
                        wLySaveBuyOrBing.setVisibility(View.VISIBLE);
                        wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
                        wRlSaveTitleEndTime.setVisibility(View.GONE);
                        mResidueMoney = "0.0";
                        requestUserDetectionList();
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, ValueAddedServicesBuyActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * 绑定与解绑
     */

    public void requestDeviceMotionDetectionUnbing() {
        // Releases the bound service named by mStatusTid through the storage or detection unbind
        // endpoint. On success the selection is cleared and the remaining value reset. Storage
        // mode then restarts the device over P2P under a rebooting dialog, while detection mode
        // requests the status again.
        String url;
        if (mJumpType.equals("0")){
            url = "https://cloud-service.example/api/device/storage/unbind";
        }else{
            url = "https://cloud-service.example/api/device/detection/unbind";
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("id", mStatusTid);
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type resultType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(ValueAddedServicesBuyActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post(url, requestDataBase, resultType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo<DeviceDetectionStatusBean> customStatus = (BaseVo<DeviceDetectionStatusBean>) data;
                if (200 == customStatus.getCode()) {
                    if ((customStatus.getResult() != null)) {
                        // Both are cleared because neither the picked package nor the old
                        // remaining value applies once the service is released.
                        mBingTid = "";
                        mResidueMoney = "0";
                        if (mJumpType.equals("0")) {
                            DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_rebootting));
                            new RestartDeviceTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                        }else{
                            requestDeviceDetectionStatus();
                        }
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, customStatus.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, ValueAddedServicesBuyActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * Binds the package picked in the popup to this device, and in storage mode also sends the
     * device type. Success takes the same restart-or-refresh path as unbind.
     */
    public void requestDeviceMotionDetectionBing() {
        String url;
        if (mJumpType.equals("0")){
            url = "https://cloud-service.example/api/device/storage/bind";
        }else{
            url = "https://cloud-service.example/api/device/detection/bind";
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        if (mJumpType.equals("0")) {
            requestDataBase.put("deviceType", deviceDetailVo.getType());
        }
        // Set by the list's item click; bindDialog is reached only when this is non-empty.
        requestDataBase.put("id", mBingTid);
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type resultType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(ValueAddedServicesBuyActivity.this)) {
            return;
        }
        HttpUtil.getInstance().post(url, requestDataBase, resultType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo<DeviceDetectionStatusBean> customStatus = (BaseVo<DeviceDetectionStatusBean>) data;
                if (200 == customStatus.getCode()) {
                    if ((customStatus.getResult() != null)) {
                        // The popup is closed first, so the restart dialog or the refreshed panel
                        // is what the user sees next.
                        lowerPopupGone();
                        if (mJumpType.equals("0")) {
                            DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_rebootting));
                            new RestartDeviceTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                        }else{
                            requestDeviceDetectionStatus();
                        }
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, customStatus.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, ValueAddedServicesBuyActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Shared handler for the title help icon and the panel buttons; matching ids from the storage
     * and detection panels take the same branch.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_right:
                    CloudCameraSavePresentationActivity.start(ValueAddedServicesBuyActivity.this,mJumpType);
                    break;
                case R.id.tv_buy_now:
                case R.id.tv_save_buy_now:
                    ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this,deviceDetailVo,mJumpType,mResidueMoney,10,mOldSetMealTime);
                    break;
                case R.id.tv_bind_purchased:
                case R.id.tv_save_bind_purchased:
                    RelativeLayout.LayoutParams layoutParams;
                    // Lists longer than three entries get a fixed height of 1000 pixels on their
                    // existing layout params, and the list scrolls within it. Shorter lists wrap
                    // their content and are aligned to the parent's bottom (-1 is
                    // RelativeLayout.TRUE).
                    if (bingListdata.size() > 3) {
                        layoutParams = (RelativeLayout.LayoutParams) wRlBing.getLayoutParams();
                        layoutParams.height = 1000;
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    }
                    wRlBing.setLayoutParams(layoutParams);
                    // The backdrop fades in over 500 ms while the popup slides up from two of its
                    // own heights below to its resting place.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(500);
                    wRlBingBc.startAnimation(alphaAnimation);
                    wRlBingBc.setVisibility(View.VISIBLE);

                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0f);
                    translateAnimation.setDuration(500);
                    wRlLowerPopup.setAnimation(translateAnimation);
                    wRlLowerPopup.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_device_untie:
                case R.id.tv_save_device_untie:
                    // Only the device's admin may unbind. The admin id stored on the device is
                    // compared with the logged-in user's id, and any other user gets a toast
                    // instead.
                    if (deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        if (mJumpType.equals("0")){
                            unBindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.unbing_cloud_save_device));
                        }else{
                            unBindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_unBind_dialog_context));
                        }

                    } else {
                        CustomToast.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_share_user_unbinding));
                    }
                    break;
                case R.id.tv_bind_sure:
                    // Binding requires a package to be picked in the list first.
                    if (!TextUtils.isEmpty(mBingTid)) {
                        bindDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_bind_cloud_dialog));
                    } else {
                        CustomToast.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_selector_package));
                    }
                    break;
                // Cancel drops the chosen id and unchecks every item before closing the popup.
                case R.id.tv_bind_cancel:
                    mBingTid = "";
                    for (int i = 0; i < bingListdata.size(); i++) {
                        bingListdata.get(i).setChecked(false);
                    }
                    lowerPopupGone();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Launches without device or mode extras. SINGLE_TOP with CLEAR_TOP brings an existing
     * instance forward and removes the activities above it, instead of stacking a new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ValueAddedServicesBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Main entry point: passes the device and the mode string and starts for a result under
     * requestCode. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void start(Context context, DeviceDetailVo data,String JumpType,int requestCode) {
        Intent intent = new Intent(context, ValueAddedServicesBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", data);
        intent.putExtra("JUMP_ACTIVITY_TYPE", JumpType);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Back closes the bind popup first when it is showing; only the next press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (wRlLowerPopup.getVisibility() == View.VISIBLE) {
            lowerPopupGone();
        } else {
            finish();
        }
    }

    /**
     * Reverse of the opening animation: over 500 ms the backdrop fades out and the popup slides
     * down two of its own heights, and both become GONE.
     */
    private void lowerPopupGone() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        wRlBingBc.startAnimation(alphaAnimation);
        wRlBingBc.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2);
        translateAnimation.setDuration(500);
        wRlLowerPopup.setAnimation(translateAnimation);
        wRlLowerPopup.setVisibility(View.GONE);
    }

    /**
     * Non-cancelable confirmation: only the positive button sends the unbind request, and the
     * negative one just closes the dialog.
     */
    private void unBindDialog(Context context, String context2) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(context2)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeviceMotionDetectionUnbing();
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Same shape as unBindDialog, except that confirming sends the bind request for mBingTid.
     */
    private void bindDialog(Context context, String context2) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(context2)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeviceMotionDetectionBing();
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Restarts the device over the P2P client after a storage-mode bind or unbind. When the device
     * reports back, the success toast, the dialog dismissal and the return to MainActivity wait 40
     * seconds on the main thread. A negative return code from restartDevice dismisses the dialog
     * at once and shows the str_unbinding_rest message.
     */
    private class RestartDeviceTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... LogInParam) {
            if (P2PUtil.mClientP2P != null) {
                int getProjectionReq = P2PUtil.mClientP2P.restartDevice(new RestartDeviceListener() {
                    @Override
                    public void restartDevice(int deviceCode) {
                        // runOnUiThread moves the work to the main thread, where new Handler()
                        // binds to the main looper for the 40000 ms delay.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(ValueAddedServicesBuyActivity.this, R.string.str_operation_success);
                                        DialogMaker.dismissProgressDialog();
                                        MainActivity.start(ValueAddedServicesBuyActivity.this);
                                    }
                                }, 40000);
                            }
                        });
                    }
                });

                if (getProjectionReq < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_unbinding_rest));
                        }
                    });

                }
            }
            return null;
        }
    }

    /**
     * The positive button opens ModifyMotionDetectionActivity for a result with request code 10,
     * and the negative one only closes the prompt. The prompt is non-cancelable, so one of the two
     * must be pressed.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.str_detection_open_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_right_switch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ModifyMotionDetectionActivity.startActivityForResult(ValueAddedServicesBuyActivity.this, deviceDetailVo,10);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_left_switch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }


    /**
     * Reads the device's detection settings over P2P and forwards the sensitivity to MyHandle as
     * message 1. If the P2P call returns a negative code, loadData asks the server for the device
     * info instead and sends its sensitivity the same way.
     */
    private class GetEventTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... LogInParam) {
            if (P2PUtil.mClientP2P != null) {
                int GerMotionDerectReq = P2PUtil.mClientP2P.getMotionDerect(new GetMotionDetectionDensitivityListener() {
                    @Override
                    public void getDensitivity(int sensitivity, int switchstate, int zone1, int zone2, int zone3, byte[] scanVectors) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = sensitivity;
                        msg.sendToTarget();

                    }
                });
                if (GerMotionDerectReq < 0) {
                    loadData();
                }
                Log.e("GerMotionDerectReq", String.valueOf(GerMotionDerectReq));
            }
            return null;
        }
    }

    /**
     * Server fallback for the sensitivity. It posts the device number to the device info endpoint
     * and, on a 200 reply with a result, replaces deviceDetailVo with that result before sending
     * its sensitivity as message 1. Errors and empty replies are ignored.
     */
    private void loadData() {
        if(deviceDetailVo == null){
            return;
        }
        Type resultType = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)) {
            return;
        }

        HttpUtil.getInstance().post("https://cloud-service.example/api/device/info", requestDataBase, resultType, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                if (data == null) {
                    return;
                }
                BaseVo<DeviceDetailVo> deviceDetailVoNetResp = (BaseVo<DeviceDetailVo>) data;
                if (200 == deviceDetailVoNetResp.getCode() && deviceDetailVoNetResp.getResult() != null) {
                    // From here on, every request and the prompt's settings screen use the
                    // refreshed device object.
                    deviceDetailVo = deviceDetailVoNetResp.getResult();
                    Message msg = myHandle.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = deviceDetailVo.getSensitivity();
                    msg.sendToTarget();

                }
            }

            @Override
            public void onError(String url, Exception e) {
            }
        });
    }

    /**
     * Shows the detection prompt when message 1 carries a sensitivity of zero or less; for
     * example, 0 shows it and 3 does not. The isShowing check stops repeated messages from opening
     * it again, and any exception thrown while showing it is swallowed.
     */
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (msg.arg1 <= 0) {
                    try {
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
