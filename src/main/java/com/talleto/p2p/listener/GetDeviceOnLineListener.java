/*
 * Online-status callback with two overloads: device ID with code, or raw bytes.
 */
package com.talleto.p2p.listener;

public interface GetDeviceOnLineListener {
    public void getOnLineResult(String deviceId, int res);

    void getOnLineResult(int res, byte[] data);
}
