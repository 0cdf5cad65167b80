/*
 * Holds a city name and a latitude and longitude pair, all set once in the constructor and exposed
 * through getters only; DataUtil.getPosition builds one from the phone's last known location.
 */
package com.talleto.iot.camera.login.model;

import java.io.Serializable;

public class PositionVo implements Serializable {

    private String city;
    private double latitude;
    private double longitude;

    public PositionVo(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
