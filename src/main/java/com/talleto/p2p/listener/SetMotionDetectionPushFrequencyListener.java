package com.talleto.p2p.listener;

/**
 * Pairs with GetMotionDetectionPushFrequencyListener; both deliver a single int.
 */
public interface SetMotionDetectionPushFrequencyListener {

    /**
     * Motion Detection Push Frequency funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setMotionDetectionPushFrequency(int res);
}
