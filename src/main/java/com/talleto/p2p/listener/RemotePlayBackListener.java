package com.talleto.p2p.listener;

/**
 * Reports the playback speed together with the result code of the request.
 */
public interface RemotePlayBackListener {

    //Remote playback interface callback
    public void remotePlayBack(int res, int speed);
}
