/*
 * Record of an id, a device number, several integer type, flag and status codes, times and a
 * record type. All of it is read-only except a checked flag.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class DeviceDetectionStatusBean implements Serializable {

    private long id;
    private String deviceNo;
    private int deviceType;
    private int serviceType;
    private int type;
    private int bind;
    private int open;
    private int status;
    private int residueTime;
    private int recordTime;
    private String recordType;
    private long endTime;
    private long createDate;
    /**
     * The only mutable field. As a non-transient field of a Serializable class, it is kept when
     * the object is serialized, e.g. into an Intent extra, so a selection survives that hand-off.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getType() {
        return type;
    }

    public int getBind() {
        return bind;
    }

    public int getOpen() {
        return open;
    }

    public int getStatus() {
        return status;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public String getRecordType() {
        return recordType;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCreateDate() {
        return createDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
