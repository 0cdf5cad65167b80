/*
 * Read-only pair of an integer count and a gender string, exposed through getters only.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class MotionDetectionImageContextBean implements Serializable {

    private int count;
    private String gender;

    public int getCount() {
        return count;
    }

    public String getGender() {
        return gender;
    }
}
