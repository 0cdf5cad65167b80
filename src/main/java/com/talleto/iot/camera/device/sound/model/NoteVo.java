/*
 * Serializable holder for one note or reminder: its text, a time string, remind, repeat and status
 * values, and a ring name. Content, time, remind, repeat and status can be changed through
 * setters, while tid and ring are read-only here.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class NoteVo implements Serializable {

    /**
     * tid has no setter, so a note built locally keeps 0 here unless the object comes from
     * deserialized data.
     */
    private long tid;
    private String content;
    private String time;
    private int remind;
    private int repeat;
    private int status;
    private String ring;

    public long getTid() {
        return tid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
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
