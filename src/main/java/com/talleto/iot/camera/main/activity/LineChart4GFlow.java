/*
 * Activity that charts a device's 4G data usage as points in a horizontal RecyclerView. initData
 * reads the device from the intent, shows a progress dialog and posts the card's iccid to fetch
 * current usage. Whatever that request returns, loadPackages then posts the same iccid to fetch
 * the package list. Results are appended to mPoints, a list the adapter shares, and showPoints
 * refreshes the adapter and the no-data view. In guest mode no request is sent and the list stays
 * empty.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Flow4GLineChartBean;
import com.talleto.iot.camera.bean.FlowcardInformationBean;
import com.talleto.iot.camera.bean.Package4GInformationBean;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.adapter.LineChart4GAdapter;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 4G流量使用图表：当前用量（流量卡信息）加上各期套餐的用量（套餐列表）
 */
public class LineChart4GFlow extends BaseActivity {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final Gson gson = new Gson();
    /**
     * The adapter holds this same list. The current-usage point, if there is one, comes first,
     * followed by one point per package in the order the server returns them.
     */
    private final List<Flow4GLineChartBean> mPoints = new ArrayList<>();
    private DeviceDetailVo deviceDetailVo;
    private LineChart4GAdapter adapter;
    private TextView wTvNoData;

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, LineChart4GFlow.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart4_g_flow);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.flow_management);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wTvNoData = findView(R.id.tv_no_data);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter and the no-data view must exist before initData runs, because the request
        // callbacks call showPoints, which uses both.
        adapter = new LineChart4GAdapter(this, mPoints);
        recyclerView.setAdapter(adapter);
        initData();
    }

    @Override
    public void initData() {
        // This is read before the guest check; both requests take the iccid from this object.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Guest mode returns before the progress dialog is shown, so there is nothing to dismiss
        // on this path.
        if (DataUtil.getLoginMode(this)) {
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        // TypeToken keeps the full generic type BaseVo<FlowcardInformationBean> so the response
        // can be parsed into it.
        Type type = new TypeToken<BaseVo<FlowcardInformationBean>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("iccid", deviceDetailVo.getIccid());
        HttpUtil.getInstance().post("https://api.vendor.example/api/flowcard/info", requestDataBase, type, new HttpCallback<BaseVo<FlowcardInformationBean>>() {
            @Override
            public void onSuccess(String url, BaseVo<FlowcardInformationBean> vo) {
                // A point, dated now, is added only for code 200 with a non-null result; any other
                // reply adds nothing and shows no message.
                if (vo != null && 200 == vo.getCode() && vo.getResult() != null) {
                    mPoints.add(point(new Date(), vo.getResult().getFlow()));
                }
                // Both callbacks go on to loadPackages, and its callbacks are the only place the
                // progress dialog is dismissed.
                loadPackages();
            }

            @Override
            public void onError(String url, Exception e) {
                loadPackages();
            }
        });
    }

    private void loadPackages() {
        Type type = new TypeToken<BaseVo<List<Package4GInformationBean>>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("iccid", deviceDetailVo.getIccid());
        HttpUtil.getInstance().post("https://camera-api.example/api/flowcard/flow/list", requestDataBase, type, new HttpCallback<BaseVo<List<Package4GInformationBean>>>() {
            @Override
            public void onSuccess(String url, BaseVo<List<Package4GInformationBean>> vo) {
                DialogMaker.dismissProgressDialog();
                // Each package adds one point, dated by its end time and holding its used flow;
                // for example, three packages give three points after the current-usage point.
                if (vo != null && 200 == vo.getCode() && vo.getResult() != null) {
                    for (Package4GInformationBean bean : vo.getResult()) {
                        mPoints.add(point(new Date(bean.getEndTime()), bean.getFlowUsed()));
                    }
                } else if (vo != null) {
                    ToastUtil.showToast(LineChart4GFlow.this, vo.getMessage());
                }
                showPoints();
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LineChart4GFlow.this, R.string.get_fail);
                showPoints();
            }
        });
    }

    /**
     * Flow4GLineChartBean只有getter（服务端JSON模型），按其字段组装
     */
    private Flow4GLineChartBean point(Date date, double flow) {
        // The property names date and flow must match the bean's field names, or Gson leaves those
        // fields unset; for example, flow 12.5 becomes {"date":"<yyyy-MM-dd text>","flow":12.5}.
        JsonObject json = new JsonObject();
        json.addProperty("date", dateFormat.format(date));
        json.addProperty("flow", flow);
        return gson.fromJson(json, Flow4GLineChartBean.class);
    }

    private void showPoints() {
        // The no-data text is shown only when neither request added a point.
        wTvNoData.setVisibility(mPoints.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
