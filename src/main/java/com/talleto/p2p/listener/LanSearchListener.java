package com.talleto.p2p.listener;

import com.talleto.p2p.entity.DeviceInfo;

import java.util.List;

/**
 * Device lists and completion are separate calls; both must be implemented, so no lambda.
 */
public interface LanSearchListener {
    /**
     * LAN search device callback
     * @param deviceList 设备列表
     * @interfaceDesc  void
     */
    void mLanSearchDeviceList(List<DeviceInfo> deviceList);

    /**
     * LAN Search Completion Callback
     * @interfaceDesc  void
     */
    void mLanSearchFinsh();
}
