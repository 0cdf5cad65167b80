/*
 * Read-only record of an id, title, remark, creation time, alarm type, answer code, attachment and
 * snapshot strings. It also has two mutable flags, checked and edit.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class MotionDetectionVideoBean implements Serializable {

    private long tid;
    private String title;
    private String remark;
    private long createDate;
    private int alarmType;
    private int answer;
    private String attach;
    private String attachType;
    private String snapshot;
    /**
     * checked and edit are the only fields with setters. Being non-transient, they also travel
     * with the object when it is serialized.
     */
    private boolean checked;
    private boolean edit;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getAnswer() {
        return answer;
    }

    public String getAttach() {
        return attach;
    }

    public String getAttachType() {
        return attachType;
    }

    public String getSnapshot() {
        return snapshot;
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
