/*
 * MainActivity is the app's tabbed home screen. On creation it may ask for notification, overlay
 * and app-detail permissions, registers with EventManager and EventBus, and shows one fragment per
 * bottom tab, each tagged with its tab index. Every onResume refreshes the device PID rule list,
 * stops any running P2P client, restores the selected tab icon from tabTrue, and works out the
 * push registration id again, posting it only when it differs from the saved one. EventBus events
 * show or hide the bottom bar and open a quick-action panel for a tapped device. The static start
 * and logout helpers bring this activity forward with extras that onNewIntent reads.
 */
package com.talleto.iot.camera.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.heytap.mcssdk.PushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.bean.Device;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraAllVideoActivity;
import com.talleto.iot.camera.device.camera.activity.CameraSettingActivity;
import com.talleto.iot.camera.device.cloudcamera.activity.NewCloudCameraSettingActivity;
import com.talleto.iot.camera.device.devicenetworkaccess.NewIPCDeviceNetworkActivity;
import com.talleto.iot.camera.device.sound.activity.RecordLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.login.activity.LoginActivityFirst;
import com.talleto.iot.camera.main.fragment.HomeFragment;
import com.talleto.iot.camera.main.fragment.LinkageFragment;
import com.talleto.iot.camera.main.fragment.MyFragment;
import com.talleto.iot.camera.main.fragment.SceneFragment;
import com.talleto.iot.camera.receiver.JuYiHmsMessageServices;
import com.talleto.iot.camera.receiver.XiaoMiPushMessageReceiver;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.PermissionsUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Passes a null intent, so the launched MainActivity gets no extras and onNewIntent changes
     * neither the tab nor the login state.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * The index is stored under EXTRA_DATA, which onNewIntent reads to switch tabs; for example
     * start(context, 4) selects the last tab, whose fragment is MyFragment.
     */
    public static void start(Context context, int data) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", data);
        start(context, intent);
    }

    /**
     * Only the extras of the given intent are copied onto a new explicit intent for this class;
     * its action and data are not carried over.
     */
    public static void start(Context context, Intent intent) {
        Intent myIntent = new Intent(context, MainActivity.class);
        if (intent != null) {
            myIntent.putExtras(intent);
        }
        context.startActivity(myIntent);
    }

    /**
     * The account is cleared first and then EXTRA_APP_QUIT is added. onNewIntent tests only
     * whether that key is present, so passing false still leads to the private logout and the
     * login screen.
     */
    public static void logout(Context context, boolean isAppQuit) {
        //清除登录信息
        AccountUtil.getInstance().logout(context);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP_QUIT", isAppQuit);
        start(context, intent);
    }

    /**
     * This is the Bundle key under which currentIndex survives recreation; onCreate reads it
     * before initView selects the tab.
     */
    private final String TAB_INDEX = "currentIndex";
    private int currentIndex;
    /**
     * The array position is the tab index used by setCurrentItem, switchFragment and
     * createFragment. Position 2 is the add button, for which createFragment returns no fragment.
     */
    private int[] tabs = new int[]{R.id.lly_home, R.id.lly_scene, R.id.lly_add, R.id.lly_linkage,R.id.rly_my};
    private Handler handler;
    private Runnable runnable;
    private AnimationDrawable tabHomeAnimaition;
    private AnimationDrawable tabMessageAnimaition;
    private AnimationDrawable tabServicesAnimaition;
    private AnimationDrawable tabMeAnimaition;
    private ImageView wImTabHome,wImTabMessage,wImTabServices,wImTabMe;
    /**
     * Holds the longest frame duration, in milliseconds, once it has been found. After it becomes
     * non-zero it is reused as the poll delay for every animation and is never recomputed.
     */
    private int maxDuration;
    /**
     * Records which tab icon onResume restores: 1 is home, 2 the scene tab (message icon), 3 the
     * linkage tab (services icon) and 4 the my tab (me icon).
     */
    private int tabTrue = 1;

    private EventManager.OnNotifyListener onNotifyListener;
    /**
     * The time of the last back press that showed the exit toast; onKeyDown compares it against a
     * 2000 ms window.
     */
    private long exitTime = 0;

    private RelativeLayout wRlDownload;
    private TextView wTvDownloadContext;
    private ImageView wImDownloadCancelBtn;
    /**
     * A static list shared with other classes; it is cleared and refilled on each successful
     * getDeviceRule response and otherwise keeps its last contents.
     */
    public static ArrayList<Device> devicesPidRule = new ArrayList<>();

    private RelativeLayout wRlDownloaProgress;
    private ProgressBar wDownloadProgress;
    private TextView wImDownliadFire;
    private TextView wTvProgress, wTvDownlaodVersion;
    private LinearLayout wLyDownlaodBtn;
    private int mDownliadFireMeasuredWidth;
    private int mDownloadProgressWidth;

    /**
     * Read only when the download panel is closed, to decide whether to tell the user the download
     * continues in the background.
     */
    private boolean isStartDownload;
    private String mStatusStr = "";
    private CloudSaveStatusBean mCloudSaveStatusData;
    private LinearLayout wLyBottomTab;
    private ImageView wLlyAdd;

    /**
     * The device most recently delivered by onDeviceQuickEvent; every quick-panel button reads it,
     * so that event must arrive before the panel is used.
     */
    private DeviceVo clickDeviceVo;
    private LinearLayout wLyIpcDeviceShare, wLyIpcSetting, wLyIpcAlarm, wLyIpcPhoto, wLyIpcCloud;
    private RelativeLayout wRlDeviceOtherSetting;
    private LinearLayout wLyGuide;
    private ImageView wImPlayGuide, wImCloudGuide, wImSnophtGuide;
    private ImageView wImShare;
    private TextView wTvShare;
    private int widthPixels;
    /**
     * mIsUpdate, mVersionCode, downloadUrl and dialogContext are passed to MyFragment as string
     * arguments when that fragment is first created.
     */
    private int mIsUpdate;
    private int mVersionCode;
    private String downloadUrl;
    private String dialogContext;
    private String versionName;
    private int mIsForcibly;
    /**
     * pushId is the registration id sent to the server and remark the label sent with it; both are
     * written by getPushId and by the token thread in getHuaWeiToken.
     */
    private String pushId, remark;
    /**
     * Set to true by getPushId and never reset. Once true, the synchronous upload in getPushId is
     * skipped and only the token thread uploads.
     */
    private boolean ishuawei;
    private Locale _UserLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: permission dialogs are queued first, currentIndex is restored before
        // initView selects that tab, and initData registers the event listeners before any view is
        // shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.addActivity(this);

        // The dialog appears only when notifications are currently disabled; accepting it opens
        // the system notification settings.
        if (!isNotificationEnabled(this)) {
            setNotification(this);
        }
        setOverPlayPermission(this);

        //获取小米权限
        if (Build.BRAND.equalsIgnoreCase("Xiaomi") && DataUtil.getInstance().getXiaomiOnce(this)) {
            // The once-flag stays set until the user accepts this dialog, so cancelling it brings
            // it back on the next onCreate.
            xiaomiSystemPermissionActivity();
        }

        // After recreation the FragmentManager restores the fragments under their index tags, so
        // switchFragment finds and shows the existing one instead of adding a duplicate.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(TAB_INDEX);
        }
        initData();
        initView();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so the first channel id is logged only
        // there, and only when at least one channel exists.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannels().size() > 0) {
            Log.d("AppchannelId---->", manager.getNotificationChannels().get(0).getId());
        }
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;

    }


    @Override
    protected void onResume() {
        super.onResume();
        // HomeFragment.isAp is a static flag; PID rules are fetched only when it is false.
        if (!HomeFragment.isAp) { //非Ap模式下可获取
            getDeviceRule();
        }
            //停止p2p客户端
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.stopP2PClient();
            }
            // Applies the static (non-animated) icon of the last tapped tab, because the animated
            // background set by the click handler has stopped by this point.
            switch (tabTrue) {
                case 1:
                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home11));
                    break;
                case 2:
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message11));
                    break;
                case 3:
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services11));
                    break;
                case 4:
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me11));
                    break;
            }
            // The push id is worked out again on every resume; the server is contacted only when
            // it differs from the value AccountUtil has stored.
            getPushId();

    }

    /**
     * Returns null when loc is null or when the Geocoder throws; otherwise it returns up to one
     * address for the coordinates.
     */
    private List<Address> getAddress(Location loc) {
        List<Address> result = null;
        try {
            if (loc != null) {
                Geocoder gc = new Geocoder(this, Locale.getDefault());
                result = gc.getFromLocation(loc.getLatitude(), loc
                        .getLongitude(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms finish the activity. For example, a press at t=10000
        // shows the toast and records 10000; a press at 11500 (1500 ms later) finishes; a press at
        // 12500 instead shows the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_sys_exit_notice),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can reselect the same tab after the activity is recreated.
        outState.putInt(TAB_INDEX, currentIndex);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {

        // Every view used later by the click handler and the EventBus subscribers is bound here,
        // so initView must run before any of those can fire.
        wLlyAdd = (ImageView) findViewById(R.id.lly_add);
        wLyBottomTab = (LinearLayout) findViewById(R.id.ly_bottom_tab);
        wRlDownload = findView(R.id.rl_download);
        wTvDownloadContext = findView(R.id.tv_download_context);
        wImDownloadCancelBtn = findView(R.id.im_download_cancel_btn);
        wImDownloadCancelBtn.setOnClickListener(onClickListener);
        wRlDownloaProgress = findView(R.id.rl_download_progress);
        wDownloadProgress = findView(R.id.download_progress);
        wImDownliadFire = findView(R.id.im_downliad_fire);
        wTvProgress = findView(R.id.tv_progress);
        wTvDownlaodVersion = findView(R.id.tv_downlaod_version);
        wLyDownlaodBtn = findView(R.id.ly_downlaod_btn);
        wLyDownlaodBtn.setOnClickListener(onClickListener);
        wImTabMe = findView(R.id.im_tab_me);
        wImTabServices = findView(R.id.im_tab_services);
        wImTabMessage = findView(R.id.im_tab_message);
        wImTabHome = findView(R.id.im_tab_home);
        wRlDeviceOtherSetting = findView(R.id.rl_device_other_setting);
        wRlDeviceOtherSetting.setOnClickListener(onClickListener);
        // The static home icon is applied whatever currentIndex was restored to; the tab icons are
        // only updated later, on a click or in onResume.
        wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home11));
        // All five tab views share onClickListener, which tells them apart by view id.
        for (int i = 0; i < tabs.length; i++) {
            findViewById(tabs[i]).setOnClickListener(onClickListener);
        }
        // Shows the fragment for currentIndex, which is 0 unless it was restored from
        // savedInstanceState.
        setCurrentItem(currentIndex);


        wLyGuide = findView(R.id.ly_guide);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) wLyGuide.getLayoutParams();
        // The guide height is the screen width divided by 1.8, and the play guide gets half of
        // that; a 1080 px wide screen gives 600 px and 300 px.
        lParams.height = (int) (AppUtil.getScreenWidth(this) / 1.8);
        wLyGuide.setLayoutParams(lParams);

        wImPlayGuide = findView(R.id.im_play_guide);
        RelativeLayout.LayoutParams playlParams = (RelativeLayout.LayoutParams) wImPlayGuide.getLayoutParams();
        playlParams.height = (int) ((AppUtil.getScreenWidth(this) / 1.8) / 2);
        wImPlayGuide.setLayoutParams(playlParams);
        wImCloudGuide = findView(R.id.im_cloud_guide);
        wImSnophtGuide = findView(R.id.im_snopht_guide);
        wImShare = findView(R.id.im_share);
        wTvShare = findView(R.id.tv_share);
        wLyIpcDeviceShare = findView(R.id.ly_ipc_device_share);
        wLyIpcSetting = findView(R.id.ly_ipc_setting);
        wLyIpcAlarm = findView(R.id.ly_ipc_alarm);
        wLyIpcPhoto = findView(R.id.ly_ipc_photo);
        wLyIpcCloud = findView(R.id.ly_ipc_cloud);
        wLyIpcDeviceShare.setOnClickListener(onClickListener);
        wLyIpcSetting.setOnClickListener(onClickListener);
        wLyIpcAlarm.setOnClickListener(onClickListener);
        wLyIpcPhoto.setOnClickListener(onClickListener);
        wLyIpcCloud.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Only the listeners are registered here. initData is called once, from onCreate, which
        // matches the single unregister in onDestroy.
        initOnNotifyListener();

    }

    @Override
    public void setLanguage() {
        // Chooses the saved user locale if there is one, otherwise the system's first locale. Any
        // language other than en, zh or ja is replaced by LocaleUtils.LOCALE_ENGLISH, and the
        // result is applied to this activity's resources.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(this);
        if (Build.VERSION.SDK_INT >= 17) {
            if (_UserLocale == null) {
                _UserLocale = Build.VERSION.SDK_INT >= 24 ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
            } else {
                configuration.setLocale(_UserLocale);

            }
        } else {
            if (_UserLocale != null) {

                configuration.locale = Locale.ENGLISH;

            } else {
                _UserLocale = Build.VERSION.SDK_INT >= 24 ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
            }

        }
        // Example: a system locale of fr-FR becomes LocaleUtils.LOCALE_ENGLISH, while ja-JP is
        // kept as it is.
        if (!_UserLocale.getLanguage().equals("en") && !_UserLocale.getLanguage().equals("zh")&&!_UserLocale.getLanguage().equals("ja")) {
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        }
        configuration.setLocale(_UserLocale);
        // updateConfiguration changes the current resources object in place; the chosen locale is
        // then also passed to LocaleUtils.updateLocale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LocaleUtils.updateLocale(MainActivity.this, _UserLocale);
    }


    //注册通知
    private void initOnNotifyListener() {
        // Only the "appExit" event is handled. It logs out only when a user is logged in, and it
        // goes through the static logout, which relaunches this activity with the quit extra.
        onNotifyListener = new EventManager.OnNotifyListener() {
            @Override
            public void onNotify(Object sender, String event) {
                switch (event) {
                    case "appExit":
                        //退出登录
                        if (AccountUtil.getInstance().isLogin(MainActivity.this)) {
                            logout(MainActivity.this, true);
                        }
                        break;
                }
            }
        };
        EventManager.getInstance().registerListener(onNotifyListener);
        // EventBus throws if the same subscriber is registered twice, so this must run only once
        // per instance; onDestroy unregisters both listeners.
        EventBus.getDefault().register(this);
    }

    //帧动画
    public void MyFrameAnimation(final AnimationDrawable animaition) {
        // A new Handler is created on each call. The runnable checks, once per poll delay, whether
        // the animation has reached its last frame, and stops it there, so each tab animation
        // plays through once even if its drawable loops.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // 判断动画是否执行到最后一帧了
                if (animaition.getCurrent() == animaition.getFrame(animaition.getNumberOfFrames() - 1)) {
                    //停止动画
                    animaition.stop();
                    // Removes any pending post of this runnable once the last frame is showing.
                    handler.removeCallbacks(runnable);
                } else {
                    // Not at the last frame yet, so the check is posted again after the same
                    // delay.
                    initHandler(animaition);
                }
            }
        };
        initHandler(animaition);
    }

    private void initHandler(AnimationDrawable animaition) {
        // Until maxDuration is non-zero, getMaxDuration works out the delay; after that the stored
        // field is used directly.
        handler.postDelayed(runnable, maxDuration == 0 ? getMaxDuration(animaition) : maxDuration);
    }

    /**
     * Scans every frame and raises the maxDuration field to the longest duration, but returns at
     * most 1000. For frames of 40, 60 and 1200 ms, the field becomes 1200 and this call returns
     * 1000; later calls to initHandler post with 1200.
     */
    private int getMaxDuration(AnimationDrawable animaition) {
        for (int i = 0; i < animaition.getNumberOfFrames(); i++) {
            if (maxDuration < animaition.getDuration(i)) {
                maxDuration = animaition.getDuration(i);
            }
        }
        return Math.min(maxDuration, 1000);
    }

    /**
     * A null drawable, meaning a tab that has never been animated, is skipped. Otherwise the
     * animation is started, moved to frame 0 and stopped, so the tab shows its first frame.
     */
    private void restTab(AnimationDrawable animaition) {
        if (animaition != null) {
            //需要先调用start，才能重置
            animaition.start();
            animaition.selectDrawable(0);
            animaition.stop();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The quit extra takes priority: when it is present the tab extra is ignored and the
        // activity finishes.
        if (intent.hasExtra("EXTRA_APP_QUIT")) {
            logout();
            return;
        }

        if (intent.hasExtra("EXTRA_DATA")) {
            // A missing or non-int value gives 0, which is the home tab.
            int tabIndex = intent.getIntExtra("EXTRA_DATA", 0);
            setCurrentItem(tabIndex);
        }
    }

    private void setCurrentItem(int index) {
        // Marks only the view at position index as selected. Index 2 selects the add image, even
        // though it has no fragment.
        for (int i = 0; i < tabs.length; i++) {
            View view = findView(tabs[i]);
            view.setSelected(index == i);
        }
        switchFragment(index);
    }

    private void switchFragment(int index) {
        // Fragments are found by the index as a string tag and reused. All tagged fragments are
        // hidden, then the target is shown, or added to R.id.viewPager if it is new, in one
        // transaction.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String tag = String.valueOf(index);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(index);
        }
        if (fragment.isAdded()) {
            hideFragment(fragmentManager, transaction);
            // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from
            // onNewIntent, without an IllegalStateException; if the state is lost, this change is
            // not restored after recreation.
            transaction.show(fragment)
                    .commitAllowingStateLoss();
        } else {
            hideFragment(fragmentManager, transaction);
            transaction.add(R.id.viewPager, fragment, tag)
                    .commitAllowingStateLoss();
        }
        // Updated even if the commit is deferred, so onSaveInstanceState stores the requested tab.
        currentIndex = index;
    }

    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        // Only indexes 0, 1, 3 and 4 have fragments; any other index returns null.
        switch (index) {
            case 0:
                fragment = HomeFragment.newInstance();
                break;
            case 1:
                fragment = SceneFragment.newInstance();
                break;
            case 3:
                fragment = LinkageFragment.newInstance();
                break;
            case 4:
                fragment = MyFragment.newInstance();
                // The update values are copied as strings when the fragment is created. Because
                // the fragment is reused afterwards, later changes to these fields do not reach
                // it.
                Bundle bundle = new Bundle();
                bundle.putString("IS_UPDATE", String.valueOf(mIsUpdate));
                bundle.putString("VERSION_CODE", String.valueOf(mVersionCode));
                bundle.putString("DOWNLOAD_URL", downloadUrl);
                bundle.putString("DOWNLOAD_CONTEXT", dialogContext);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }


    private void hideFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
        // Checks the tags "0" to "4", which covers every index that switchFragment can tag.
        for (int i = 0; i < 5; i++) {
            String tag = String.valueOf(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Shows the logout toast, opens the login screen and finishes. The account itself was already
     * cleared by the static logout that sent the quit extra.
     */
    private void logout() {
        CustomToast.showToast(MainActivity.this, getString(R.string.str_logout_log));
        LoginActivityFirst.start(this);
        finish();
    }

    private void toDeviceAddActivity() {
        //跳转添加设备的步骤
        NewIPCDeviceNetworkActivity.start(this);
    }

    /**
     * Tab clicks switch the fragment, start that tab's frame animation, reset the other
     * animations, set static icons on the other tabs and record tabTrue. The remaining ids handle
     * the download panel and the device quick panel.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The scene tab is fragment index 1, uses the message icon and sets tabTrue to 2.
                case com.talleto.iot.camera.R.id.lly_scene:
                    setCurrentItem(1);
                    wImTabMessage.setBackgroundResource(R.drawable.tab_message);
                    // getBackground is cast to AnimationDrawable, so R.drawable.tab_message must
                    // be an animation-list; the same holds for the other three tab drawables.
                    tabMessageAnimaition = (AnimationDrawable) wImTabMessage.getBackground();
                    tabMessageAnimaition.start();
                    MyFrameAnimation(tabMessageAnimaition);

                    restTab(tabHomeAnimaition);
                    restTab(tabServicesAnimaition);
                    restTab(tabMeAnimaition);

                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));

                    tabTrue = 2;

                    break;
                // The home tab is fragment index 0 and sets tabTrue to 1.
                case com.talleto.iot.camera.R.id.lly_home:
                    setCurrentItem(0);
                    wImTabHome.setBackgroundResource(R.drawable.tab_home);
                    tabHomeAnimaition = (AnimationDrawable) wImTabHome.getBackground();
                    tabHomeAnimaition.start();
                    MyFrameAnimation(tabHomeAnimaition);

                    //重置其他页面
                    restTab(tabMessageAnimaition);
                    restTab(tabServicesAnimaition);
                    restTab(tabMeAnimaition);


                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));

                    tabTrue = 1;
                    break;
                // The linkage tab is fragment index 3, uses the services icon and sets tabTrue to
                // 3.
                case com.talleto.iot.camera.R.id.lly_linkage:
                    setCurrentItem(3);
                    wImTabServices.setBackgroundResource(R.drawable.tab_services);
                    tabServicesAnimaition = (AnimationDrawable) wImTabServices.getBackground();
                    tabServicesAnimaition.start();
                    MyFrameAnimation(tabServicesAnimaition);

                    restTab(tabHomeAnimaition);
                    restTab(tabMessageAnimaition);
                    restTab(tabMeAnimaition);


                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabMe.setBackground(getResources().getDrawable(R.drawable.tab_me1));
                    tabTrue = 3;

                    break;
                // The my tab is fragment index 4, uses the me icon and sets tabTrue to 4.
                case com.talleto.iot.camera.R.id.rly_my:
                    setCurrentItem(4);
                    wImTabMe.setBackgroundResource(R.drawable.tab_me);
                    tabMeAnimaition = (AnimationDrawable) wImTabMe.getBackground();
                    tabMeAnimaition.start();
                    MyFrameAnimation(tabMeAnimaition);

                    restTab(tabHomeAnimaition);
                    restTab(tabMessageAnimaition);
                    restTab(tabServicesAnimaition);

                    wImTabHome.setBackground(getResources().getDrawable(R.drawable.tab_home1));
                    wImTabMessage.setBackground(getResources().getDrawable(R.drawable.tab_message1));
                    wImTabServices.setBackground(getResources().getDrawable(R.drawable.tab_services1));


                    tabTrue = 4;
                    break;
                case com.talleto.iot.camera.R.id.lly_add:
                    // The add button opens device network setup and does not change the selected
                    // tab or fragment.
                    toDeviceAddActivity();
                    break;
                case R.id.im_download_cancel_btn:
                    // Hides the download panel; the toast appears only if a download was marked as
                    // started.
                    wRlDownload.setVisibility(View.GONE);
                    if (isStartDownload){
                        CustomToast.showToast(MainActivity.this, getString(R.string.backstage_download));
                    }

                    break;
                case R.id.rl_device_other_setting:
                    // Tapping the panel background closes the device quick panel.
                    wRlDeviceOtherSetting.setVisibility(View.GONE);
                    break;
                case R.id.ly_ipc_device_share:
                    // Sharing opens only for the "admin" role; onDeviceQuickEvent already hides
                    // this row for other roles.
                    if ("admin".equals(clickDeviceVo.getRole())) {
                        DeviceShareActivity.start(MainActivity.this, clickDeviceVo.getDeviceNo());
                    }
                    break;
                case R.id.ly_ipc_setting:
                    // Devices in AP mode get a toast instead of the settings screen.
                    if (clickDeviceVo.isAp()) { //ap模式下不能操作
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_device_ap_tips));
                        break;
                    }
                    DeviceDetailVo detailVo = new DeviceDetailVo();
                    detailVo.setDeviceName(clickDeviceVo.getDeviceName());
                    detailVo.setDeviceNo(clickDeviceVo.getDeviceNo());
                    detailVo.setType(clickDeviceVo.getType());


                    // Type 4 opens CameraSettingActivity; every other type, including 3, opens
                    // NewCloudCameraSettingActivity. Both use request code 10.
                    if (4 == clickDeviceVo.getType()) {
                        CameraSettingActivity.startActivityForResult(MainActivity.this, detailVo, 10);

                    } else if (3 == clickDeviceVo.getType()) {
                        NewCloudCameraSettingActivity.start(MainActivity.this, detailVo, false, 10);
                    } else { //其他类型同样进入新设置页
                        NewCloudCameraSettingActivity.start(MainActivity.this, detailVo, false, 10);
                    }

                    break;
                case R.id.ly_ipc_alarm:
                    // The same AP-mode check as for settings; otherwise the alarm list opens for a
                    // copy of the device's name, number and type.
                    if (clickDeviceVo.isAp()) { //ap模式下不能操作
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_device_ap_tips));
                        break;
                    }
                    DeviceDetailVo detailVo1 = new DeviceDetailVo();
                    detailVo1.setDeviceName(clickDeviceVo.getDeviceName());
                    detailVo1.setDeviceNo(clickDeviceVo.getDeviceNo());
                    detailVo1.setType(clickDeviceVo.getType());

                    //告警消息
                    MotionDetectionAllImageActivity.start(MainActivity.this, detailVo1, "4" );
                    break;
                case R.id.ly_ipc_photo:

                    // The local record screen opens without an AP-mode check, using the device
                    // uid.
                    RecordLocalActivity.start(MainActivity.this, clickDeviceVo.getUid(), "3", 0);
                    break;
                case R.id.ly_ipc_cloud:
                    if (clickDeviceVo.isAp()) { //ap模式下不能操作
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_device_ap_tips));
                        break;
                    }
                    DeviceDetailVo devicevo = new DeviceDetailVo();
                    devicevo.setDeviceName(clickDeviceVo.getDeviceName());
                    devicevo.setDeviceNo(clickDeviceVo.getDeviceNo());
                    devicevo.setType(clickDeviceVo.getType());
                    // Type 4 only shows a toast. For other types, cloud storage value 1 checks the
                    // subscription status, 0 opens the purchase screen, and any other value does
                    // nothing.
                    if (4 == clickDeviceVo.getType()) {
                        CustomToast.showToast(MainActivity.this, getString(R.string.str_ipc_cloud_toast));
                        break;
                    } else {
                        if (1 == clickDeviceVo.getCloudStorage()) { //开通了
                            requestCloudSaveStatus(devicevo);
                        } else if (clickDeviceVo.getCloudStorage() == 0) {
                            ValueAddedServicesBuyActivity.start(MainActivity.this, devicevo, "0", 10);
                        }
                    }
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in initOnNotifyListener, so neither bus keeps a reference
        // to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().unRegisterListener(onNotifyListener);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission results are handed to PermissionsUtils, which holds the request state.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // A negative scale throws IllegalArgumentException. A zero divisor makes BigDecimal.divide
        // throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Building from Double.toString uses the decimal text, such as "0.1", rather than the
        // exact binary expansion of the double.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Example: div(2, 3, 2) gives 0.67 and div(10, 3, 2) gives 3.33; ROUND_HALF_UP rounds a
        // trailing 5 away from zero.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns the installed package's versionCode, or 0 if the lookup throws.
     */
    public static int getVersion(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // Opens the API 26+ screen where the user allows this package to install unknown apps.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }


    private void getHuaWeiToken() {
        // The token is fetched on a background thread. The app id comes from the AGConnect config;
        // if the token is empty, the static token held by JuYiHmsMessageServices is used instead,
        // and the id is uploaded only when it differs from the saved one.
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.fromContext(MainActivity.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(MainActivity.this).getToken(appId, "HCM");
                    pushId = token;
                    if (TextUtils.isEmpty(token)) {
                        pushId = JuYiHmsMessageServices.mHuaWeiToken;
                    }
                    if (pushId != null) {
                        Log.i("华为RegisterID------》:", pushId);
                        remark = Build.BRAND.toLowerCase();
                        // ishuawei is checked here because getPushId skips its own upload on this
                        // path, leaving this thread as the only place that uploads.
                        if (pushId != null && !pushId.equals(AccountUtil.getInstance().getPushID(MainActivity.this)) && ishuawei) {
                            updatePushId();
                        }
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
        //开启华为推送
        HmsMessaging.getInstance(this).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "turnOnPush Complete");
                } else {
                    Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                }
            }
        });
    }

    private void sendRegTokenToServer(String token) {
        // Only logs the token; it makes no network call.
        Log.i(TAG, "sending token to server. token:" + token);
    }


    //推送id
    private void updatePushId() {
        // Posts pushId and remark, but only when DataUtil.getLoginMode returns false. A code of
        // 200 saves pushId through AccountUtil, so later resumes skip the upload until the id
        // changes; any other code shows the server message.
        Type type = new TypeToken<BaseVo<String>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("pushId", pushId);
        requestDataBase.put("remark", remark);
        Log.d("pushurl-----》", "https://cloud.example/api/user/update/push");
        if (!DataUtil.getLoginMode(this)) {
            HttpUtil.getInstance().post("https://cloud.example/api/user/update/push", requestDataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object response) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo<String> vo = (BaseVo<String>) response;
                    if (200 == vo.getCode()) {
                        AccountUtil.getInstance().savePushID(MainActivity.this, pushId);
                    } else {
                        ToastUtil.showToast(MainActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    // On a network error the id is not saved, so the next onResume tries to upload
                    // again.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MainActivity.this, getString(R.string.str_update_pushid_error));

                }
            });
        }
    }


    //获取推送id
    private void getPushId() {
        // remark starts as the lowercased brand. Only the fallback branches below replace it with
        // "android".
        remark = Build.BRAND.toLowerCase();
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            pushId = XiaoMiPushMessageReceiver.mXiaoMiRegId;
        } else if (PushManager.isSupportPush(this)) { //oppo手机
            // Both ids are joined with a comma, such as "abc,xyz". If MyApplication.oppoRegisterId
            // is null, string concatenation produces "abc,null".
            pushId = JPushInterface.getRegistrationID(this) + "," + MyApplication.oppoRegisterId;
            Log.d("oppo和极光RegisterID-----》", pushId);
        } else if (Build.BRAND.equalsIgnoreCase("HONOR") || (Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("Huawei"))) { //华为手机
            // This branch does not set pushId here; the thread started by getHuaWeiToken sets it
            // later, so until then the value checked below is whatever pushId already held.
            ishuawei = true;
            getHuaWeiToken();
        } else { //其他手机
            pushId = JPushInterface.getRegistrationID(this);
            remark = "android";
            Log.d("其他手机厂商RegisterID-----》", pushId);
        }
        if (TextUtils.isEmpty(pushId)) {
            remark = "android";
            pushId = JPushInterface.getRegistrationID(this);
        }

        // The upload is skipped once ishuawei is true, because the token thread in getHuaWeiToken
        // does it instead.
        if (pushId != null && !pushId.equals(AccountUtil.getInstance().getPushID(this)) && !ishuawei) {
            updatePushId();
        }
    }

    /**
     * 通知权限设置提示
     *
     * @param activity
     */

    private void setNotification(Activity activity) {
        // The positive button opens the notification settings; the negative button only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.str_remind))
                .setMessage(R.string.str_alarm_context)
                .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到通知设置界面
                        gotoSetNotification(activity);
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), null)
                .show();
    }

    /**
     * 安卓8.0之后开启悬浮窗
     *
     * @param activity
     */
    private void setOverPlayPermission(Activity activity) {
        // The overlay prompt is shown only on API 26+ and only when the app cannot draw overlays
        // yet; accepting starts the overlay settings with request code 1.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!Settings.canDrawOverlays(activity)) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.str_remind))
                        .setMessage(R.string.str_dialog_floating_window)
                        .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.getPackageName()));
                                startActivityForResult(intent, 1);
                            }
                        })
                        .setNegativeButton(getString(R.string.str_cancel), null)
                        .show();
            }
        }
    }


    private void xiaomiSystemPermissionActivity() {
        // The once-flag is cleared only when the user accepts; accepting opens this app's details
        // page in system settings, started as a new task.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_remind))
                .setMessage(R.string.str_xiaomi)
                .setPositiveButton(getString(R.string.str_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataUtil.getInstance().saveXiaomiOnce(MainActivity.this,false);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        MainActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), null)
                .show();
    }

    /**
     * 判断通知权限是否打开
     *
     * @param context
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // From KitKat on, NotificationManagerCompat answers directly. The other branch reads the
        // hidden OP_POST_NOTIFICATION constant by reflection and calls checkOpNoThrow; any
        // reflection failure returns false, which makes onCreate show the prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return (Integer) checkOpMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 跳转到通知权限设置界面
     */
    private static void gotoSetNotification(Context context) {
        // API 26+ uses the standard package extra, API 21 to 25 uses the "app_package" and
        // "app_uid" extras, and older versions open the app details page. FLAG_ACTIVITY_NEW_TASK
        // is needed because context may not be an Activity.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String tab) {
        // EventBus delivers every String posted on the default bus here, so any string other than
        // "bottom_tab_visible" hides both the add button and the bottom bar.
        if ("bottom_tab_visible".equals(tab)) {
            wLlyAdd.setVisibility(View.VISIBLE);
            wLyBottomTab.setVisibility(View.VISIBLE);
        } else {
            wLlyAdd.setVisibility(View.GONE);
            wLyBottomTab.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceQuickEvent(DeviceVo vo) {
        // Stores the device for the quick-panel buttons and shows the panel. Non-admin roles see a
        // delete label and icon, and the share row is hidden.
        clickDeviceVo = vo;
        wRlDeviceOtherSetting.setVisibility(View.VISIBLE);
        if (!"admin".equals(clickDeviceVo.getRole())) {
            wTvShare.setText(com.talleto.iot.camera.R.string.str_del);
            wImShare.setImageResource(R.mipmap.im_device_del);
            wLyIpcDeviceShare.setVisibility(View.GONE);

        } else {
            wTvShare.setText(R.string.str_share);
            wImShare.setImageResource(R.mipmap.im_fenxiang);
            wLyIpcDeviceShare.setVisibility(View.VISIBLE);

        }

    }


    //获取设备pid规则
    public void getDeviceRule() {
        Type type = new TypeToken<BaseVo<ArrayList<Device>>>() {
        }.getType();
        // The company id is fixed at 1 in the query.
        String url = String.format("http://devices.example/factory/device/pid/list?companyID=%s", 1);
        HttpUtil.getInstance().get(url, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object response) {
                // A null response is ignored, and a non-200 code leaves the existing list as it
                // is.
                if (response == null) {
                    return;
                }
                BaseVo<ArrayList<Device>> vo = (BaseVo<ArrayList<Device>>) response;
                if (vo.getCode() == 200) {
                    Log.d("设备pid规则", "获取成功");
                    // The static list is replaced, not merged, and the new contents are also
                    // written to local storage through DataUtil.
                    devicesPidRule.clear();
                    devicesPidRule.addAll(vo.getResult());
                    //保存到本地
                    DataUtil.setPhoneDevicesPidRules(MainActivity.this, MainActivity.devicesPidRule);
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // On failure the previous list, in memory and in local storage, is kept.
                Log.d("设备pid规则", "获取失败");
            }
        });
    }

        //获取云存状态
    public void requestCloudSaveStatus(final DeviceDetailVo vo) {
        // A progress dialog is shown before the request and dismissed in both callbacks.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceNo", vo.getDeviceNo());
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        DialogMaker.showProgressDialog(this, getString(R.string.str_lodding));
        HttpUtil.getInstance().post("https://cloud.example/api/device/storage/status", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> vo1 = (BaseVo<CloudSaveStatusBean>) response;
                // The all-video screen opens only for code 200 with a non-null result whose
                // endTime, in epoch milliseconds, is later than now. An endTime even 1 ms in the
                // past closes the dialog and shows nothing else.
                if (200 == vo1.getCode() && vo1.getResult() != null && vo1.getResult().getEndTime() > Calendar.getInstance().getTime().getTime()) {
                    mCloudSaveStatusData = vo1.getResult();
                    CloudCameraAllVideoActivity.start(MainActivity.this, vo, mCloudSaveStatusData, "0");
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // Any network error shows the connection-failed toast; the cloud screen is not
                // opened.
                ToastUtil.showToast(MainActivity.this, MainActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

}
