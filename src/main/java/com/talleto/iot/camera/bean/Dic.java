/*
 * Mutable code and name pair, built either empty or with both values. It exposes setters but no
 * getters.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class Dic implements Serializable {

    private String code;
    private String name;

    public Dic() {
    }

    public Dic(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
