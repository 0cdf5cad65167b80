package com.talleto.p2p.listener;

/**
 * Reports res only; the grid is read back through GetMotionDetectionDensitivityListener.
 */
public interface SetMotionDetectionDensitivityListener {

    /**
     * Motion Detection Density funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setDensitivity(int res);
}
