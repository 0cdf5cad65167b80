/*
 * Describes one recording, either an SD-card list entry or a local database row. SD entries are
 * built empty and filled through setters, including the raw bytes 6 and 7. Database rows use the
 * six-argument constructor. It is Serializable, so an instance can be put into an Intent or Bundle
 * as an extra.
 */
package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * 录像信息：设备SD卡录像列表中的一条，或本地录像数据库中的一条
 */
public class VideoInfo implements Serializable {
    private int id;
    private String path;
    private String createDate;
    private String uid;
    private String fileName;
    private String imageFilePath;
    private String deviceName;
    private int type;
    /**
     * size has a setter only and is never read here.
     */
    private int size;
    private int byte_6;
    private int byte_7;
    /**
     * This field is public as well as having a getter and setter, so both routes read and write
     * the same value.
     */
    public int duration;

    public VideoInfo() {
    }

    public VideoInfo(int id, String path, String createDate, String uid, String fileName, String imageFilePath) {
        this.id = id;
        this.path = path;
        this.createDate = createDate;
        this.uid = uid;
        this.fileName = fileName;
        this.imageFilePath = imageFilePath;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getImageFilePath() { return imageFilePath; }
    public void setImageFilePath(String imageFilePath) { this.imageFilePath = imageFilePath; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setSize(int size) { this.size = size; }
    /** 录像条目原始第6字节（类型/时长低4位），回放和下载时原样回传 */
    public int getByte_6() { return byte_6; }
    public void setByte_6(int byte_6) { this.byte_6 = byte_6; }
    /** 录像条目原始第7字节（时长高8位） */
    public int getByte_7() { return byte_7; }
    public void setByte_7(int byte_7) { this.byte_7 = byte_7; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
