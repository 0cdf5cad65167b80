/*
 * Keeps the one current P2P session in static fields. startP2PClient initialises the TUTK layer,
 * tears down any previous session, then creates, wires and starts a new client. stopP2PClient
 * detaches and stops the client and resets status to offline.
 */
package com.talleto.iot.camera.util;

import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.tutk.camera.TutkP2pTool;

/**
 * 当前P2P会话（主通道）的持有者
 */
public class P2PUtil {
    public static BaseP2PTool mClientP2P;
    public static int status = -2;//最近一次连接状态：>=0 已连接，-1 密码错误，-2 离线

    /**
     * 连接设备：初始化IOTC/AV，创建客户端并启动连接线程，结果通过listener.P2pState回调
     */
    public static void startP2PClient(String uid, String pwd, String deviceName, ClientP2pListener listener) {
        TutkP2pTool.init();
        // Stopping first keeps a single session at a time.
        stopP2PClient();
        // The user name is always "admin".
        mClientP2P = P2pFactory.createP2PClient(uid, "admin", pwd, deviceName);
        mClientP2P.setClientP2pListener(listener);
        mClientP2P.start();
    }

    /**
     * 断开当前设备
     */
    public static void stopP2PClient() {
        BaseP2PTool tool = mClientP2P;
        // The field is cleared before the tool is stopped, and the listener is detached, so that
        // late callbacks from the old tool do not reach the caller.
        mClientP2P = null;
        status = -2;
        if (tool != null) {
            tool.setClientP2pListener(null);
            tool.stop();
        }
    }
}
