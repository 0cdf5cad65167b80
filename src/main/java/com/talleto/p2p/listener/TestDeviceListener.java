/*
 * Device test callback passing an integer result code and raw info bytes.
 */
package com.talleto.p2p.listener;

public interface TestDeviceListener {
    public void testDeviceResult(int res, byte[] info);

}
