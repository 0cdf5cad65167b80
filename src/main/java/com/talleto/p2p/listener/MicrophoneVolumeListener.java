package com.talleto.p2p.listener;

/**
 * Set and get results share one listener; implement both even if only one is used.
 */
public interface MicrophoneVolumeListener {

    /**
     * 设置麦克风音量回调
     * @param res 返回码
     * @interfaceDesc  void
     */
    public void setMicrophoneVolumeResult(int res);
    /**
     * 获取麦克风音量回调
     * @param res 返回码
     * @interfaceDesc  void
     */
    public void getMicrophoneVolumeResult(int res);

}
