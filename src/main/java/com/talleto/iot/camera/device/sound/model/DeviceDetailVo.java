/*
 * Serializable record of one camera's identity, connection state and settings. The cloud camera
 * screens pass it to each other in the EXTRA_DATA intent extra and return it in activity results.
 * The settings screen can also replace it with the device info reply, which is parsed through a
 * Gson type token. Accessors read and write fields directly, with no validation or copying.
 * Nothing in this class writes the fields that have no setter, so they only get values through
 * deserialization or reflection.
 */
package com.talleto.iot.camera.device.sound.model;

import java.io.Serializable;

/**
 * Being Serializable lets it go through putExtra and getSerializableExtra. Each field is a
 * primitive, a String, a boxed Long or an int array, and all of these are serializable themselves.
 */
public class DeviceDetailVo implements Serializable {

    private long tid;
    /**
     * deviceNo is the only key the settings screen sends when it asks the server to refresh this
     * record.
     */
    private String deviceNo;
    private String number;
    private String deviceName;
    private String uid;
    private String pid;
    private int type;
    /**
     * Boxed Long, unlike the other numeric fields, so it can be null when no value is set. Callers
     * that unbox it into a long must check for null first, or they get a NullPointerException.
     */
    private Long adminId;
    private String password;
    private String defaultPwd;
    /**
     * As with every int field here, a value that was never set reads as 0 and a boolean as false,
     * so 0 cannot be told apart from missing.
     */
    private int online;
    private String version;
    /**
     * Every field from updateVersion through lampStatus has a getter and no setter.
     */
    private String updateVersion;
    private int updateStatus;
    private int isUpdate;
    private long compileTime;
    private String localIp;
    private int networkType;
    private String networkName;
    private String iccid;
    /**
     * battery is a String, not a number, so any arithmetic on it means parsing it first and
     * handling text that is not a number.
     */
    private String battery;
    private int volume;
    private int brightness;
    private int lampStatus;
    /**
     * From infrared to the end of the class, every field has both a getter and a setter, except
     * smartMode, which is read-only.
     */
    private int infrared;
    private int nightMode;
    private int powerLight;
    private int timeFormat;
    private int reminderSound;
    private int noticeMode;
    private int sensitivity;
    private int pirSensitivity;
    private int pushFrequency;
    /**
     * The three int arrays default to null, so callers must check for null before reading their
     * length or elements.
     */
    private int[] detectArea;
    /**
     * Times are stored as Strings in whatever form they were supplied; this class neither parses
     * nor checks them.
     */
    private String detectStartTime;
    private String detectEndTime;
    private int[] detectCycleTime;
    private int avMode;
    private String startTime;
    private String endTime;
    private int videoLength;
    private int smartTrack;
    private int soundLocation;
    private int autoPatrol;
    private String patrolStartTime;
    private String patrolEndTime;
    private int[] patrolCycleTime;
    private String cloudCameraStartTime;
    private String cloudCameraEndTime;
    private int smartMode;
    private int dormancyTime;
    /**
     * wholeSpace and freeSpace are set separately, and nothing here keeps free space within whole
     * space.
     */
    private int wholeSpace;
    private int freeSpace;
    /**
     * Because the field name starts with "is", its accessors are getIsCloudSaveStatus and
     * setIsCloudSaveStatus rather than the usual isCloudSaveStatus pair.
     */
    private boolean isCloudSaveStatus;
    /**
     * ap uses the standard isAp/setAp boolean pair.
     */
    private boolean ap;

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public Long getAdminId() {
        return adminId;
    }

    public void setAdminId(Long adminId) {
        this.adminId = adminId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * defaultPwd has no getter in this class, so it can be set through this method but not read
     * back through it.
     */
    public void setDefaultPwd(String defaultPwd) {
        this.defaultPwd = defaultPwd;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public long getCompileTime() {
        return compileTime;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getIccid() {
        return iccid;
    }

    public String getBattery() {
        return battery;
    }

    public int getVolume() {
        return volume;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getLampStatus() {
        return lampStatus;
    }

    public int getInfrared() {
        return infrared;
    }

    public void setInfrared(int infrared) {
        this.infrared = infrared;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public int getPowerLight() {
        return powerLight;
    }

    public void setPowerLight(int powerLight) {
        this.powerLight = powerLight;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getReminderSound() {
        return reminderSound;
    }

    public void setReminderSound(int reminderSound) {
        this.reminderSound = reminderSound;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public void setNoticeMode(int noticeMode) {
        this.noticeMode = noticeMode;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getPirSensitivity() {
        return pirSensitivity;
    }

    public void setPirSensitivity(int pirSensitivity) {
        this.pirSensitivity = pirSensitivity;
    }

    public int getPushFrequency() {
        return pushFrequency;
    }

    public void setPushFrequency(int pushFrequency) {
        this.pushFrequency = pushFrequency;
    }

    /**
     * Returns the stored array itself, so changing an element through the result changes this
     * record.
     */
    public int[] getDetectArea() {
        return detectArea;
    }

    /**
     * Keeps the caller's array, not a copy; later changes the caller makes to that array show up
     * here too.
     */
    public void setDetectArea(int[] detectArea) {
        this.detectArea = detectArea;
    }

    public String getDetectStartTime() {
        return detectStartTime;
    }

    public void setDetectStartTime(String detectStartTime) {
        this.detectStartTime = detectStartTime;
    }

    public String getDetectEndTime() {
        return detectEndTime;
    }

    public void setDetectEndTime(String detectEndTime) {
        this.detectEndTime = detectEndTime;
    }

    public int[] getDetectCycleTime() {
        return detectCycleTime;
    }

    public void setDetectCycleTime(int[] detectCycleTime) {
        this.detectCycleTime = detectCycleTime;
    }

    public int getAvMode() {
        return avMode;
    }

    public void setAvMode(int avMode) {
        this.avMode = avMode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getSmartTrack() {
        return smartTrack;
    }

    public void setSmartTrack(int smartTrack) {
        this.smartTrack = smartTrack;
    }

    public int getSoundLocation() {
        return soundLocation;
    }

    public void setSoundLocation(int soundLocation) {
        this.soundLocation = soundLocation;
    }

    public int getAutoPatrol() {
        return autoPatrol;
    }

    public void setAutoPatrol(int autoPatrol) {
        this.autoPatrol = autoPatrol;
    }

    public String getPatrolStartTime() {
        return patrolStartTime;
    }

    public void setPatrolStartTime(String patrolStartTime) {
        this.patrolStartTime = patrolStartTime;
    }

    public String getPatrolEndTime() {
        return patrolEndTime;
    }

    public void setPatrolEndTime(String patrolEndTime) {
        this.patrolEndTime = patrolEndTime;
    }

    public int[] getPatrolCycleTime() {
        return patrolCycleTime;
    }

    public void setPatrolCycleTime(int[] patrolCycleTime) {
        this.patrolCycleTime = patrolCycleTime;
    }

    public String getCloudCameraStartTime() {
        return cloudCameraStartTime;
    }

    public void setCloudCameraStartTime(String cloudCameraStartTime) {
        this.cloudCameraStartTime = cloudCameraStartTime;
    }

    public String getCloudCameraEndTime() {
        return cloudCameraEndTime;
    }

    public void setCloudCameraEndTime(String cloudCameraEndTime) {
        this.cloudCameraEndTime = cloudCameraEndTime;
    }

    public int getSmartMode() {
        return smartMode;
    }

    public int getDormancyTime() {
        return dormancyTime;
    }

    public void setDormancyTime(int dormancyTime) {
        this.dormancyTime = dormancyTime;
    }

    public int getWholeSpace() {
        return wholeSpace;
    }

    public void setWholeSpace(int wholeSpace) {
        this.wholeSpace = wholeSpace;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(int freeSpace) {
        this.freeSpace = freeSpace;
    }

    /**
     * Reads false when the flag was never set.
     */
    public boolean getIsCloudSaveStatus() {
        return isCloudSaveStatus;
    }

    public void setIsCloudSaveStatus(boolean isCloudSaveStatus) {
        this.isCloudSaveStatus = isCloudSaveStatus;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }
}
