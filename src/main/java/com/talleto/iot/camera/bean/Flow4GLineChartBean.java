/*
 * Read-only pair of a date string and a double flow value, exposed only through getters.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class Flow4GLineChartBean implements Serializable {

    private String date;
    private double flow;

    public String getDate() {
        return date;
    }

    public double getFlow() {
        return flow;
    }
}
