/*
 * Mutable record of an id, tid, file path and name, uid, date-time string and remark.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class Snapshot implements Serializable {

    /**
     * id has a setter but no getter; every other field here has both.
     */
    private int id;
    private long tid;
    private String path;
    private String fileName;
    private String uid;
    /**
     * The date and time are kept as a string, so ordering or comparing snapshots by time depends
     * on that string's format.
     */
    private String dateTime;
    private String remark;

    public void setId(int id) {
        this.id = id;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
