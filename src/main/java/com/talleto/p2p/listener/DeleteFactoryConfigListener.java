/*
 * Callback receiving the integer result code of a factory-configuration delete.
 */
package com.talleto.p2p.listener;

public interface DeleteFactoryConfigListener {
    // delete factory
    public void deleteFactoryConfigResult(int res);
}
