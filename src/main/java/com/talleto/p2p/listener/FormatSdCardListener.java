package com.talleto.p2p.listener;

/**
 * Called with one int result for the format request; no progress is passed.
 */
public interface FormatSdCardListener {

    /**
     * Formatting SD card callback
     * @param res 返回码
     * @interfaceDesc  void
     */
    public void formatSdCardResult(int res);

}
