package com.talleto.iot.camera.bean;

import java.io.Serializable;

/**
 * A serializable holder of one day string, with a getter and no setter.
 */
public class CloudHaveVideoDateBean implements Serializable {

    private String day;

    public String getDay() {
        return day;
    }
}
