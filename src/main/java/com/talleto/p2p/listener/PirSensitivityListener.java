package com.talleto.p2p.listener;

/**
 * 获取PIR灵敏度
 */
public interface PirSensitivityListener {

    /**
     * 设置PIR灵敏度回调
     *
     * @param res
     * @interfaceDesc  void
     */
    public void pirSensitivityResult(int res);

}
