package com.talleto.p2p.listener;

/**
 * The push frequency query reports back through this one int parameter.
 */
public interface GetMotionDetectionPushFrequencyListener {

    /**
     * Motion Detection Push Frequency funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void getMotionDetectionPushFrequency(int res);
}
