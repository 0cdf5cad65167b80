package com.talleto.p2p.listener;

/**
 * Reports only res; mode and 25HZ type come back through GetVideoModeListener.
 */
public interface SetVideoModeListener {

    /**
     * 设置视频模式回调
     * @param res
     * @interfaceDesc  void
     */
    public void setVideoModeResult(int res);

}
