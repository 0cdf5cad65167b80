package com.talleto.p2p.listener;

/**
 * 客户端监听
 */
public interface ClientP2pListener {

    /**
     * P2P状态回调
     * @param did
     * @param state
     */
    void P2pState(String did, int state);
}
