package com.talleto.p2p.listener;

/**
 * Counterpart of GetTimeFormatListener; only the outcome of the change is reported.
 */
public interface SetTimeFormatListener {
    /**
     * setTimeFormat funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setTimeFormat(int res);

}
