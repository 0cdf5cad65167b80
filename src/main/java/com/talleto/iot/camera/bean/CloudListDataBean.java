package com.talleto.iot.camera.bean;

import java.io.Serializable;

/**
 * A serializable entry with read-only tid, name, type, duration and both prices. time, recordType,
 * titlePosition and the title, down and selector flags are settable.
 */
public class CloudListDataBean implements Serializable {

    private long tid;
    private String name;
    /**
     * Plain ints such as time and duration default to 0 when no value is set.
     */
    private int time;
    private int type;
    private String recordType;
    private int duration;
    /**
     * A boxed Double, so a missing price stays null rather than 0; unboxing a null value throws.
     */
    private Double sellingPrice;
    private Double originalPrice;
    /**
     * Defaults to 0, and the three flags default to false, until set.
     */
    private int titlePosition;
    private boolean title;
    private boolean down;
    private boolean selector;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public int getDuration() {
        return duration;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public int getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
