package com.talleto.p2p.listener;

/**
 * The single int res is the only value delivered for the dormancy query.
 */
public interface DormancyTimeoutListener {

    /*
     * Get dormancy time funcs
     * @param res
     * @interfaceDesc  void
     */
    public void dormancyTimeoutResult(int res);
}
