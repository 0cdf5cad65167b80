package com.talleto.p2p.listener;

/**
 * Result code only; no separate volume level is passed back here.
 */
public interface DeviceRingVolumeListener {
    //Device ringtone volume interface callback
    public void deviceRingVolumeResult(int res);

}
