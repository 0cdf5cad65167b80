/*
 * Serializable record of one alarm entry. Every field is read-only through getters except status,
 * which also has a setter so an entry can be updated without being rebuilt.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class AlarmVo implements Serializable {

    private long tid;
    private String name;
    private String time;
    private String weeks;
    private int status;
    private String ring;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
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

    public String getRing() {
        return ring;
    }
}
