package com.talleto.p2p.listener;

/**
 * Only res is reported; GetVideoSharpnessListener is the one that carries level.
 */
public interface SetVideoSharpnessListener {

    /**
     * Set Video Sharpness funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setVideoSharpnessResult(int res);

}
