/*
 * Shows a device's 4G data card usage and lets the user pick and order a data package. On creation
 * it reads the device from the launching intent and sends two POST requests. One fills the usage
 * text views, the wave gauge and a low-balance notice. The other fills a three-column grid of
 * packages. Tapping a package stores its price and id in fields, the order button opens the
 * confirm overlay only once a price is stored, and confirming passes the price, id and device to
 * the order screen.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.Flow4GSalesBean;
import com.talleto.iot.camera.bean.FlowcardInformationBean;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraHelpActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraSaveIndentActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.main.adapter.Flow4GInformationPackageAdapter;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.view.WaveProgress;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * initView looks up every view before it calls initData, so the view fields are set before any
 * request is sent or any click can reach them.
 */
public class Flow4GInformationActivity extends BaseActivity {

    private WaveProgress waveProgressBar;
    private TextView wTvSalePrice, wTv2, wTvPackageInformation, wTvBtSetIntent, wTv3, wTv4, wTv6, wTv8, wTv9;
    private RecyclerView wRclFlowPackage;
    /**
     * Backing list shared with the package adapter; the sales callback appends to it and the item
     * click toggles the selector flag on its entries.
     */
    private List<Flow4GSalesBean> mFlow4GSalesBeanList = new ArrayList<>();
    private Flow4GInformationPackageAdapter flow4GInformationPackageAdapter;
    /**
     * Device read from the EXTRA_DATA intent extra; its ICCID keys the usage request, and it is
     * forwarded to each screen opened from here.
     */
    private DeviceDetailVo deviceDetailVo;
    private TextView wTvCancel, wTvSure;
    private RelativeLayout wRlBuyDialog;
    /**
     * Price of the selected package as text; it stays null until a grid item is tapped, and the
     * order button checks this to decide whether to open the confirm overlay.
     */
    private String mPricePaid;
    private long mTid;
    private String mProductName;
    /**
     * Last usage result from the server; null until the usage request succeeds with a result, and
     * passed as is to the package details screen.
     */
    private FlowcardInformationBean flowcardInformation;
    /**
     * Low-balance notice, shown by the usage callback when little data remains and hidden by its
     * own button.
     */
    private RelativeLayout wRlDialogFlow;
    private TextView wTvFlowDialog2;
    private LinearLayout wLyFlowBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findView and findViewById look up views
        // inside it.
        setContentView(R.layout.activity_flow4_ginformation);
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText(getString(R.string.flow_information_titile));
        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        ImageView rigImageView = findView(R.id.iv_right);
        rigImageView.setVisibility(View.VISIBLE);
        Resources resources = getResources();
        rigImageView.setImageDrawable(resources.getDrawable(R.mipmap.im_buy_help));
        rigImageView.setOnClickListener(onClickListener);
        wRclFlowPackage = (RecyclerView) findViewById(R.id.rcl_flow_package);
        wTvSalePrice = (TextView) findViewById(R.id.tv_sale_price);
        wTvBtSetIntent = (TextView) findViewById(R.id.tv_bt_set_intent);
        wTvBtSetIntent.setOnClickListener(onClickListener);
        wTv2 = (TextView) findViewById(R.id.tv_2);
        wTv3 = (TextView) findViewById(R.id.tv_3);
        wTv3.setOnClickListener(onClickListener);
        wTv4 = (TextView) findViewById(R.id.tv_4);
        wTv6 = (TextView) findViewById(R.id.tv_6);
        wTv8 = (TextView) findViewById(R.id.tv_8);
        wTv9 = (TextView) findViewById(R.id.tv_9);
        waveProgressBar = (WaveProgress) findViewById(R.id.wave_progress_bar);
        wTvPackageInformation = (TextView) findViewById(R.id.tv_package_information);
        wTvPackageInformation.setOnClickListener(onClickListener);
        wRlBuyDialog = (RelativeLayout) findViewById(R.id.rl_buy_dialog);
        wTvCancel = (TextView) findViewById(R.id.tv_cancel);
        wTvSure = (TextView) findViewById(R.id.tv_sure);
        wTvCancel.setOnClickListener(onClickListener);
        wTvSure.setOnClickListener(onClickListener);
        wRlDialogFlow = (RelativeLayout) findViewById(R.id.rl_dialog_flow);
        wTvFlowDialog2 = (TextView) findViewById(R.id.tv_flow_dialog_2);
        wLyFlowBtn = (LinearLayout) findViewById(R.id.ly_flow_btn);
        wLyFlowBtn.setOnClickListener(onClickListener);
        // initData comes last because its callbacks and the adapter write into the views looked up
        // above.
        initData();
    }

    @Override
    public void initData() {
        // The extra must be supplied, as start() does; without it this is null and the usage
        // request fails when it reads the ICCID.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        requestFlow4GInformation();
        requestFlow4GSales();
        // The adapter wraps the same list object that the sales callback fills, so appending and
        // calling notifyDataSetChanged is enough to show the packages.
        flow4GInformationPackageAdapter = new Flow4GInformationPackageAdapter(this, mFlow4GSalesBeanList);
        wRclFlowPackage.setAdapter(flow4GInformationPackageAdapter);
        wRclFlowPackage.setLayoutManager(new GridLayoutManager(this, 3));
        flow4GInformationPackageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every flag is cleared first, then only the tapped entry is
                // marked, and the whole grid is redrawn.
                for (int i = 0; i < mFlow4GSalesBeanList.size(); i++) {
                    mFlow4GSalesBeanList.get(i).setSelector(false);
                }
                mFlow4GSalesBeanList.get(position).setSelector(true);
                flow4GInformationPackageAdapter.notifyDataSetChanged();
                // The selling price is shown and stored as text, with the package id and name kept
                // alongside for the order step.
                wTvSalePrice.setText(String.valueOf(mFlow4GSalesBeanList.get(position).getSellingPrice()));
                mPricePaid = String.valueOf(mFlow4GSalesBeanList.get(position).getSellingPrice());
                mTid = mFlow4GSalesBeanList.get(position).getTid();
                mProductName = mFlow4GSalesBeanList.get(position).getName();
            }
        });

    }

    /**
     * 查询4G流量信息
     */
    private void requestFlow4GInformation() {
        // The progress dialog opens before the login-mode check, so the early return below has to
        // dismiss it again.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        Type type = new TypeToken<BaseVo<FlowcardInformationBean>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("iccid", deviceDetailVo.getIccid());
        // When getLoginMode reports true, no request is sent and the views keep their layout
        // defaults.
        if (DataUtil.getLoginMode(Flow4GInformationActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.vendor.example/api/flowcard/info", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object bean) {
                if (bean == null)
                    return;
                DialogMaker.dismissProgressDialog();
                BaseVo<FlowcardInformationBean> vo = (BaseVo<FlowcardInformationBean>) bean;
                // Only code 200 counts as success; any other code shows the server's message as a
                // toast.
                if (200 == vo.getCode()) {
                    if (vo.getResult() != null) {
                        flowcardInformation = vo.getResult();
                        // flowCalculation treats these values as megabytes. With total 2048 and
                        // flow 1990, wTv4 shows 2.00GB, wTv6 shows the remainder as 58MB and wTv8
                        // shows 1.94GB.
                        wTv2.setText("" + vo.getResult().getIccid());
                        wTv4.setText(flowCalculation(vo.getResult().getTotal()));
                        wTv6.setText(flowCalculation(vo.getResult().getTotal() - vo.getResult().getFlow()));
                        wTv8.setText(flowCalculation(vo.getResult().getFlow()));
                        // The status line appears only for a zh user locale. It turns red when the
                        // status differs from the fixed Chinese value and keeps its default colour
                        // otherwise. Other locales hide it.
                        if (LocaleUtils.getUserLocale(Flow4GInformationActivity.this).getLanguage().equals("zh")) {
                            if (!"正常".equals(vo.getResult().getStatus())) {
                                wTv9.setText(vo.getResult().getStatus());
                                wTv9.setTextColor(getResources().getColor(R.color.colorRed));
                            } else {
                                wTv9.setText(vo.getResult().getStatus());
                            }
                        } else {
                            wTv9.setVisibility(View.GONE);
                        }


                        // The gauge runs from zero to the total with the used amount as its value;
                        // a used amount of exactly zero is drawn as 1.
                        waveProgressBar.setMaxValue((float) vo.getResult().getTotal());
                        if (vo.getResult().getFlow() == 0D) {
                            waveProgressBar.setValue(1f);
                        } else {
                            waveProgressBar.setValue((float) vo.getResult().getFlow());
                        }

                        // The notice appears whenever the remainder is 100 or less, including zero
                        // or a negative value. The remainder is cut to an int and suffixed with M,
                        // so 2048 minus 1990.5 shows "57M".
                        if ((vo.getResult().getTotal() - vo.getResult().getFlow()) <= 100) {
                            wRlDialogFlow.setVisibility(View.VISIBLE);
                            wTvFlowDialog2.setText(((int) (vo.getResult().getTotal() - vo.getResult().getFlow())) + "M");
                        } else {
                            wRlDialogFlow.setVisibility(View.GONE);
                        }


                    } else {
                        // A success with no result opens a non-cancelable alert whose only button
                        // closes this screen.
                        new AlertDialog.Builder(Flow4GInformationActivity.this)
                                .setTitle(R.string.str_tip)
                                .setMessage(R.string.dialog_card_no)
                                .setCancelable(false)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                }).show();
                    }
                } else {
                    ToastUtil.showToast(Flow4GInformationActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                // On a network failure the dialog is dismissed, a generic connection-failure toast
                // is shown, and the views and fields stay unchanged.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(Flow4GInformationActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * 查询4G流量发售列表
     */
    private void requestFlow4GSales() {
        DialogMaker.showProgressDialog(this, getString(R.string.loding));
        // The response body is parsed into a BaseVo holding a list of packages.
        Type type = new TypeToken<BaseVo<List<Flow4GSalesBean>>>() {
        }.getType();
        // No fields are added to this request, unlike the usage request, which sends the ICCID.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (DataUtil.getLoginMode(Flow4GInformationActivity.this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.vendor.example/api/flow/product/list", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object bean) {
                DialogMaker.dismissProgressDialog();
                if (bean == null)
                    return;
                BaseVo<List<Flow4GSalesBean>> vo = (BaseVo<List<Flow4GSalesBean>>) bean;
                if (200 == vo.getCode()) {
                    if (vo.getResult() != null) {
                        // Items are appended to what the list already holds. The list starts empty
                        // only because initData runs this request once.
                        mFlow4GSalesBeanList.addAll(vo.getResult());
                        flow4GInformationPackageAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(Flow4GInformationActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(Flow4GInformationActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves all clickable views; the view id picks the action.
            switch (view.getId()) {
                case R.id.tv_left:
                    Flow4GInformationActivity.this.finish();
                    break;
                case R.id.tv_package_information:
                    // flowcardInformation is still null if this is tapped before the usage request
                    // has succeeded with a result.
                    Package4GInformationActivity.start(Flow4GInformationActivity.this, deviceDetailVo, flowcardInformation);
                    break;
                case R.id.tv_bt_set_intent:
                    // mPricePaid is set only by a grid tap, so the confirm overlay cannot open
                    // before a package is chosen.
                    if (TextUtils.isEmpty(mPricePaid)) {
                        CustomToast.showToast(Flow4GInformationActivity.this, R.string.selector_package);
                        return;
                    }
                    wRlBuyDialog.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_cancel:
                    wRlBuyDialog.setVisibility(View.GONE);
                    break;
                case R.id.tv_sure:
                    // The overlay is hidden before the order screen starts. That screen gets the
                    // chosen price, package id and device, while the other arguments are fixed
                    // empty strings and "0".
                    wRlBuyDialog.setVisibility(View.GONE);
                    CloudCameraSaveIndentActivity.start(Flow4GInformationActivity.this, mPricePaid,
                            "", "", "0", mTid, "", deviceDetailVo);
                    break;
                case R.id.tv_3:
                    // Opens the usage chart for the same device.
                    LineChart4GFlow.start(Flow4GInformationActivity.this, deviceDetailVo);
                    break;
                case R.id.iv_right:
                    // Opens the help screen with the fixed argument "1".
                    CloudCameraHelpActivity.start(Flow4GInformationActivity.this, "1");
                    break;
                case R.id.ly_flow_btn:
                    // Hides the low-balance notice; only a new run of the usage request can show
                    // it again.
                    wRlDialogFlow.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Flow Information 主页面启动
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, Flow4GInformationActivity.class);
        // If an instance already exists in the task, the activities above it are cleared. If it is
        // already on top, it is reused instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    /**
     * Values below 1024 show as whole megabytes, truncated, so 512.7 gives "512MB". From 1024
     * upward they show as gigabytes with two decimals: 1536 gives "1.50GB" and 1024 gives
     * "1.00GB". A negative value also goes to the megabyte branch, because its quotient is below
     * 1.
     */
    private String flowCalculation(double flow) {
        //计算流量 M G B
        DecimalFormat df = new DecimalFormat("###.00");
        if ((flow / 1024D) < 1) {
            return (int) flow + "MB";
        } else {
            return df.format(flow / 1024D) + "GB";
        }

    }

    @Override
    public void onBackPressed() {
        // While the confirm overlay is open, the first back press only closes it, and a second
        // press leaves the screen.
        if (wRlBuyDialog.getVisibility()==View.VISIBLE) {
            wRlBuyDialog.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
