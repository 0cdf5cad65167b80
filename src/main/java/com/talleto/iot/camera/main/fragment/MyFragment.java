/*
 * Builds the account tab. The view is inflated once and then reused. onActivityCreated then
 * applies the app language, looks up the views and attaches click handling, in that order, because
 * the listeners go onto the fields that initView fills. onAttach copies update details from the
 * arguments, and the About row later forwards them. onResume refreshes the nickname, user name and
 * avatar from the stored account unless the DataUtil login-mode flag is set. One shared listener
 * dispatches row taps by view id. While the flag is set, several rows show a prompt instead of
 * opening their screen.
 */
package com.talleto.iot.camera.main.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.talleto.iot.camera.device.sound.activity.MsgActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.main.activity.AboutActivity;
import com.talleto.iot.camera.main.activity.AccountSafeActivity;
import com.talleto.iot.camera.main.activity.AnyAppSettingActivity;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MyQrActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesActivity;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 用户界面
 */

public class MyFragment extends BaseFragment {
    /**
     * Views and account data that onResume refreshes; accountInfo is reloaded on each resume
     * outside login mode.
     */
    private TextView wTvCount;
    private TextView tvNickName;
    private AccountInfo accountInfo;
    private CircleImageView headImageView;

    /**
     * Update details read in onAttach and passed unchanged to AboutActivity; each is null when
     * there are no arguments or its key is absent.
     */
    private String  mIsUpdate;
    private String mVersionCode;
    private String downloadUrl;
    private String downloadContext;

    private RelativeLayout wRlAbout;
    private RelativeLayout wRlMyInfo;
    private RelativeLayout wRlSetting;
    private RelativeLayout wRlSmartVoice;
    private RelativeLayout wRlHelp;

    private LinearLayout wLyTongzhi;
    private LinearLayout wLyYouhui;
    private LinearLayout wLyPhoto;
    /**
     * Locale chosen by setLanguage, limited to the languages en, zh and ja.
     */
    private Locale _UserLocale;

    /**
     * Kept across view recreation, so onCreateView hands back the same root each time and the
     * views found in initView stay the ones on screen.
     */
    private View rootView;

    public static MyFragment newInstance() {
        return new MyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_ipc_my, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches listeners to the fields
        // that initView assigns.
        super.onActivityCreated(savedInstanceState);
        setLanguage();
        initView();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only outside login mode is the stored account read and shown; in login mode both the
        // text refresh and the avatar load are skipped.
        if(!DataUtil.getLoginMode(getActivity())){
            accountInfo = AccountUtil.getInstance().getAccountInfo(getActivity());
            // The tag holds the name last shown, so the text is rewritten only when the stored
            // name changed. Example: the first resume has no tag and the name "Ann", so the text
            // and the tag become Ann; a later resume with the same name does nothing. An empty or
            // null name shows the not-set string.
            if (!StrUtil.nullToStr(tvNickName.getTag()).equals(accountInfo.getNickName())) {
                tvNickName.setText(TextUtils.isEmpty(accountInfo.getNickName()) ? getString(R.string.str_not_set) : accountInfo.getNickName());
                tvNickName.setTag(accountInfo.getNickName());
            }

            if (!StrUtil.nullToStr(wTvCount.getTag()).equals(accountInfo.getUserName())) {
                wTvCount.setText(TextUtils.isEmpty(accountInfo.getUserName()) ? getString(R.string.str_not_set) : accountInfo.getUserName());
                wTvCount.setTag(accountInfo.getUserName());
            }
        }
        if(!DataUtil.getLoginMode(getActivity())) {
            // Disk and memory caching are both off, so the portrait is fetched again on every
            // resume and a changed image at the same address appears. The default avatar covers
            // both loading and failure.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.im_defult_avatar)
                    .placeholder(R.mipmap.im_defult_avatar)
                    .skipMemoryCache(true);
            Glide.with(getActivity())
                    .setDefaultRequestOptions(options)
                    .load(accountInfo.getPortrait()).into(headImageView);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs before onActivityCreated, so these values are already set by the time the About row
        // can be tapped.
        if(getArguments() != null){
            mIsUpdate = getArguments().getString("IS_UPDATE");
            mVersionCode = getArguments().getString("VERSION_CODE");
            downloadUrl = getArguments().getString("DOWNLOAD_URL");
            downloadContext= getArguments().getString("DOWNLOAD_CONTEXT");
        }
    }

    @Override
    public void initData() {
        // Every row shares one listener that switches on view id; the avatar instead opens the QR
        // screen directly.
        wRlAbout.setOnClickListener(onClickListener);
        wRlMyInfo.setOnClickListener(onClickListener);
        wRlSetting.setOnClickListener(onClickListener);
        wRlSmartVoice.setOnClickListener(onClickListener);
        wRlHelp.setOnClickListener(onClickListener);
        wLyPhoto.setOnClickListener(onClickListener);
        wLyYouhui.setOnClickListener(onClickListener);
        wLyTongzhi.setOnClickListener(onClickListener);
        headImageView.setOnClickListener(v -> MyQrActivity.start(getActivity())); // my QR code (its InfoActivity entry is missing)
    }

    @Override
    public void initView() {
        headImageView = (CircleImageView) rootView.findViewById(R.id.iv_icon);
        tvNickName = rootView.findViewById(R.id.tv_title);
        wTvCount = rootView.findViewById(R.id.tv_count);

        wRlAbout = rootView.findViewById(R.id.rl_about);
        wRlMyInfo = rootView.findViewById(R.id.re_my_info);
        wRlSetting = rootView.findViewById(R.id.rl_setting);
        wRlSmartVoice = rootView.findViewById(R.id.rl_smart_voice);
        wRlHelp = rootView.findViewById(R.id.rl_help);

        wLyPhoto = rootView.findViewById(R.id.ly_photo);
        wLyYouhui = rootView.findViewById(R.id.ly_youhui);
        wLyTongzhi = rootView.findViewById(R.id.ly_tongzhi);
    }


    /**
     * Dispatches taps by view id; an id with no case does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rl_about:
                    AboutActivity.start(getActivity(), mIsUpdate, mVersionCode, downloadUrl,downloadContext);
                    break;

                case R.id.re_my_info:
                    // In login mode the account row closes this activity, clears the flag and
                    // opens the first login screen instead of account settings; the return skips
                    // the settings call.
                    if(DataUtil.getLoginMode(getActivity())) {
                        getActivity().finish();
                        AppManager.finishActivity(getActivity());
                        DataUtil.setLoginMode(getActivity(), false);
                        LoginActivityFirst.start(getActivity());
                        return;
                    }
                    AccountSafeActivity.start(getActivity());
                    break;

                case R.id.rl_setting:
                    AnyAppSettingActivity.start(getActivity());
                    break;

                case R.id.rl_smart_voice:
                    // In login mode a prompt is shown; otherwise only a no-device toast appears
                    // and no screen opens.
                    if(DataUtil.getLoginMode(getActivity())) {
                        CustomToast.showToast(getActivity(), getString(R.string.str_youke_toast));
                        return;
                    }

                    Toast.makeText(getActivity(),R.string.str_ipc_no_device,Toast.LENGTH_SHORT).show();

                    break;

                case R.id.rl_help:
                    String language;
                    // A locale list exists only from API 24; older releases read the single locale
                    // field. Only the language code decides which page opens: "zh" and "ja" get
                    // their own help page, and any other code, such as "fr", gets the English one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        language= getResources().getConfiguration().getLocales().get(0).getLanguage();
                    } else{
                        language=getResources().getConfiguration().locale.getLanguage();
                    }

                    if("zh".equals(language)){
                        PaypalWebviewActvity.start(getActivity(), "https://www.camera-vendor.example/app/faq/zh.html", getActivity().getString(R.string.str_feedback));
                    }else if("ja".equals(language)){
                        PaypalWebviewActvity.start(getActivity(), "https://www.camera-vendor.example/app/faq/ja.html", getActivity().getString(R.string.str_feedback));
                    }else {
                        PaypalWebviewActvity.start(getActivity(), "https://www.camera-vendor.example/app/faq/en.html", getActivity().getString(R.string.str_feedback));
                    }

                    break;

                case R.id.ly_photo:
                    RecordLocalActivity.start(getActivity(), null, null, 0);
                    break;

                case R.id.ly_youhui:
                    // Same login-mode guard as the voice and message rows: show the prompt and
                    // return before any screen opens.
                    if(DataUtil.getLoginMode(getActivity())) {
                        CustomToast.showToast(getActivity(), getString(R.string.str_youke_toast));
                        return;
                    }
                    ValueAddedServicesActivity.start(getActivity()); // value-added services (its InfoActivity entry is missing)
                    break;

                case R.id.ly_tongzhi:
                    if(DataUtil.getLoginMode(getActivity())) {
                        CustomToast.showToast(getActivity(), getString(R.string.str_youke_toast));
                        return;
                    }
                    MsgActivity.start(getActivity(),0,"0",false);
                    break;
            }
        }
    };


    /**
     * Delegates to MainActivity.logout with true; submit calls it once the server accepts the
     * logout request.
     */
    private void logout() {
        MainActivity.logout(getActivity(), true);
    }

    /**
     * Shows a progress dialog, then posts the logout request. A response code of 200 triggers a
     * local logout, any other code shows the server's message, and a network error shows the
     * failure string. Both callbacks dismiss the dialog.
     */
    private void submit() {
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));

        // The anonymous TypeToken subclass captures BaseVo as a reflective Type so that the HTTP
        // layer can parse the response body into it.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(getActivity());
        if(DataUtil.getLoginMode(getActivity())) {
            return;
        }

        HttpUtil.getInstance().post("https://api.camera-vendor.example/api/user/logout", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode()) {
                    logout();
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(getActivity(), R.string.str_logout_failure);
            }
        });

    }

    /**
     * Returns the installed package's versionCode, or 0 when the package lookup throws.
     */
    public static int getVersion(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Uses the saved user locale if there is one, else the first system locale (the legacy field
     * before API 24). Any language other than en, zh or ja is replaced by LOCALE_ENGLISH; for
     * example, a saved German locale ends as English. The result is written into the
     * configuration, applied through updateConfiguration, and then passed to
     * LocaleUtils.updateLocale.
     */
    public void setLanguage() {
        //设置语言
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(getActivity());
        if (_UserLocale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale=getResources().getConfiguration().getLocales().get(0);
            } else{
                _UserLocale=getResources().getConfiguration().locale;
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(_UserLocale);
            } else {
                configuration.locale = Locale.ENGLISH;
            }

        }
        if(!_UserLocale.getLanguage().equals("en") && !_UserLocale.getLanguage().equals("zh") && !_UserLocale.getLanguage().equals("ja")){
            _UserLocale=LocaleUtils.LOCALE_ENGLISH;
        }
        configuration.setLocale(_UserLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LocaleUtils.updateLocale(getActivity(), _UserLocale);
    }
}
