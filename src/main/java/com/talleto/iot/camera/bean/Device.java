/*
 * Read-only holder of a pid, a password and a name, exposed only through getters.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class Device implements Serializable {

    private String pid;
    private String password;
    private String name;

    public String getPid() {
        return pid;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }
}
