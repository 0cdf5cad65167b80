/*
 * Callback receiving the integer result code after setting the video length.
 */
package com.talleto.p2p.listener;

public interface SetVideoLengthListener {

    public void setVideoLengthResult(int res);

}
