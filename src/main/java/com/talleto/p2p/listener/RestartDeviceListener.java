/*
 * Callback receiving the integer result code of a device restart request.
 */
package com.talleto.p2p.listener;

public interface RestartDeviceListener {
    public void restartDevice(int res);

}
