package com.talleto.iot.camera.bean;

import java.io.Serializable;

/**
 * Read-only record of an id, a name and a double selling price. It also holds a selector flag, the
 * only value callers can change.
 */
public class Flow4GSalesBean implements Serializable {

    private long tid;
    private String name;
    private double sellingPrice;
    private boolean selector;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
