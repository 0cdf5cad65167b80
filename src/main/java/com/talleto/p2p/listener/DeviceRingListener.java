package com.talleto.p2p.listener;

/**
 * Reports only a result code for the ring request, no ring state.
 */
public interface DeviceRingListener {

    //Play device ringing interface callback
    public void deviceRingResult(int res);

}
