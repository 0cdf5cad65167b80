/*
 * Serializable holder for one scheduled lighting task: an id, start and end times and weeks as
 * strings, and a status. Only status can be changed after creation; every other field is read-only
 * here.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class LightingTaskVo implements Serializable {

    private long tid;
    private String startTime;
    private String endTime;
    private String weeks;
    private int status;

    public long getTid() {
        return tid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getWeeks() {
        return weeks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
