/*
 * Plain holder filled field by field through setters. Only version, total, free and format have
 * getters, and the SD capacities are kept in MB.
 */
package com.talleto.p2p.entity;

/**
 * 设备信息（IO命令816的回复817）
 */
public class CameraInfo {
    private String model;
    private String vendor;
    private String version;
    private String uid;
    private String pid;
    private String deviceNo;
    private String localIp;
    private int total;//SD卡总容量 MB
    private int free;//SD卡剩余容量 MB
    private int format;
    private int compileTime;

    public void setModel(String model) { this.model = model; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public void setUid(String uid) { this.uid = uid; }
    public void setPid(String pid) { this.pid = pid; }
    public void setDeviceNo(String deviceNo) { this.deviceNo = deviceNo; }
    public void setLocalIp(String localIp) { this.localIp = localIp; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getFree() { return free; }
    public void setFree(int free) { this.free = free; }
    public int getFormat() { return format; }
    /**
     * The byte is sign-extended into the int, so a stored value above 127 reads back negative. For
     * example, 0x80 reads back as -128.
     */
    public void setFormat(byte format) { this.format = format; }
    public void setCompileTime(int compileTime) { this.compileTime = compileTime; }
}
