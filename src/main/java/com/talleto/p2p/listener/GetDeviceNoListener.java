/*
 * Callback that delivers the device number result as a single string.
 */
package com.talleto.p2p.listener;

public interface GetDeviceNoListener {
    public void deviceNo(String res);
}
