/*
 * Callback that receives a CameraInfo object holding the device information.
 */
package com.talleto.p2p.listener;

import com.talleto.p2p.entity.CameraInfo;

public interface GetDeviceInfoListener {
    public void deviceInfo(CameraInfo camInfo);
}
