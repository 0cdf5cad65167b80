/*
 * Singleton that keeps session state in shared preferences through PreferencesUtil. Account info
 * is stored as Gson JSON; the history account, login type, push id and unread messages are plain
 * strings, and the login flag is a boolean. login only sets the flag, so account info must be
 * saved separately. logout clears the flag, account info, token and unread messages but keeps the
 * history account, login type and push id.
 */
package com.syveren.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syveren.common.model.AccountInfo;

/**
 * @ClassName: AccountUtil
 * @Description: 登录账号信息，保存在 SharedPreferences 中<br>
 */
public class AccountUtil {

    private static final String KEY_ACCOUNT_INFO = "accountInfo";
    private static final String KEY_HISTORY_ACCOUNT = "historyAccount";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_PUSH_ID = "pushId";
    private static final String KEY_UNREAD_MSG = "unreadMsg";
    /**
     * Only removed by logout; no method of this class writes it.
     */
    private static final String KEY_TOKEN = "token";

    private static final AccountUtil instance = new AccountUtil();
    private final Gson gson = new Gson();

    private AccountUtil() {
    }

    public static AccountUtil getInstance() {
        return instance;
    }

    public void saveAccountInfo(Context context, AccountInfo info) {
        // A null info stores an empty string, which getAccountInfo treats as no account.
        PreferencesUtil.putString(context, KEY_ACCOUNT_INFO, info == null ? "" : gson.toJson(info));
    }

    /**
     * 未登录时返回空对象，从不返回null
     */
    public AccountInfo getAccountInfo(Context context) {
        String json = PreferencesUtil.getString(context, KEY_ACCOUNT_INFO, "");
        AccountInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Malformed stored JSON is logged and treated like no account, giving an empty
                // AccountInfo.
                info = gson.fromJson(json, AccountInfo.class);
            } catch (RuntimeException e) {
                LogUtil.e("AccountUtil", "bad account info: " + e.getMessage());
            }
        }
        return info == null ? new AccountInfo() : info;
    }

    public void saveHistoryAccount(Context context, String account) {
        PreferencesUtil.putString(context, KEY_HISTORY_ACCOUNT, account);
    }

    public String getHistoryAccount(Context context) {
        return StrUtil.nullToStr(PreferencesUtil.getString(context, KEY_HISTORY_ACCOUNT, ""));
    }

    public void saveLoginType(Context context, String loginType) {
        PreferencesUtil.putString(context, KEY_LOGIN_TYPE, loginType);
    }

    public String getLoginType(Context context) {
        return StrUtil.nullToStr(PreferencesUtil.getString(context, KEY_LOGIN_TYPE, ""));
    }

    /**
     * 标记登陆
     */
    public void login(Context context) {
        PreferencesUtil.putBoolean(context, KEY_IS_LOGIN, true);
    }

    /**
     * 清除登录信息
     */
    public void logout(Context context) {
        PreferencesUtil.putBoolean(context, KEY_IS_LOGIN, false);
        PreferencesUtil.remove(context, KEY_ACCOUNT_INFO);
        PreferencesUtil.remove(context, KEY_TOKEN);
        PreferencesUtil.remove(context, KEY_UNREAD_MSG);
    }

    public boolean isLogin(Context context) {
        return PreferencesUtil.getBoolean(context, KEY_IS_LOGIN, false);
    }

    public void savePushID(Context context, String pushId) {
        PreferencesUtil.putString(context, KEY_PUSH_ID, pushId);
    }

    public String getPushID(Context context) {
        return StrUtil.nullToStr(PreferencesUtil.getString(context, KEY_PUSH_ID, ""));
    }

    public void saveUnreadMsg(Context context, String json) {
        PreferencesUtil.putString(context, KEY_UNREAD_MSG, json);
    }

    public String getUnreadMsg(Context context) {
        // Returns the empty string when nothing was saved.
        return PreferencesUtil.getString(context, KEY_UNREAD_MSG, "");
    }
}
