package com.talleto.p2p.listener;

/**
 * Single int callback, so a lambda can implement it directly.
 */
public interface SetTimeListener {

    //Time settings callback
    public void setTimeResult(int res);

}
