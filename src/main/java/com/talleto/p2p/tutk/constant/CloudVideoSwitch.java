package com.talleto.p2p.tutk.constant;

/**
 * Plain int constants, not an enum, so any int compiles where these are expected.
 */
public class CloudVideoSwitch {
    //Close the cloud video switch
    public static final int CLOUD_VIDEO_CLOSE = 0;
    //Open the cloud video switch
    public static final int CLOUD_VIDEO_OPEN = 1;
}
