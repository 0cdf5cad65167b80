/*
 * Screenshot callback reporting success flag, the image path and the device uid.
 */
package com.talleto.p2p.listener;

public interface ScreenshotListener {

    //截屏回调
    public void screenshots(boolean bOk, String path, String uid);
}
