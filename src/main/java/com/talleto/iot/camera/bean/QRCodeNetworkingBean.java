/*
 * Read-only device number, sn and online code. CloudCameraConnectionDeviceActivity treats an
 * online value of 1 as offline and any other value as online.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class QRCodeNetworkingBean implements Serializable {

    private String deviceNo;
    private String sn;
    private int online;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getSn() {
        return sn;
    }

    public int getOnline() {
        return online;
    }
}
