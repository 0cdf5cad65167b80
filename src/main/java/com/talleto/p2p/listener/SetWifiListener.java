package com.talleto.p2p.listener;

/**
 * Unlike GetWifiListener, there is no list and no end flag, just one int.
 */
public interface SetWifiListener {

    /*
     * setwificallback，返回设置一次的结果
     * @param res  返回码
     * @interfaceDesc  void
     */
    public void setWifiRes(int res);

}
