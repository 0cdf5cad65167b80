/*
 * Read-only device number, name and integer type. It also holds a selector flag, the only value
 * with a setter, which callers can toggle after the object is filled.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class UserUnbingDeviceBean implements Serializable {

    private String deviceNo;
    private String deviceName;
    private int type;
    private boolean selector;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
