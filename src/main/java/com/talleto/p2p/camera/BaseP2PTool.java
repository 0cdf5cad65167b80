/*
 * Abstract base for a device connection that declares BaseP2pService but defines none of its
 * operations, leaving them to subclasses and supplying the shared state they work with. That state
 * is the device identity and credentials (uid, user, password), the session id sid starting at -1,
 * the channel, a display name, a LAN address and a playback flag, each with a plain getter and
 * setter. Alongside these sit public fields that hold one callback per kind of device request,
 * which callers and subclasses read and assign directly; only the download listener also has a
 * setter.
 */
package com.talleto.p2p.camera;

import com.talleto.p2p.listener.DelRemoteRecordingListener;
import com.talleto.p2p.listener.DeleteFactoryConfigListener;
import com.talleto.p2p.listener.DeviceConfigurationListener;
import com.talleto.p2p.listener.DeviceRingListener;
import com.talleto.p2p.listener.DeviceRingVolumeListener;
import com.talleto.p2p.listener.DeviceWorkingModeListener;
import com.talleto.p2p.listener.DormancyTimeoutListener;
import com.talleto.p2p.listener.FormatSdCardListener;
import com.talleto.p2p.listener.GetCloudVideoSwitchStatusListener;
import com.talleto.p2p.listener.GetDeviceInfoListener;
import com.talleto.p2p.listener.GetDeviceNoListener;
import com.talleto.p2p.listener.GetDeviceRingFileListListener;
import com.talleto.p2p.listener.GetDeviceWifiInformationListener;
import com.talleto.p2p.listener.GetInfraredNightListener;
import com.talleto.p2p.listener.GetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.GetMotionDetectionPushFrequencyListener;
import com.talleto.p2p.listener.GetPowerLightListener;
import com.talleto.p2p.listener.GetReminderSoundListener;
import com.talleto.p2p.listener.GetTimeFormatListener;
import com.talleto.p2p.listener.GetVideoLengthListener;
import com.talleto.p2p.listener.GetVideoListListener;
import com.talleto.p2p.listener.GetVideoModeListener;
import com.talleto.p2p.listener.GetVideoRotateListener;
import com.talleto.p2p.listener.GetVideoSharpnessListener;
import com.talleto.p2p.listener.GetWifiListener;
import com.talleto.p2p.listener.PTZCommandListener;
import com.talleto.p2p.listener.PirSensitivityListener;
import com.talleto.p2p.listener.RemotePlayBackListener;
import com.talleto.p2p.listener.RestartDeviceListener;
import com.talleto.p2p.listener.SetCloudVideoSwitchStatusListener;
import com.talleto.p2p.listener.SetFactoryParameterListener;
import com.talleto.p2p.listener.SetInfraredNightListener;
import com.talleto.p2p.listener.SetMotionDetectionDensitivityListener;
import com.talleto.p2p.listener.SetMotionDetectionPushFrequencyListener;
import com.talleto.p2p.listener.SetPowerLightListener;
import com.talleto.p2p.listener.SetReminderSoundListener;
import com.talleto.p2p.listener.SetTimeFormatListener;
import com.talleto.p2p.listener.SetTimeListener;
import com.talleto.p2p.listener.SetVideoLengthListener;
import com.talleto.p2p.listener.SetVideoModeListener;
import com.talleto.p2p.listener.SetVideoRotateListener;
import com.talleto.p2p.listener.SetVideoSharpnessListener;
import com.talleto.p2p.listener.SetWifiListener;
import com.talleto.p2p.listener.TestDeviceListener;
import com.talleto.p2p.listener.UpdatePwdListener;
import com.talleto.p2p.listener.VideoDownloadListener;

/**
 * This class cannot be instantiated; a concrete subclass must provide every BaseP2pService method,
 * including the listener setters declared there such as setUpdatePwdListener and setWifiListener.
 */
public abstract class BaseP2PTool implements BaseP2pService {

    /**
     * 设备UID
     */
    protected String uid;
    /**
     * 用户名
     */
    protected String user;
    /**
     * 密码
     */
    protected String password;
    /**
     * 设备回放图像连接标识
     */
    protected boolean isPlayBack ;
    /**
     * 设备连接标识
     */
    protected int sid = -1;
    /**
     * 通道id
     */
    protected int channelId;
    /**
     * 设备名称
     */
    protected String name;

    /**
     * 局域网内设备ip
     */
    public String localIP;

    /**
     * The callback slots are public and default to null; nothing here checks them, so code that
     * fires a callback has to handle one that was never set.
     */
    public VideoDownloadListener videoDownloadListener;
    public UpdatePwdListener updatePwdListener;
    public GetWifiListener getWifiListener;
    public GetVideoModeListener getVideoModeListener;
    public GetCloudVideoSwitchStatusListener getCloudVideoSwitchStatusListener;
    public SetCloudVideoSwitchStatusListener setCloudVideoSwitchStatusListener;
    public TestDeviceListener testDeviceListener;
    public SetWifiListener setWifiListener;
    public SetTimeFormatListener setTimeFormatListener;
    public SetTimeListener setTimeListener;
    public GetDeviceNoListener getDeviceNoListener;
    public FormatSdCardListener formatSdCardListener;
    public GetVideoListListener getVideoListListener;
    public SetVideoModeListener setVideoModeListener;
    public RestartDeviceListener restartDeviceListener;
    public GetVideoSharpnessListener getVideoSharpnessListener;
    public SetVideoSharpnessListener setVideoSharpnessListener;
    public GetTimeFormatListener getTimeFormatListener;
    public GetVideoLengthListener getVideoLengthListener;
    public GetPowerLightListener getPowerLightListener;
    public SetPowerLightListener setPowerLightListener;
    /**
     * Holds the GetReminderSoundListener type even though its name has no get prefix; its
     * counterpart is setReminderSoundListener.
     */
    public GetReminderSoundListener reminderSoundListener;
    public SetReminderSoundListener setReminderSoundListener;
    public PTZCommandListener ptzCommandListener;
    public SetVideoRotateListener setVideoRotateListener;
    public GetVideoRotateListener getVideoRotateListener;
    public DeleteFactoryConfigListener deleteFactoryConfigListener;
    /**
     * Typed SetFactoryParameterListener; its name lacks the set prefix its neighbours use.
     */
    public SetFactoryParameterListener factoryParameterListener;
    public SetVideoLengthListener setVideoLengthListener;
    /**
     * Get and set requests for PIR sensitivity share one listener type but keep separate slots, so
     * each reply can be routed to its own callback.
     */
    public PirSensitivityListener getPirSensitivityListener;
    public PirSensitivityListener setPirSensitivityListener;
    public RemotePlayBackListener remotePlayBackListener;
    public DelRemoteRecordingListener delRemoteRecordingListener;
    /**
     * Dormancy timeout follows the same pattern: one DormancyTimeoutListener type and two slots.
     */
    public DormancyTimeoutListener getDormancyTimeoutListener;
    public DormancyTimeoutListener setDormancyTimeoutListener;
    public GetDeviceWifiInformationListener getDeviceWifiInformationListener;
    public GetDeviceInfoListener getDeviceInfoListener;
    public SetInfraredNightListener setInfraredNightListener;
    public GetInfraredNightListener getInfraredNightListener;
    public GetMotionDetectionDensitivityListener getMotionDetectionDensitivityListener;
    public  SetMotionDetectionDensitivityListener setMotionDetectionDensitivityListener;
    public  SetMotionDetectionPushFrequencyListener setMotionDetectionPushFrequencyListener;
    public GetMotionDetectionPushFrequencyListener getMotionDetectionPushFrequencyListener;
    public DeviceConfigurationListener deviceConfigurationListener;
    /**
     * Ring volume here and working mode on the next pair use the same split of get and set slots
     * over one shared type.
     */
    public DeviceRingVolumeListener getDeviceRingVolumeListener;
    public DeviceRingVolumeListener setDeviceRingVolumeListener;
    public DeviceWorkingModeListener getDeviceWorkingModeListener;
    public DeviceWorkingModeListener setDeviceWorkingModeListener;
    public GetDeviceRingFileListListener getDeviceRingFileListListener;
    /**
     * Add, play and delete use three slots of the same DeviceRingListener type; the slot a reply
     * is delivered through decides which caller hears it.
     */
    public DeviceRingListener addDeviceRingListener;
    public DeviceRingListener playDeviceRingListener;
    public DeviceRingListener deleteDeviceRingListener;

    /**
     * This accessor and the ones below store and return references as given, with no validation.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPlayBack() {
        return isPlayBack;
    }

    /**
     * Only sets the flag that isPlayBack returns; no code here acts on it.
     */
    public void setPlayBack(boolean playBack) {
        isPlayBack = playBack;
    }

    /**
     * Returns -1, from the field initializer, until setSid stores a value.
     */
    public int getSid() {
        return sid;
    }

    /**
     * Accepts any int, negative values included, with no range check.
     */
    public void setSid(int sid) {
        this.sid = sid;
    }
    /**
     * channelId is 0 until setChannelId is called.
     */
    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getLocalIP() {
        return localIP;
    }

    /**
     * localIP is also public, so it can be changed without going through this setter.
     */
    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }
    /**
     * This is the only listener with a setter here; the other slots are assigned directly through
     * their public fields.
     */
    public void setVideoDownloadListener(VideoDownloadListener videoDownloadListener) {
        this.videoDownloadListener = videoDownloadListener;
    }
}
