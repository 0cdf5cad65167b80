package com.talleto.p2p.listener;

/**
 * Delivers the wifi name and password as plain Strings in one call.
 */
public interface GetDeviceWifiInformationListener {
    //Get device wifi info callback
    public void getDeviceWifiInformationResult(int res, int netType, int wifiStrength, String wifiName, String password);

}
