package com.talleto.p2p.listener;

/**
 * Single-method interface, so a lambda or method reference can implement it.
 */
public interface AudioTalkActionListener {

    //Audio talk start result callback
    public void startRet(int res);
}
