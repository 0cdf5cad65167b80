/*
 * Reads and writes app settings in one private SharedPreferences file through the application
 * context. It also holds two helpers that do not use that file: getPosition, which returns the
 * phone's last known location, and saveUserData, which hands account data to AccountUtil. Some
 * methods are static and others belong to the eager singleton from getInstance, which has no state
 * of its own. Every write uses apply, so later reads see the new value at once while the disk
 * write happens in the background.
 */
package com.talleto.iot.camera.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.talleto.iot.camera.bean.Device;
import com.talleto.iot.camera.login.model.PositionVo;
import com.talleto.iot.camera.login.model.UserVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地数据（SharedPreferences）：登录模式、首页列表模式、设备密码缓存、用户信息等
 */
public class DataUtil {

    private static final String PREFS_NAME = "camera_data";
    private static final String KEY_LOGIN_MODE = "loginMode";
    private static final String KEY_HOME_LIST_MODE = "homeListMode";
    private static final String KEY_PRIVACY_AGREEMENT = "privacyAgreement";
    private static final String KEY_ONCE_GUIDE = "onceGuide";
    /**
     * Keys that end in an underscore are prefixes: the SSID or cache key is appended to form the
     * stored key.
     */
    private static final String KEY_WIFI_PASSWORD = "wifiPassword_";
    private static final String KEY_PID_RULES = "phoneDevicesPidRules";
    private static final String KEY_DEVICE_CACHE = "deviceCache_";
    private static final String KEY_VIDEO_SOUND = "videoSound";
    private static final String KEY_OLD_DAY_TIME = "oldDayTime";
    private static final String KEY_XIAOMI_ONCE = "xiaomiOnce";
    /**
     * 远程回放使用的AV通道
     */
    private static final int PLAY_BACK_CHANNEL_ID = 22;

    /**
     * Created when the class loads; it holds no fields and serves only to reach the instance
     * methods.
     */
    private static final DataUtil instance = new DataUtil();

    private DataUtil() {
    }

    public static DataUtil getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so no activity is held, and every caller gets the same
        // named file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true：游客（免登录）模式，不请求服务器
     */
    public static boolean getLoginMode(Context context) {
        // Defaults to false, so a fresh install is not treated as guest mode.
        return prefs(context).getBoolean(KEY_LOGIN_MODE, false);
    }

    public static void setLoginMode(Context context, boolean loginMode) {
        prefs(context).edit().putBoolean(KEY_LOGIN_MODE, loginMode).apply();
    }

    public static int getHomeListMode(Context context) {
        // Returns 0 when no mode has been saved.
        return prefs(context).getInt(KEY_HOME_LIST_MODE, 0);
    }

    public static void setHomeListMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_HOME_LIST_MODE, mode).apply();
    }

    public static boolean isAgreePrivacyAgreement(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }

    public static void agreePrivacyAgreement(Context context, boolean agree) {
        prefs(context).edit().putBoolean(KEY_PRIVACY_AGREEMENT, agree).apply();
    }

    public static void saveOnceGudie(Context context, boolean once) {
        prefs(context).edit().putBoolean(KEY_ONCE_GUIDE, once).apply();
    }

    public static void saveWifiPassword(Context context, String ssid, String password) {
        // The SSID is appended to the key, so ssid "Home" is stored under "wifiPassword_Home"; a
        // null ssid becomes the literal suffix "null".
        prefs(context).edit().putString(KEY_WIFI_PASSWORD + ssid, password).apply();
    }

    /**
     * 保存设备PID规则（各型号默认密码）
     */
    public static void setPhoneDevicesPidRules(Context context, ArrayList<Device> devices) {
        // The whole list is written as one JSON string that replaces any earlier rules; a null
        // list is stored as the text null.
        prefs(context).edit().putString(KEY_PID_RULES, new Gson().toJson(devices)).apply();
    }

    public void addDeviceCache(Context context, String key, String value) {
        // Each key gets its own entry, so key "42" is stored at "deviceCache_42", and saving the
        // same key again overwrites it.
        prefs(context).edit().putString(KEY_DEVICE_CACHE + key, value).apply();
    }

    /**
     * @return 未缓存时返回空串
     */
    public String getDeviceCache(Context context, String key) {
        return prefs(context).getString(KEY_DEVICE_CACHE + key, "");
    }

    /**
     * @return 非空表示视频声音已打开
     */
    public String getVideoSound(Context context) {
        return prefs(context).getString(KEY_VIDEO_SOUND, "");
    }

    public void openVideoSound(Context context, String value) {
        prefs(context).edit().putString(KEY_VIDEO_SOUND, value).apply();
    }

    public void removeVideoSound(Context context) {
        // Deletes the key instead of writing a value, so getVideoSound falls back to the empty
        // string.
        prefs(context).edit().remove(KEY_VIDEO_SOUND).apply();
    }

    public long getOldDayTime(Context context) {
        // 0 means no time has been saved yet.
        return prefs(context).getLong(KEY_OLD_DAY_TIME, 0L);
    }

    public void saveOldDayTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_OLD_DAY_TIME, time).apply();
    }

    /**
     * @return 是否第一次（小米手机提示）
     */
    public boolean getXiaomiOnce(Context context) {
        // Defaults to true and stays true until saveXiaomiOnce stores false.
        return prefs(context).getBoolean(KEY_XIAOMI_ONCE, true);
    }

    public void saveXiaomiOnce(Context context, boolean once) {
        prefs(context).edit().putBoolean(KEY_XIAOMI_ONCE, once).apply();
    }

    public int getPlayBackId() {
        return PLAY_BACK_CHANNEL_ID;
    }

    /**
     * 手机最近一次的位置（需定位权限），取不到时返回null
     */
    public PositionVo getPosition(Context context) {
        // Either fine or coarse permission is enough; when both are denied, the method returns
        // null at once.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location location = null;
        try {
            // Checks only enabled providers and keeps the newest fix by time; for example, a GPS
            // fix at time 1000 loses to a network fix at time 2000.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Thrown if the permission is withdrawn between the check and the lookup; this is
            // treated as having no location.
            return null;
        }
        if (location == null) {
            return null;
        }
        // Fixed placeholder text that is kept when no geocoder exists, no address or locality
        // comes back, or geocoding throws.
        String city = "未知";
        if (Geocoder.isPresent()) {
            try {
                // getFromLocation is synchronous and may wait on the network, so this method
                // blocks its caller meanwhile; only one address is requested.
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    city = addresses.get(0).getLocality();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new PositionVo(city, location.getLatitude(), location.getLongitude());
    }

    /**
     * 保存登录用户信息
     */
    public void saveUserData(Context context, UserVo user) {
        // A null user is ignored and AccountUtil is not called.
        if (user == null) {
            return;
        }
        AccountInfo info = new AccountInfo();
        info.setUserId(user.getUserId());
        // loginName fills both the user name and the login name.
        info.setUserName(user.getLoginName());
        info.setLoginName(user.getLoginName());
        info.setPhone(user.getPhone());
        info.setCountryCode(user.getCountryCode());
        info.setNickName(user.getNickName());
        info.setPortrait(user.getPortrait());
        info.setQrcode(user.getQrcode());
        info.setLoginType(user.getLoginType());
        info.setNoticeMode(user.getNoticeMode());
        info.setNotice(user.getNotice());
        // Storing the assembled AccountInfo is left entirely to AccountUtil.
        AccountUtil.getInstance().saveAccountInfo(context, info);
    }
}
