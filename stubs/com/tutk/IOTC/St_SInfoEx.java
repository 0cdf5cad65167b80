/*
 * Stand-in for com.tutk.IOTC.St_SInfoEx of the TUTK IOTC SDK (session information), with the fields the app reads.
 */
package com.tutk.IOTC;

public class St_SInfoEx {
    /** 0: P2P, 1: relay, 2: LAN */
    public byte Mode;
    /** NUL-terminated IP address of the remote end */
    public byte[] RemoteIP = new byte[47];
}
