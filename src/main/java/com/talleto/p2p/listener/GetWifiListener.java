package com.talleto.p2p.listener;

import com.talleto.p2p.entity.WifiInfo;

import java.util.List;

/**
 * Results can arrive over several calls; bOk marks whether the list is finished.
 */
public interface GetWifiListener {

    /*
     * getwificallback
     * @param wifiInfo wifi信息
     * @param bOk      是否结束
     * @interfaceDesc  void
     */
    public void wifiInfo(List<WifiInfo> wifiInfo, boolean bOk);
}
