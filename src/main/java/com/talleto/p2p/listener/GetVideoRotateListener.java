/*
 * Callback reporting a result code together with the video rotation angle.
 */
package com.talleto.p2p.listener;

public interface GetVideoRotateListener {

    public void getVideoRotateResult(int res, int angle);

}
