package com.talleto.p2p.listener;

/**
 * CloudVideoSwitch defines 0 for closed and 1 for open cloud video.
 */
public interface GetCloudVideoSwitchStatusListener {

    /**
     * CloudVideoSwitch Status funcs
     *
     * @param status
     * @interfaceDesc  void
     */
    public void getCloudVideoSwitchStatus(int status);
}
