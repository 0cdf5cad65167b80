package com.talleto.p2p.listener;

/**
 * 设置开机电源灯
 */
public interface SetPowerLightListener {
    /**
     * 设置开机电源灯
     * @param res 返回码
     * @interfaceDesc  void
     */
    public void setPowerLight(int res);
}
