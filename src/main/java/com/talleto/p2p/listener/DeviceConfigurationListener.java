package com.talleto.p2p.listener;

/**
 * Alongside the result code, data carries raw bytes whose layout this interface does not define.
 */
public interface DeviceConfigurationListener {

    //Device configuration result callback
    public void deviceConfigurationResult(int res, byte[] data);

}
