/*
 * Serializable value holder for one device entry, the type RoomVo.getDevices lists for a room.
 * Each getter and setter reads or writes its field directly with no checks, so null strings and
 * zero numbers pass through unchanged. Because it is Serializable, a whole instance can be written
 * out and restored with all its field values.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

public class DeviceVo implements Serializable {

    /**
     * id is a primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private String deviceNo;
    private String deviceName;
    private String uid;
    private String sn;
    private String pid;
    private int type;
    /**
     * role, defaultPwd, cloudStorage and online have getters but no setters, so other code can
     * only read them; they hold null or 0 unless filled when the object is deserialized.
     */
    private String role;
    private long userId;
    private String password;
    private String defaultPwd;
    private int cloudStorage;
    private int online;
    private String version;
    private String msgId;
    /**
     * Both flags start false for a new instance and change only through setAp and setSelect.
     */
    private boolean ap;
    private boolean select;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDefaultPwd() {
        return defaultPwd;
    }

    public int getCloudStorage() {
        return cloudStorage;
    }

    public int getOnline() {
        return online;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
