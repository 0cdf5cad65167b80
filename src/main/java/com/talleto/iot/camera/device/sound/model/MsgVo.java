/*
 * Serializable holder for one message record: title, content, creation time, device number, and an
 * attachment with its type. Apart from during, which has a setter, the private fields are
 * read-only here.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class MsgVo implements Serializable {

    private long tid;
    private String title;
    private String content;
    private long createDate;
    private String deviceNo;
    private String attach;
    private String attachType;
    private int read;
    private int during;
    /**
     * isCheck is a public field with no accessor, so callers read and toggle it directly; it
     * starts false.
     */
    public boolean isCheck;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getAttach() {
        return attach;
    }

    public String getAttachType() {
        return attachType;
    }

    public int getRead() {
        return read;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }
}
