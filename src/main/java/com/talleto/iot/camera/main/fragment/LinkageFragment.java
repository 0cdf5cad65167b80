/*
 * Service screen with an auto-advancing two-page banner, service tiles and counts of bound and
 * unbound services. onCreateView calls initView, which binds views, chooses between two layouts by
 * login mode, and then calls initData. initData attaches the banner adapter and listeners and
 * starts a Timer. Every 4 seconds the timer sends message 1 to the handler, which advances the
 * pager on the handler's thread. onResume fetches the user's services, a step skipped in login
 * mode, and fills the two counters. onDestroyView cancels the timer.
 */
package com.talleto.iot.camera.main.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.main.activity.MyServicesActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云服务界面
 */
public class LinkageFragment extends BaseFragment {

    /**
     * Page indicators, tinted by guideInStatus according to the pager position.
     */
    private ImageView wImInd1;
    private ImageView wImInd2;
    private ViewPager viewPager;
    private RelativeLayout wRlAnyCloud;
    /**
     * Created anew in initData each time the view is built and cancelled in onDestroyView.
     */
    private Timer timer;
    private RelativeLayout wRlAnyZenece;
    /**
     * Shown when not in login mode; rl_fuwu is shown instead when login mode is on.
     */
    private ScrollView wSlFuwu;
    private RelativeLayout wRlFuwu;
    private RelativeLayout wRlMyServicesBtn;
    private RelativeLayout wRlAny4g;
    private RelativeLayout wRlAnyMore;
    private TextView wTvContext4;
    private TextView wTvContext5;

    private View rootView;
    /**
     * Three parallel arrays of two entries each, passed together to the banner adapter. Their
     * length of two matches the even/odd tests in guideInStatus and in the banner click.
     */
    private int[] imgIds = new int[]{
            R.mipmap.im_guide1,
            R.mipmap.im_guide2
    };

    private int[] context1 = new int[]{
            R.string.linkage_fragment_context1,
            R.string.linkage_fragment_context2
    };

    private int[] context2 = new int[]{
            R.string.linkage_fragment_context3,
            R.string.linkage_fragment_context4
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * timer thread only posts message 1, so the page change runs on that looper rather than on the
     * timer thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Advances one page per tick from the current item; the index keeps increasing on
                // every message.
                int i = viewPager.getCurrentItem();
                viewPager.setCurrentItem(i + 1);
            }
        }
    };
    /**
     * Refilled on each successful response with a non-empty list; used only to compute the two
     * counters.
     */
    private ArrayList<DeviceDetectionStatusBean> mServiceList = new ArrayList<>();

    public LinkageFragment() {
    }

    public static LinkageFragment newInstance() {
        LinkageFragment fragment = new LinkageFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once, but initView still runs on every call, so views are rebound,
        // listeners reattached and a new timer started each time.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_linkage, container, false);
        }
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        ServicesViewPagerAdapter servicesViewPagerAdapter = new ServicesViewPagerAdapter(imgIds, context1, context2, getActivity());
        viewPager.setAdapter(servicesViewPagerAdapter);
        //创建一个定时器
        timer = new Timer();
        //设置定时器，每4秒翻一页
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //设置handle发送消息的标识
                handler.sendEmptyMessage(1);
            }
        }, 0, 4000);

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        servicesViewPagerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice uses the pager's current item, not the position argument: an even
                // index opens with "1" and an odd one with "0". For example, current item 5 is odd
                // and opens with "0".
                int position2 = viewPager.getCurrentItem();
                if (position2 % 2 == 0) {
                    ValueAddedServicesBuyActivity.start(getActivity(), null, "1", 10);
                } else {
                    ValueAddedServicesBuyActivity.start(getActivity(), null, "0", 10);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled's position is the leftmost page being shown, so the indicator
                // follows the page being scrolled away from until the scroll completes.
                guideInStatus(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //开通AnyCloud
        wRlAnyCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAddedServicesBuyActivity.start(getActivity(), null, "0", 10);
            }
        });

        //开通AnyZenece
        wRlAnyZenece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAddedServicesBuyActivity.start(getActivity(), null, "1", 10);
            }
        });

        //进入我的服务
        wRlMyServicesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyServicesActivity.start(getActivity());
            }
        });

        wRlAny4g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.showToast(getActivity(), getString(R.string.str_no_service_deivce));
            }
        });

        wRlAnyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomToast.showToast(getActivity(), getString(R.string.str_deleloping));
            }
        });

        // Only reachable in login mode, since rl_fuwu is hidden otherwise. finish() does not
        // detach the fragment immediately, so getActivity() still returns the activity for the
        // calls that follow.
        wRlFuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭当前页面，返回登录页
                getActivity().finish();
                AppManager.finishActivity(getActivity());

                DataUtil.setLoginMode(getActivity(), false);//点击关闭登录模式，自动切换到正常登录模式
                LoginActivityFirst.start(getActivity());
            }
        });
    }

    @Override
    public void initView() {
        //设置标题名称
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.str_anynek_service);
        ((TextView) rootView.findViewById(R.id.tv_left)).setVisibility(View.GONE);
        wImInd1 = rootView.findViewById(R.id.im_ind1);
        wImInd2 = rootView.findViewById(R.id.im_ind2);
        viewPager = rootView.findViewById(R.id.viewpager);

        wTvContext4 = rootView.findViewById(R.id.tv_context4);
        wTvContext5 = rootView.findViewById(R.id.tv_context5);
        wRlAnyCloud = rootView.findViewById(R.id.rl_any_cloud);
        wRlAnyZenece = rootView.findViewById(R.id.rl_any_zenece);
        // Both counters start at 0 and stay there until a non-empty service list arrives.
        wTvContext4.setText(getString(R.string.str_buyed_servcies) + "：0");
        wTvContext5.setText(getString(R.string.str_un_use_service) + "：0");
        wRlMyServicesBtn = rootView.findViewById(R.id.rl_my_services_btn);
        wRlAny4g = rootView.findViewById(R.id.rl_any_4g);
        wRlAnyMore = rootView.findViewById(R.id.rl_any_more);

        wSlFuwu = rootView.findViewById(R.id.sl_fuwu);
        wRlFuwu = rootView.findViewById(R.id.rl_fuwu);

        // Only one of the two containers is visible at a time, chosen by the stored login-mode
        // flag.
        if (DataUtil.getLoginMode(getActivity())) {//是否为登录模式
            wSlFuwu.setVisibility(View.GONE);
            wRlFuwu.setVisibility(View.VISIBLE);
        } else {
            wSlFuwu.setVisibility(View.VISIBLE);
            wRlFuwu.setVisibility(View.GONE);
        }
        // Called last, because initData attaches listeners and the adapter to fields that must
        // already be bound above.
        initData();
    }


    /**
     * An even position tints indicator 1 gray and indicator 2 white; an odd position swaps them.
     * Image tint lists need Lollipop or later, so on older versions both indicators are hidden.
     */
    private void guideInStatus(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (position % 2 == 0) {
                wImInd1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.text_gray)));
                wImInd2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.white)));
            } else {
                wImInd2.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.text_gray)));
                wImInd1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.white)));
            }
        } else {
            wImInd1.setVisibility(View.GONE);
            wImInd2.setVisibility(View.GONE);
        }
    }

    public void requestUserAllServciesList() {

        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_processing));

        Type type = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();
        // In login mode, the dialog just shown is dismissed and no request is sent, so the
        // counters keep their initial values.
        if (DataUtil.getLoginMode(getActivity())) {//如果为登录模式
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/user/cloud/service", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object obj) {
                BaseVo<List<DeviceDetectionStatusBean>> baseVo = (BaseVo<List<DeviceDetectionStatusBean>>) obj;
                DialogMaker.dismissProgressDialog();
                // The response can arrive after the fragment is detached. getString needs an
                // attached fragment, so the code returns before touching views or resources.
                if (!isAdded()) {
                    return;
                }
                if (200 == baseVo.getCode()) {
                    // A null or empty list leaves the counter text unchanged.
                    if (null != baseVo.getResult() && baseVo.getResult().size() > 0) {
                        mServiceList.clear();
                        mServiceList.addAll(baseVo.getResult());
                        // bind 0 counts as unused; any other value counts as used. For example,
                        // bind values [0, 1, 2] give used 2 and unused 1.
                        int usedServcies = 0;
                        int canUsedServcies = 0;

                        for (int i = 0; i < mServiceList.size(); i++) {
                            DeviceDetectionStatusBean cloudServicesRepBean = mServiceList.get(i);
                            if (0 == cloudServicesRepBean.getBind()) {

                                canUsedServcies++;
                            } else {
                                usedServcies++;
                            }
                        }
                        wTvContext4.setText(getString(R.string.use_service)+":"+usedServcies);
                        wTvContext5.setText(getString(R.string.str_un_use_service)+":" + canUsedServcies);
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_phone_connection_failed);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the counters each time the screen is resumed.
        requestUserAllServciesList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from the timer created in initData; a fresh timer is started when
        // the view is next created.
        timer.cancel();
    }
}
