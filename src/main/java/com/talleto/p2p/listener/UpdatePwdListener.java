/*
 * Callback receiving the integer result code of a password update request.
 */
package com.talleto.p2p.listener;

public interface UpdatePwdListener {
    public void updatePassWordResult(int res);
}
