/*
 * Push service that stores the latest token delivered to onNewToken in a static field, which stays
 * empty until the first delivery.
 */
package com.talleto.iot.camera.receiver;

import com.huawei.hms.push.HmsMessageService;

/**
 * 华为推送服务：保存推送 token（getToken 为空时由 onNewToken 送达）
 */
public class JuYiHmsMessageServices extends HmsMessageService {

    public static String mHuaWeiToken = "";

    @Override
    public void onNewToken(String token) {
        mHuaWeiToken = token;
    }
}
