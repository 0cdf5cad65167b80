package com.talleto.p2p.listener;

/**
 * Besides the result code, reports the mode and a separate 25HZ type value.
 */
public interface GetVideoModeListener {

    /**
     * 获取设备视频模式回调
     * @param res
     * @param iMode
     * @param i25HZType
     * @interfaceDesc  void
     */
    public void getVideoMode(int res, int iMode, int i25HZType);

}
