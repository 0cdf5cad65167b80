/*
 * Callback receiving the integer result code after setting factory parameters.
 */
package com.talleto.p2p.listener;

public interface SetFactoryParameterListener {
    public void result(int res);

}
