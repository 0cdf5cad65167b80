package com.talleto.p2p.listener;

/**
 * Only the result comes back, not the switch state that was applied.
 */
public interface SetCloudVideoSwitchStatusListener {
    /**
     * 设置云录像开关回调
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setCloudVideoSwitchStatus(int res);
}
