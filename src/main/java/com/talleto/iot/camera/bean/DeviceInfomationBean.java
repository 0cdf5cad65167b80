/*
 * Read-only record of a device's uid, number, name, password, pid, an ap flag and two filter time
 * strings, all exposed only through getters.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class DeviceInfomationBean implements Serializable {

    private String uid;
    private String deviceNo;
    private String name;
    private String password;
    private String pid;
    private boolean ap;
    /**
     * The m prefix carries into the getter names getmFilterStarttime and getmFilterEndtime, so
     * renaming the field renames them too.
     */
    private String mFilterStarttime;
    private String mFilterEndtime;

    public String getUid() {
        return uid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPid() {
        return pid;
    }

    public boolean isAp() {
        return ap;
    }

    public String getmFilterStarttime() {
        return mFilterStarttime;
    }

    public String getmFilterEndtime() {
        return mFilterEndtime;
    }
}
