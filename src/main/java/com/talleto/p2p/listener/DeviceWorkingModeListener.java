package com.talleto.p2p.listener;

/**
 * A single int is all this callback receives for the working mode request.
 */
public interface DeviceWorkingModeListener {

    /**
     * Device working mode result callback
     * @param res 返回码
     * @interfaceDesc  void
     */
    public void deviceWorkingModeResult(int res);

}
