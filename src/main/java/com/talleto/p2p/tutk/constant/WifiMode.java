/*
 * Network connection type codes: WiFi is 0, wired is 1 and 4G is 2.
 */
package com.talleto.p2p.tutk.constant;

public class WifiMode {
    // 0表示WiFi模式
    public static final int AVIOTC_NETWORKING_WIFI = 0;
    //表示有线模式
    public static final int AVIOTC_NETWORKING_WIRED = 1;
    //表示4G模式
    public static final int AVIOTC_NETWORKING_4G = 2;

}
