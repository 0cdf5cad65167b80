/*
 * Stand-in for com.tutk.IOTC.st_SearchDeviceInfo of the TUTK IOTC SDK (one LAN search result), with the fields the app reads.
 */
package com.tutk.IOTC;

public class st_SearchDeviceInfo {
    public byte[] UID;
    public byte[] IP;
    public byte[] DeviceName;
}
