package com.talleto.p2p.listener;

/**
 * A single int res is passed; this interface defines no format constants.
 */
public interface GetTimeFormatListener {
    /*
     * getTimeFormatResult
     * @param res
     * @interfaceDesc  void
     */
    public void getTimeFormatResult(int res);

}
