/*
 * Returns the SSID of the current Wi-Fi connection with quotes removed. The last value found is
 * kept in a static field and returned when the system cannot report one. The active network's
 * extra info is consulted only when no SSID has been cached yet.
 */
package com.talleto.iot.camera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.syveren.common.util.string.StringUtil;

public class WifiAdaptiveUtil {

    /**
     * Static, so the last known SSID is shared by all callers and survives later calls that cannot
     * read the connection.
     */
    private static String fastSsid;

    /**
     * 获取当前连接的wifi名称（去掉引号）
     *
     * @param mContext
     * @return 当前wifi的SSID，取不到时返回上一次取到的值
     */
    public static String getWifiName(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
        // Android reports "<unknown ssid>" when the name is unavailable; skipping it keeps the
        // cached value instead of overwriting it.
        if (!StringUtil.isEmpty(wifiinfo.getSSID()) && !"<unknown ssid>".equals(wifiinfo.getSSID())) {
            // Android wraps SSIDs in double quotes, so "\"MyWifi\"" becomes "MyWifi".
            String Wifissid = wifiinfo.getSSID().replaceAll("\"", "");
            fastSsid = Wifissid;
        }
        if (StringUtil.isEmpty(fastSsid)) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = manager.getActiveNetworkInfo();
            if (active != null && !StringUtil.isEmpty(active.getExtraInfo())) {
                String ssid = active.getExtraInfo().replaceAll("\"", "");
                fastSsid = ssid;
            }
        }

        // Returns an empty string rather than null when neither source has ever given a name.
        return fastSsid == null ? "" : fastSsid;
    }

}
