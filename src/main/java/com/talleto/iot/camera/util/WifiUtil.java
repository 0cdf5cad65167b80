/*
 * Returns the phone's Wi-Fi IPv4 address as dotted text for the one key it supports. Any other
 * key, or no address, gives an empty string.
 */
package com.talleto.iot.camera.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * 手机WiFi信息
 */
public class WifiUtil {

    private static final String SYSTEM_WIFI_IPADDRESS = "SYSTEM_WIFI_IPADDRESS";

    /**
     * @param key SYSTEM_WIFI_IPADDRESS：手机在WiFi中的IP地址
     * @return 取不到时返回空串
     */
    public static String getInfo(Context context, String key) {
        if (SYSTEM_WIFI_IPADDRESS.equals(key)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getIpAddress gives 0 when there is no Wi-Fi connection, and that case falls through
            // to the empty string.
            int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
            if (ip != 0) {
                return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >>> 24) & 0xff);
            }
        }
        return "";
    }
}
