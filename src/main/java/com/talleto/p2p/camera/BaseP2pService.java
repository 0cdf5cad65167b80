package com.talleto.p2p.camera;

import com.talleto.p2p.entity.SessionInfo;
import com.talleto.p2p.listener.ClientP2pListener;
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
import com.talleto.p2p.listener.GetDeviceOnLineListener;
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
import com.talleto.p2p.listener.PlayVideoListener;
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

import java.util.List;

/**
 * Device operations over a P2P session. Most take the listener that receives the device's reply
 * and return an int status; the meaning of each code is given in that method's own doc.
 * updatePassWord takes no listener, so set one with setUpdatePwdListener first. setIPNCWifiInfo
 * and getDeviceWifiList likewise take none and pair with setWifiListener and getWifiListListener.
 * Note that setIPNCWifiInfo takes the password before the ssid. restartDevice documents 1 as
 * failure and 2 as success, the reverse of the other methods.
 */
public interface BaseP2pService {
    /**
     * 初始化配置
     * @param user 用户名
     * @param password 密码
     * @param uid 设备UID
     */
     void modifConfig(String user, String password, String uid);
     int checkDeviceOnLine(String sn, GetDeviceOnLineListener listener); //0退出 >0上线 <0离线
     /**
      * Returns the current SessionInfo. Its fields are defined by SessionInfo.
      */
     SessionInfo checkSessionInfo();
     /**
      * start and stop have no documented return value or status code.
      */
     void start();
     void stop();
    /**
     * 设置客户端P2P监听
     */
     void setClientP2pListener(ClientP2pListener listener);
    /**
     * 获取uuid
     */
    int getDeviceNo(GetDeviceNoListener listener);

    /**
     * 格式化sd卡
     * @param listener sd卡状态接口监听
     */
     int formatSdCard(FormatSdCardListener listener);

    /**
     *响铃设置
     * @param ringType int 类型
     * @param listener 响铃设置接口监听
     */
    int setDeviceRingVolume(int ringType, DeviceRingVolumeListener listener);

    /**
     *响铃设置
     * @param listener 响铃获取接口监听
     */
    int getDeviceRingVolume(DeviceRingVolumeListener listener);
    /**
     * 加载IOTC
     */
    void startDownloadVideo();
    /**
     * 设备录像下载
     * @param filename 文件名称
     * @param type 文件类型
     * @param starTime 开始时间
     * @param endTime 结束时间
     * @param listener 下载接口
     * @return 1成功 2失败
     */
    int videoDownload(String filename, int type, int channelId, int starTime , int endTime, VideoDownloadListener listener);
    /**
     * 停止下载
     */
    void stopDownloadVideo();
    /**
     * 开始回放
     * @param player 视频流接收接口
     * @param playVideoListener 视频参数接收接口
     */
     void startPlayback(BaseVideoPlayTool player, PlayVideoListener playVideoListener);

    /**
     * 停止回放
     */
    void stopPlayback();

    /**
     * 设备设置监听
     * @param operationType 设置类型
     * @param deviceOperation 设置数据
     * @param listener 设备设置接口监听
     * @return 1成功 2失败
     */
     int deviceConfiguration(int operationType, byte[] deviceOperation, final DeviceConfigurationListener listener) ;

    /**
     * 设置修改密码监听
     * @param listener 回调结果
     */
     void setUpdatePwdListener(UpdatePwdListener listener);

    /**
     * 修改密码
     */
     int updatePassWord(String oldPassword, String newPassword);

    /**
     *
     * @param ipcHandle 设备设备id esession
     * @param channelID 通道ID
     * @param direction 方向
     * @param speed 速度
     * @param positionID 位置
     * @param pPTZCommandExtData 配置命令
     * @param ptzCommandListener 云台操作接口回调
     * @return 1成功 2失败
     */

    int PTZCommand(final int ipcHandle, final int channelID, final int direction, final int speed, final int positionID, final int pPTZCommandExtData, final PTZCommandListener ptzCommandListener);

    /**
     * 添加wifi
     * @param ssid wifi的id
     * @param passWord wifi密码
     * @return 1成功 2失败
     */
     int setIPNCWifiInfo(byte[] passWord, String ssid ,byte enctype, byte res1, byte res2);

    /**
     * 获取wifi列表
     * @return 1成功 2失败
     */
     int getDeviceWifiList();
    /**
     * 获取wifi回调
     */
    void setWifiListener(SetWifiListener listener);
    /**
     * 回调获取wifi列表
     */
    void getWifiListListener(GetWifiListener listener);

    /**
     *
     * @param sid esession
     * @param channel 通道id
     * @param durationTime 报警时间
     * @param duration 报警间隔
     * @param sensibility 报警灵敏度
     * @param buffer 备用
     * @param setMotionDetectionDensitivityListener 报警监听接口
     * @return 1成功 2失败
     */
     int setMotionDerect(final int sid, final int channel, final int durationTime, final int duration, final int sensibility, byte[] buffer, SetMotionDetectionDensitivityListener setMotionDetectionDensitivityListener);
     /**
      * Read counterpart of setMotionDerect. It takes no session or channel, and the values come
      * back through the listener.
      */
     int getMotionDerect(GetMotionDetectionDensitivityListener getMotionDetectionDensitivityListener);


    /**
     * 设置时间格式
     * @param sid esession
     * @param listener 时间格式接口回调
     * @return 1成功 2失败
     */
     int setTimeFormat(int sid, SetTimeFormatListener listener);

    /**
     * 设置设备时间
     * @param sid esession
     * @param time 设备时间
     * @param listener 设备时间接口回调
     * @return 1成功 2失败
     */
     int setTime(int sid, int time, SetTimeListener listener);

    /**
     * 获取录像列表
     * @param starTime 开始时间
     * @param endTime 结束时间
     * @param listener 录像回调
     * @return 1成功 2失败
     */
     int getVideoList(int starTime, int endTime, GetVideoListListener listener);
    /**
     * 获取设备录像回放模式
     *
     * @param getVideoModeListener 录像回放模式回调
     * @return 1成功 2失败
     */
    public int getVideoMode(GetVideoModeListener getVideoModeListener);

    /**
     * 设置设备回放模式
     * @param sid esession
     * @param channel 通道
     * @param mode 模式
     * @param setVideoModeListener 设备模式回调
     * @return 1成功 2失败
     */
     int setVideoMode(int sid, int channel, int mode, SetVideoModeListener setVideoModeListener);

    /**
     * 重启设备
     * @param listener 重启设备回调
     * @return 1失败 2成功
     */
    public int restartDevice(RestartDeviceListener listener);
     /**
      * Takes the device password as bytes and reports through the listener. The int result is
      * undocumented.
      */
     int TestDevice(byte[] passWord, TestDeviceListener testDeviceListener);
    /**
     * 设备OTA升级
     */
     int triggerDeviceOta();
    /**
     * 设置画质
     */
    public int setIPNCStreamCtrl(int sid, byte wParam, SetVideoSharpnessListener setVideoSharpnessListener);
    /**
     * 获取画质
     */
    public int getIPNCStreamCtrl(GetVideoSharpnessListener getVideoSharpnessListener);
    /**
     * 获取时间格式
     */
    public int getTimeFormat(GetTimeFormatListener getVideoSharpnessListener);
    /**
     * 获取录像长度
     */
    public int getVideoLength(GetVideoLengthListener getVideoSharpnessListener);
    /**
     * 获取云存状态
     */
    public int getCloudVideoSwitchStatus(GetCloudVideoSwitchStatusListener getCloudVideoSwitchStatusListener);

    /**
     * 设置云存状态
     */
    public int setCloudVideoSwitchStatus(int status ,SetCloudVideoSwitchStatusListener setCloudVideoSwitchStatusListener);
    /**
     * 获取补光灯
     */
    public int getPowerLight(GetPowerLightListener getPowerLightListener);
    /**
     * 获取提示音
     */
    public int getReminderSound(GetReminderSoundListener getReminderSoundListener);
    /**
     * 设置补光灯
     */
    public int setPowerLight(  byte nlight, SetPowerLightListener setPowerLightListener);
    /**
     * 设置提示音
     */
    public int setReminderSound(int sid, byte soundNo, SetReminderSoundListener setReminderSoundListener);
    /**
     * 设置显示图像旋转模式
     */
    public int setVideoRotateMode(int ipcHandle, SetVideoRotateListener setVideoRotateListener);
    /**
     * 获取图像旋转模式
     */
    public int getVideoRotateMode( GetVideoRotateListener getVideoRotateListener);

    /**
     * 删除设备
     */
    public int deleteFactoryConfig(DeleteFactoryConfigListener deleteFactoryConfigListener);
    /**
     * 设置出厂参数
     */
    public int setFactoryParameter(final int sid, final int channel, final byte[] password, final byte[] buffer, final byte[] cloudStatus,final byte oMajorVersion, final byte oMinorVersion, final byte buildRevision,final byte buildNumber,   SetFactoryParameterListener factoryParameterListener);

    /**
     * 设置夜视模式
     */
    public int setinfrarednight(final int sid, final int channel, final int mode, final int isOn, SetInfraredNightListener setInfraredNightListener);

    /**
     * 获取夜视模式
     */
    public int getInfraredNight(GetInfraredNightListener getInfraredNightListener);

    /**
     * 设置视频长宽
     */
    public int setVideoLength(int sid, int pVideoLength,   SetVideoLengthListener setVideoLengthListener);
    /**
     * 获取PIR感应灵敏度
     */
    public int getPirSensitivity(PirSensitivityListener getPirSensitivityListener);

    /**
     *
     * @param ipcHandle 设备设备id esession
     * @param channelID 通道ID
     * @param filePath  文件路径
     * @param type      视频文件类型
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param remotePlayBackListener 远程回放接口
     * @return 1成功 2失败
     */
    public int remotePlayBackStart(final int ipcHandle, final int channelID, String filePath, final int type, final int startTime, final int endTime, final RemotePlayBackListener remotePlayBackListener);
    /**
     * 设置PIR感应灵敏度
     */
    public int setPirSensitivity(int mode, PirSensitivityListener setPirSensitivityListener);
    /**
     * 删除远程录像
     */
    public int delRemoteRecording(final int ipcHandle, final int channelID, final int type, final byte[] filePaths, final DelRemoteRecordingListener delRemoteRecordingListener);
    /**
     * 获取休眠时间
     * @param getDormancyTimeoutListener 休眠接口
     * @return 1成功 2失败
     */
    public int getDormancyTimeout(DormancyTimeoutListener getDormancyTimeoutListener);
    /**
     * 设置休眠时间
     * @param setDormacyTime 休眠时间
     * @param setDormancyTimeoutListener 休眠接口
     * @return 1成功 2失败
     */
    public int setDormancyTimeout(int setDormacyTime, DormancyTimeoutListener setDormancyTimeoutListener);
    /**
     * 获取设备wifi信息
     * @param getDeviceWifiInformationListener wifi信息接口
     * @return 1成功 2失败
     */
    public int getDeviceWifiInformation(GetDeviceWifiInformationListener getDeviceWifiInformationListener);

    /**
     * 获取设备信息
     * @param getDeviceInfoListener 设备信息接口
     * @return 1成功 2失败
     */
    public int getDeviceInfo(GetDeviceInfoListener getDeviceInfoListener);

    /**
     * 获取设备工作模式
     * @param listener 设备模式接口
     * @return 1成功 2失败
     */
     int getDeviceWorkingMode(DeviceWorkingModeListener listener);
    /**
     * 设置设备工作模式
     * @param listener 设备模式接口
     * @return 1成功 2失败
     */
     int setDeviceWorkingMode(int workingMode, DeviceWorkingModeListener listener);
    /**
     * 获取设备铃声列表
     * @param listener 设备铃声列表接口
     * @return 1成功 2失败
     */
     int getDeviceRingFiles(GetDeviceRingFileListListener listener);

    /**
     *
     * @param fileSize 文件大小
     * @param fileType 文件类型
     * @param soundDir 存放路径
     * @param cardFlag 备用
     * @param pdata 总数
     * @param addDeviceRingListener 增加设备铃声接口
     * @return 1成功 2失败
     */
     int addDeviceRingFile(final int fileSize, final int fileType, final byte soundDir, final byte cardFlag, final byte pdata, final byte[] ring_files, final DeviceRingListener addDeviceRingListener);

    /**
     *
     * @param pfile_name 文件名
     * @param playDeviceRingListener 播放设备铃声接口
     * @return 1成功 2失败
     */
     int playDeviceRingFile(final int pfile_name, final DeviceRingListener playDeviceRingListener) ;
    /**
     * 删除设备铃声接口
     *
     * @param pfile_name 文件名
     * @param deleteDeviceRingListener 删除设备铃声接口
     * @return 1成功 2失败
     */
     int deleteDeviceRingFile(final int pfile_name, final DeviceRingListener deleteDeviceRingListener);

    /**
     *
     * @param frequency 推送频率
     * @param setMotionDetectionPushFrequencyListener  监听接口
     * @return 1成功 2失败
     */
    int setMotionDetectionPushFrequency(final int frequency, SetMotionDetectionPushFrequencyListener  setMotionDetectionPushFrequencyListener);

    /**
     * Read counterpart of setMotionDetectionPushFrequency. The frequency comes back through the
     * listener.
     */
    int getMotionDetectionPushFrequency(GetMotionDetectionPushFrequencyListener getMotionDetectionPushFrequencyListener);

    /**
     * Takes no listener, so any reply can only come back through the int result.
     */
    int wakeupQuery(int time, List<String> pdata, byte[] function_switch, String appnotify,   int idump_sleep);

}
