/*
 * Shows the services the user has bought and lets the user bind a device to a service or unbind
 * one. onCreate calls initView, which calls initData, which calls requestUserAllServciesList; when
 * that list loads, it fetches the cached lists of unbound cloud-storage and detection devices.
 * Tapping a bound service opens a confirm dialog that leads to requestDeviceUnbing. Tapping an
 * unbound one fills the bottom popup from a cached list; the user picks a device and confirms
 * through requestDeviceBing. Bind and unbind both reload the service list, and the steps share
 * state through mServiceType, mBingTid, mDeviceNo and deviceType.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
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
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.bean.UserUnbingDeviceBean;
import com.talleto.iot.camera.main.adapter.DeviceUnbingAdapter;
import com.talleto.iot.camera.main.adapter.MyServicesAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyServicesActivity extends BaseActivity {
    private MyServicesAdapter adapter;
    /**
     * Backed by mDeviceList, which is refilled in place and never replaced, so this adapter keeps
     * seeing the current popup contents.
     */
    private DeviceUnbingAdapter UnBingAdapter;
    /**
     * Filled by requestUserAllServciesList and read by position in the item and dialog click
     * handlers.
     */
    private ArrayList<DeviceDetectionStatusBean> mServiceList = new ArrayList<>();
    /**
     * The popup's working copy, rebuilt from one of the two caches below each time an unbound
     * service is tapped.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceList = new ArrayList<>();
    /**
     * Cache of devices not yet bound to a detection service, replaced by requestUnBingDeviceList.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceMotionList = new ArrayList<>();
    /**
     * Cache of devices not yet bound to cloud storage, replaced by
     * requestUnBingCLoudSaveDeviceList.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceCloudSaveList = new ArrayList<>();
    private RecyclerView wRlDeviceUnbing;
    private RelativeLayout wRlBingBc, wRlLowerPopup;
    private RelativeLayout wRlMyServiceNull;
    /**
     * Stays -1 until a service is tapped, so the first load fetches both device caches. 0 means
     * cloud storage and any other value means detection. It picks the bind URL and decides which
     * caches are refetched after a reload.
     */
    private int mServiceType = -1;
    /**
     * mDeviceNo is set when a device is picked in the popup, and mBingTid is the id of the service
     * being bound; both are sent by requestDeviceBing.
     */
    private String mDeviceNo, mBingTid;
    private TextView wTvBindSure, wTvBindCancel;
    /**
     * Type of the picked device, sent only when binding cloud storage.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        // All view setup and the first network request start here, because initView itself ends by
        // calling initData.
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.str_buyed_servcies));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Main list of purchased services.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_my_services);
        adapter = new MyServicesAdapter(this, mServiceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // List inside the bottom popup that shows candidate devices for binding.
        wRlDeviceUnbing = (RecyclerView) findViewById(R.id.rl_device_Unbing);
        UnBingAdapter = new DeviceUnbingAdapter(this, mDeviceList);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        wRlDeviceUnbing.setLayoutManager(layoutManager2);
        wRlDeviceUnbing.setAdapter(UnBingAdapter);
        wRlBingBc = (RelativeLayout) findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = (RelativeLayout) findViewById(R.id.rl_lower_popup);
        wTvBindSure = (TextView) findViewById(R.id.tv_bind_sure);
        wTvBindCancel = (TextView) findViewById(R.id.tv_bind_cancel);
        // Both popup buttons share one listener, which branches on the view id.
        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);
        wRlMyServiceNull = (RelativeLayout) findViewById(R.id.rl_my_service_null);
        // Called last because the listeners registered in initData use both adapters created
        // above.
        initData();
    }

    @Override
    public void initData() {
        // The request is asynchronous, so the listeners below are registered before any rows exist
        // to tap.
        requestUserAllServciesList();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A bind value of 1 marks a service that already has a device, so it is offered
                // for unbinding. mServiceType is recorded so the reload after unbinding refetches
                // only that type's device cache.
                if (mServiceList.get(position).getBind() == 1) {
                    mServiceType = mServiceList.get(position).getServiceType();
                    unBindDialog(MyServicesActivity.this, position);
                } else {
                    // Clearing and adding keeps the list object shared with UnBingAdapter.
                    mDeviceList.clear();
                    // Service type 0 shows the cloud-storage cache; any other type shows the
                    // detection cache.
                    if (mServiceList.get(position).getServiceType() == 0) {
                        mDeviceList.addAll(mDeviceCloudSaveList);
                    } else {
                        mDeviceList.addAll(mDeviceMotionList);
                    }
                    UnBingAdapter.notifyDataSetChanged();
                    // With no candidates only a toast appears; the popup stays hidden and mBingTid
                    // is not changed.
                    if (mDeviceList.size() == 0) {
                        CustomToast.showToast(MyServicesActivity.this, getString(R.string.str_no_device_binding));
                    } else {
                        RelativeLayout.LayoutParams bc = null;
                        // More than three devices fixes the list at 1000 px so it scrolls; for
                        // example, five devices scroll inside that height. Up to three use
                        // wrap-content params pinned to the parent bottom, where -1 is
                        // RelativeLayout.TRUE.
                        if (mDeviceList.size() > 3) {
                            bc = (RelativeLayout.LayoutParams) wRlDeviceUnbing.getLayoutParams();
                            bc.height = 1000;
                        } else {
                            bc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            bc.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                        }
                        wRlDeviceUnbing.setLayoutParams(bc);

                        // Saved for requestDeviceBing, which sends it as the service id.
                        mBingTid = String.valueOf(mServiceList.get(position).getId());
                        mServiceType = mServiceList.get(position).getServiceType();
                        // Fades the dim background in over 500 ms.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(500);
                        wRlBingBc.startAnimation(alphaAnimation);
                        wRlBingBc.setVisibility(View.VISIBLE);
                        // Type 1 is Animation.RELATIVE_TO_SELF, so the popup slides up from two of
                        // its own heights below to its resting place.
                        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0, 1, 0, 1, 2, 1, 0);
                        translateAnimation.setDuration(500);
                        wRlLowerPopup.setAnimation(translateAnimation);
                        wRlLowerPopup.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        UnBingAdapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every mark is cleared before the tapped row is marked.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    mDeviceList.get(i).setSelector(false);
                }
                // These values remain after the popup closes and are what the confirm button
                // checks and sends.
                mDeviceNo = mDeviceList.get(position).getDeviceNo();
                deviceType = mDeviceList.get(position).getType();
                mDeviceList.get(position).setSelector(true);
                UnBingAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 列表-获取用户购买的所有服务的列表
     */
    public void requestUserAllServciesList() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // When getLoginMode returns true, no progress dialog is shown and no request is sent.
        if (DataUtil.getLoginMode(this)) return;
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        // TypeToken keeps the generic type so the HTTP helper can parse into
        // BaseVo<List<DeviceDetectionStatusBean>>, which onSuccess then casts to.
        Type userLoginBeanType = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.service.example/api/user/cloud/service", requestDataBase, userLoginBeanType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object o) {
                BaseVo<List<DeviceDetectionStatusBean>> userGetCloudSaveDtoBaseVo = (BaseVo<List<DeviceDetectionStatusBean>>) o;
                // A code of 200 is treated as success; any other code shows the server message.
                if (200 == userGetCloudSaveDtoBaseVo.getCode()) {
                    // A null or empty result shows the empty-state view and leaves mServiceList as
                    // it was.
                    if (userGetCloudSaveDtoBaseVo.getResult() == null || userGetCloudSaveDtoBaseVo.getResult().size() <= 0) {
                        wRlMyServiceNull.setVisibility(View.VISIBLE);
                        DialogMaker.dismissProgressDialog();
                    } else {
                        mServiceList.clear();
                        mServiceList.addAll(userGetCloudSaveDtoBaseVo.getResult());
                        adapter.notifyDataSetChanged();
                        // The progress dialog stays open here and is closed by the device-list
                        // callbacks. With mServiceType at -1 both caches are fetched; after a bind
                        // or unbind only the matching one is.
                        if (mServiceType == 0) {
                            requestUnBingCLoudSaveDeviceList();
                        } else if (mServiceType == 1) {
                            requestUnBingDeviceList();
                        } else {
                            requestUnBingCLoudSaveDeviceList();
                            requestUnBingDeviceList();
                        }
                    }
                } else {
                    // A non-success code shows the empty-state view, closes the dialog and shows
                    // the server message.
                    wRlMyServiceNull.setVisibility(View.VISIBLE);
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, userGetCloudSaveDtoBaseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception o) {
                // A network failure closes the dialog but does not show the empty-state view.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 列表-查询还没绑定人体监测的所有设备
     */
    public void requestUnBingDeviceList() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        Type userLoginBeanType = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();
        // Same login-mode check as the other requests; nothing is sent when it returns true.
        if (DataUtil.getLoginMode(this)) return;
        HttpUtil.getInstance().post("https://api.service.example/api/user/detection/device", requestDataBase, userLoginBeanType,
                new HttpCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String tag, Object o) {
                        // Closes the dialog opened by requestUserAllServciesList. When both device
                        // requests run, the first to finish closes it.
                        DialogMaker.dismissProgressDialog();
                        BaseVo<List<UserUnbingDeviceBean>> userGetCloudSaveDtoBaseVo = (BaseVo<List<UserUnbingDeviceBean>>) o;
                        if (200 == userGetCloudSaveDtoBaseVo.getCode()) {
                            // Cleared before adding so a refetch replaces the cache; a null result
                            // leaves it empty.
                            mDeviceMotionList.clear();
                            if (userGetCloudSaveDtoBaseVo.getResult() != null) {
                                mDeviceMotionList.addAll(userGetCloudSaveDtoBaseVo.getResult());
                            }
                        } else {
                            // On a non-200 code the cache keeps its previous contents.
                            ToastUtil.showToast(MyServicesActivity.this, userGetCloudSaveDtoBaseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String tag, Exception o) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
    }

    /**
     * 列表-获取所有还没绑定云存储的设备
     */
    public void requestUnBingCLoudSaveDeviceList() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        Type userLoginBeanType = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) return;
        HttpUtil.getInstance().post("https://api.service.example/api/user/storage/device", requestDataBase, userLoginBeanType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object o) {
                // Mirrors requestUnBingDeviceList but feeds the cloud-storage cache that is used
                // for service type 0.
                DialogMaker.dismissProgressDialog();
                BaseVo<List<UserUnbingDeviceBean>> userGetCloudSaveDtoBaseVo = (BaseVo<List<UserUnbingDeviceBean>>) o;
                if (200 == userGetCloudSaveDtoBaseVo.getCode()) {
                    // Replaced on each success; a null result leaves it empty.
                    mDeviceCloudSaveList.clear();
                    if (userGetCloudSaveDtoBaseVo.getResult() != null) {
                        mDeviceCloudSaveList.addAll(userGetCloudSaveDtoBaseVo.getResult());
                    }
                } else {
                    ToastUtil.showToast(MyServicesActivity.this, userGetCloudSaveDtoBaseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception o) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 用户解绑设备,云存储或人体监测
     *
     * @param provideId 服务类型,0为云存储
     * @param deviceNo  设备号
     * @param id        服务id
     */
    public void requestDeviceUnbing(int provideId, String deviceNo, String id) {
        String url;
        // provideId 0 uses the storage unbind endpoint; any other value uses detection.
        if (provideId == 0) {
            url = "https://api.service.example/api/device/storage/unbind";
        } else {
            url = "https://api.service.example/api/device/detection/unbind";
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", deviceNo);
        requestDataBase.put("id", id);
        // The dialog is opened here and closed only on a failure path or by the reload chain that
        // starts on success.
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        Type userLoginBeanType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) return;
        HttpUtil.getInstance().post(url, requestDataBase,
                userLoginBeanType, new HttpCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String tag, Object o) {
                        BaseVo<DeviceDetectionStatusBean> userGetCloudSaveDtoBaseVo = (BaseVo<DeviceDetectionStatusBean>) o;
                        if (200 == userGetCloudSaveDtoBaseVo.getCode()) {
                            // Only a non-null result starts the reload; the progress dialog then
                            // stays up until the device-list callbacks close it.
                            if (userGetCloudSaveDtoBaseVo.getResult() != null) {
                                requestUserAllServciesList();
                            }
                        } else {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(MyServicesActivity.this, userGetCloudSaveDtoBaseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String tag, Exception o) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
    }

    /**
     * 用户绑定设备,云存储或人体监测
     */
    public void requestDeviceBing() {
        String url;
        // mServiceType was set when the service row was tapped.
        if (mServiceType == 0) {
            url = "https://api.service.example/api/device/storage/bind";
        } else {
            url = "https://api.service.example/api/device/detection/bind";
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", mDeviceNo);
        // deviceType is added only for cloud storage; detection binds send just deviceNo and id.
        if (mServiceType == 0) {
            requestDataBase.put("deviceType", deviceType);
        }
        requestDataBase.put("id", mBingTid);
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        Type userLoginBeanType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) return;
        HttpUtil.getInstance().post(url, requestDataBase,
                userLoginBeanType, new HttpCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String tag, Object o) {
                        BaseVo<DeviceDetectionStatusBean> userGetCloudSaveDtoBaseVo = (BaseVo<DeviceDetectionStatusBean>) o;
                        if (200 == userGetCloudSaveDtoBaseVo.getCode()) {
                            if (userGetCloudSaveDtoBaseVo.getResult() != null) {
                                // Hides the popup before reloading, so the refreshed list shows
                                // without the overlay.
                                lowerPopupGone();
                                requestUserAllServciesList();
                            }
                        } else {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(MyServicesActivity.this, userGetCloudSaveDtoBaseVo.getMessage());
                        }
                    }

                    @Override
                    public void onError(String tag, Exception o) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(MyServicesActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                    }
                });
    }

    /**
     * Reverses the show animation: the background fades out and the popup slides down two of its
     * own heights over 500 ms. Visibility becomes GONE at once while the animations play.
     */
    private void lowerPopupGone() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        wRlBingBc.startAnimation(alphaAnimation);
        wRlBingBc.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0, 1, 0, 1, 0, 1, 2);
        translateAnimation.setDuration(500);
        wRlLowerPopup.setAnimation(translateAnimation);
        wRlLowerPopup.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only when the popup is hidden does it finish the
        // activity.
        if (wRlLowerPopup.getVisibility() == View.VISIBLE) {
            lowerPopupGone();
        } else {
            finish();
        }
    }

    /**
     * Handles the popup's confirm and cancel buttons.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_bind_sure:
                    // A device number must have been picked before binding is sent.
                    if (TextUtils.isEmpty(mDeviceNo)) {
                        CustomToast.showToast(MyServicesActivity.this, R.string.selector_bing_device);
                    } else {
                        requestDeviceBing();
                    }
                    break;
                case R.id.tv_bind_cancel:
                    // Cancel clears the selection marks shown in the list, but mDeviceNo and
                    // deviceType keep their last values.
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        mDeviceList.get(i).setSelector(false);
                    }
                    lowerPopupGone();
                    break;
            }
        }
    };

    /**
     * 启动MyServicesActivity
     */
    public static void start(Context context) {
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task has the activities above
        // it removed and is reused instead of a new one being created.
        Intent starter = new Intent(context, MyServicesActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }


    /**
     * Not cancelable, so only the two buttons close it; position indexes mServiceList.
     */
    private void unBindDialog(Context context, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_unBind_dialog_context))
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unbinding needs the row's device number; without one the tap only writes
                        // a debug log.
                        if (!TextUtils.isEmpty(mServiceList.get(position).getDeviceNo())) {
                            // Passes the row's service type as provideId and its numeric id as a
                            // string.
                            requestDeviceUnbing(mServiceList.get(position).getServiceType(), mServiceList.get(position).getDeviceNo(), String.valueOf(mServiceList.get(position).getId()));
                        } else {
                            Log.d("数据有误------------>", "检查是否含有设备号");
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
