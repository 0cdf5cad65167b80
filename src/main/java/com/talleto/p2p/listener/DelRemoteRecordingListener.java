package com.talleto.p2p.listener;

/**
 * Only the result code is reported; no recording details come back.
 */
public interface DelRemoteRecordingListener {

    //Delete remote recording interface callback
    public void delRemoteRecording(int res);

}
