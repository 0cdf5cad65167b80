package com.talleto.p2p.listener;

/**
 * Unlike the setter callback, this one also passes the sharpness level.
 */
public interface GetVideoSharpnessListener {

    /*
     * Get Video Sharpness funcs
     * @param res
     * @interfaceDesc  void
     */
    public void getVideoSharpness(int res, int level);
}
