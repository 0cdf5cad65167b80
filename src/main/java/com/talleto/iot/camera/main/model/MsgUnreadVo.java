/*
 * Serializable value object holding six int counters (sum, sys, warning, remind, detection, read)
 * with plain getters and setters. Because it is Serializable, it can travel in Intent extras or a
 * Bundle, and toString prints it as JSON for logging.
 */
package com.talleto.iot.camera.main.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class MsgUnreadVo implements Serializable {

    /**
     * Like the other int fields, this starts at 0 until a setter runs, so a freshly built or
     * partly filled object reports zero for any counter that was never set.
     */
    private int sum;
    private int sys;
    private int warning;
    private int remind;
    private int detection;
    private int read;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getDetection() {
        return detection;
    }

    public void setDetection(int detection) {
        this.detection = detection;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    @Override
    public String toString() {
        // Gson reflects over the instance fields, so the output is one JSON object with a key per
        // counter, for example {"sum":3,"sys":1,...}; a new Gson is built on every call.
        return new Gson().toJson( this );
    }
}
