/*
 * Callback reporting the video length query result as a single integer.
 */
package com.talleto.p2p.listener;

public interface GetVideoLengthListener {

    public void getVideoLength(int res);

}
