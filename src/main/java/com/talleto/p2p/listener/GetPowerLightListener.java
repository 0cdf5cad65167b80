package com.talleto.p2p.listener;

/**
 * One int is the whole answer; no separate status field exists here.
 */
public interface GetPowerLightListener {

    /**
     * Get Power Light funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void getPowerLight(int res);
}
