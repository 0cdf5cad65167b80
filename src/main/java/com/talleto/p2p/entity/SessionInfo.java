/*
 * Holds one session's integer mode and remote IP address in plain mutable fields with getters and
 * setters.
 */
package com.talleto.p2p.entity;

public class SessionInfo {

    /**
     * Any int is stored as given; no range check.
     */
    private int mode;

    //Remote IP Address
    private String remoteIP;


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }
}
