/*
 * Int codes selecting a 4×4 or 5×5 grid for motion detection regions.
 */
package com.talleto.p2p.tutk.constant;

public class MotionDetectionRegionalResolution {
    //4*4
    public static final int RESOLUTION_4_4 = 0;
    //5*5
    public static final int RESOLUTION_5_5 = 1;
}
