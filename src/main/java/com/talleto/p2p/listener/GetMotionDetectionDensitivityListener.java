package com.talleto.p2p.listener;

/**
 * Grid size arrives as row and col; MotionDetectionRegionalResolution defines 0 as 4*4, 1 as 5*5.
 */
public interface GetMotionDetectionDensitivityListener {
    /**
     * Get Motion Detection Regional Positioning funcs
     *
     * @param res
     * @param iResolution
     * @param iSensitivity
     * @param row
     * @param col
     * @param data
     * @interfaceDesc  void
     */
    public void getDensitivity(int res, int iResolution, int iSensitivity, int row, int col, byte[] data);
}
