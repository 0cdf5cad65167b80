/*
 * Read-only record of an id, status codes, times, a record type and a money amount, exposed only
 * through getters.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class CloudSaveStatusBean implements Serializable {

    private long id;
    private int status;
    private long endTime;
    private int residueTime;
    private int recordTime;
    private String recordType;
    private int type;
    /**
     * A double amount carries binary floating-point rounding, so format it before showing or
     * comparing it.
     */
    private double residueMoney;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getEndTime() {
        return endTime;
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

    public int getType() {
        return type;
    }

    public double getResidueMoney() {
        return residueMoney;
    }
}
