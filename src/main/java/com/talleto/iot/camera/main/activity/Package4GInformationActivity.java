/*
 * Shows the 4G data plan details for one device's SIM card: the card summary passed in by the
 * caller first, then plan entries fetched from the server, in a single-column RecyclerView.
 * start() puts a DeviceDetailVo and a FlowcardInformationBean into the intent. initData reads them
 * back, sends the plan-list request and wires the adapter to package4GInformationBeanLists. When a
 * successful response arrives, the summary is inserted first and the fetched plans after it. The
 * title is then chosen by comparing the used flow with 2048 and with running totals of the plans.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.talleto.iot.camera.bean.FlowcardInformationBean;
import com.talleto.iot.camera.bean.Package4GInformationBean;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.adapter.Package4GInformationAdapter;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Package4GInformationActivity extends BaseActivity {

    private TextView tvBack;

    private RecyclerView wRclPackage4g;
    private Package4GInformationAdapter package4GInformationAdapter;
    /**
     * Starts empty and is filled only in the success callback; once filled, index 0 holds the
     * summary built from flowcardInformation and the later indexes hold the server's entries.
     */
    private List<Package4GInformationBean> package4GInformationBeanLists = new ArrayList<>();
    private DeviceDetailVo deviceDetailVo;
    private FlowcardInformationBean flowcardInformation;
    private TextView wTvPackageTitle;
    /**
     * Running total for the title search, starting at 2048 and raised by each fetched entry's
     * flow; as a field it keeps the accumulated value after the search ends.
     */
    double packageFlow = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package4_ginformation);
        initView();
    }

    @Override
    public void initView() {

        TextView wMTitle = findView(R.id.tv_title);

        tvBack = findView(R.id.tv_left);

        wRclPackage4g = findViewById(R.id.rcl_package_4g);

        wTvPackageTitle = findViewById(R.id.tv_package_title);

        wMTitle.setText(getString(R.string.package_details));

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    @Override
    public void initData() {

        // Both extras are required: requestFlow4GList reads the ICCID from deviceDetailVo and the
        // success callback reads flowcardInformation, so a null extra throws a
        // NullPointerException at those points.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");

        flowcardInformation = (FlowcardInformationBean) getIntent().getSerializableExtra("FLOW_INFORMATION");

        // The request is sent before the adapter is created; the success callback calls
        // notifyDataSetChanged on package4GInformationAdapter, so the adapter must be assigned by
        // the time the callback runs.
        requestFlow4GList();

        wRclPackage4g.setLayoutManager(new GridLayoutManager(this, 1));
        // Receives package4GInformationBeanLists, which is still empty at this point and is filled
        // in the success callback; the 2048 passed here matches the starting value of packageFlow.
        package4GInformationAdapter = new Package4GInformationAdapter(this, package4GInformationBeanLists, 2048);
        wRclPackage4g.setAdapter(package4GInformationAdapter);
    }

    /**
     * 获取4G套餐信息
     */
    private void requestFlow4GList() {
        // The dialog is shown before the login-mode check, so the early return below has to
        // dismiss it itself.
        DialogMaker.showProgressDialog(Package4GInformationActivity.this, getString(R.string.str_video_loading_tips));
        Type type = new TypeToken<BaseVo<List<Package4GInformationBean>>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("iccid", deviceDetailVo.getIccid());
        // When DataUtil.getLoginMode returns true, no request is sent and the list stays empty.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-api.example/api/flowcard/flow/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object data) {
                // A null response returns before the dialog is dismissed and leaves the list
                // unchanged.
                if (data == null) {
                    return;
                }
                DialogMaker.dismissProgressDialog();
                BaseVo<List<Package4GInformationBean>> baseVo = (BaseVo<List<Package4GInformationBean>>) data;
                // Only code 200 with a non-null result fills the list; code 200 with a null result
                // changes nothing, and any other code shows the server's message.
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        // Summary entry built from the card information, added ahead of the
                        // fetched plans so the adapter shows it first.
                        Package4GInformationBean package4GInformationBean = new Package4GInformationBean();
                        package4GInformationBean.setFlowTotal(flowcardInformation.getTotal());
                        package4GInformationBean.setFlowUsed(flowcardInformation.getFlow());
                        package4GInformationBean.setSupplier(flowcardInformation.getSupplier());
                        package4GInformationBean.setSetMeal(flowcardInformation.getSetMeal());
                        package4GInformationBean.setResidueFlow(flowcardInformation.getResidueFlow());
                        package4GInformationBeanLists.add(package4GInformationBean);
                        package4GInformationBeanLists.addAll(baseVo.getResult());
                        package4GInformationAdapter.notifyDataSetChanged();
                        // Used flow of 2048 or less gives a fixed "2G" title, e.g. 1500 used shows
                        // the supplier followed by 2G. Otherwise the loop starts at index 1 to
                        // skip the summary, adds each entry's flow to packageFlow, and uses the
                        // first entry whose running total exceeds the used flow. Example: 3000
                        // used with entries of 1024 and 2048 gives packageFlow 3072 at index 1;
                        // 3000 < 3072, so the title shows flowCalculation(1024), "1.00GB". If no
                        // total exceeds the used flow, the title is left unchanged.
                        if ((flowcardInformation.getFlow() < 2048) || (flowcardInformation.getFlow() == 2048)) {
                            wTvPackageTitle.setText(getString(R.string.current_package) + flowcardInformation.getSupplier() + "2G" + getString(R.string.str_package));
                        } else {
                            for (int i = 1; i < package4GInformationBeanLists.size(); i++) {
                                packageFlow = packageFlow + package4GInformationBeanLists.get(i).getFlow();
                                if (flowcardInformation.getFlow() < packageFlow) {
                                    wTvPackageTitle.setText(getString(R.string.current_package) + flowcardInformation.getSupplier() + flowCalculation(package4GInformationBeanLists.get(i).getFlow()) + getString(R.string.str_package));
                                    break;
                                }

                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(Package4GInformationActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // On a request failure the list stays empty and a generic connection-failure toast
                // is shown.
                ToastUtil.showToast(Package4GInformationActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    public static void start(Context context, DeviceDetailVo deviceDetailVo, FlowcardInformationBean flowcardInformationBean) {
        Intent intent = new Intent(context, Package4GInformationActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if this activity is already in the task, the activities
        // above it are cleared and the existing instance receives the intent instead of a new
        // instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("FLOW_INFORMATION", flowcardInformationBean);
        context.startActivity(intent);
    }

    //流量换算
    private String flowCalculation(double total) {
        // Input is in MB: values under 1024 stay in MB, larger ones are divided by 1024 and shown
        // as GB. "###.00" always prints two decimals and drops a leading zero, so 512 gives
        // "512.00MB", 1536 gives "1.50GB" and 0.5 gives ".50MB".
        DecimalFormat df = new DecimalFormat("###.00");
        String separatedtotal;
        if (total < 1024) {
            separatedtotal = df.format(total) + "MB";
        } else {
            separatedtotal = df.format(total / 1024) + "GB";
        }
        return separatedtotal;
    }
}
