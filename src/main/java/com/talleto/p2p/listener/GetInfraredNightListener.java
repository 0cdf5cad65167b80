package com.talleto.p2p.listener;

/**
 * 获取设备夜晚模式回调
 */
public interface GetInfraredNightListener {


    /**
     * 夜晚状态模式回调
     * @param res
     * @param isDayNight
     * @param on
     * @param iSensitivity
     * @interfaceDesc  void
     */
    public void getInfraredNight(int res, int isDayNight, int on, int iSensitivity);
}
