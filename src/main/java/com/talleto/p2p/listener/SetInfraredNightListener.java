package com.talleto.p2p.listener;

/**
 * 设置夜晚模式回调
 */
public interface SetInfraredNightListener {
    /**
     * 设置夜晚模式结果
     * @param result
     * @interfaceDesc  void
     */
    public void setInfraredNight(int result);
}
