package com.talleto.iot.camera.bean;

import java.io.Serializable;

/**
 * A serializable record with read-only tid, url, snapshot, startDate, length and mode, plus
 * checked and edit flags.
 */
public class CloudHistoryPlayBackBean implements Serializable {

    private long tid;
    private String url;
    private String snapshot;
    private String startDate;
    private int length;
    private int mode;
    /**
     * These two flags are the only settable fields; both default to false.
     */
    private boolean checked;
    private boolean edit;

    public long getTid() {
        return tid;
    }

    public String getUrl() {
        return url;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getLength() {
        return length;
    }

    public int getMode() {
        return mode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
