package com.talleto.p2p.listener;

/**
 * Result of the rotation change; read the angle back with GetVideoRotateListener.
 */
public interface SetVideoRotateListener {
    /*
     * Set Video Rotate callback
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setVideoRotate(int res);
}
