/*
 * One row of the local snapshot database. Only path can be changed after construction.
 */
package com.talleto.p2p.entity;

/**
 * 本地截图数据库中的一条记录
 */
public class SnapshotInfo {
    private int id;
    private String fileName;
    private String path;
    private String uid;
    private String createDate;
    private String deviceName;

    public SnapshotInfo(String fileName, String path, String uid, String createDate, String deviceName) {
        // The five-argument form is for records that have no id yet, and stores id 0.
        this(0, fileName, path, uid, createDate, deviceName);
    }

    public SnapshotInfo(int id, String fileName, String path, String uid, String createDate, String deviceName) {
        this.id = id;
        this.fileName = fileName;
        this.path = path;
        this.uid = uid;
        this.createDate = createDate;
        this.deviceName = deviceName;
    }

    public int getId() { return id; }
    public String getFileName() { return fileName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUid() { return uid; }
    public String getCreateDate() { return createDate; }
    public String getDeviceName() { return deviceName; }
}
