/*
 * Fixed record of one device found on the LAN. All fields are set in the constructor, and only
 * uid, deviceNo, ip and pid can be read back.
 */
package com.talleto.p2p.entity;

/**
 * 局域网搜索到的设备
 */
public class DeviceInfo {
    private String uid;
    private String deviceNo;
    private String ip;
    private int vendor;
    private int low;
    private int high;
    private String pid;
    private int visitor;

    public DeviceInfo(String uid, String deviceNo, String ip, int vendor, int low, int high, String model, int visitor) {
        this.uid = uid;
        this.deviceNo = deviceNo;
        this.ip = ip;
        this.vendor = vendor;
        this.low = low;
        this.high = high;
        // The argument named model is stored as pid.
        this.pid = model;
        this.visitor = visitor;
    }

    public String getUid() { return uid; }
    public String getDeviceNo() { return deviceNo; }
    public String getIp() { return ip; }
    public String getPid() { return pid; }
}
