/*
 * Wraps one camera reached through the TUTK IOTC and AV libraries. Static members handle
 * process-wide library setup, teardown and LAN discovery. Each instance holds one device's uid,
 * credentials, IOTC session id, AV channel index and worker threads. start() launches a connect
 * thread and a command-consumer thread, both handed this instance, and stop() tears the session
 * and those threads down. Nearly every device operation checks that an AV channel is open, records
 * the caller's listener in an inherited field, packs a fixed-layout byte buffer and passes it with
 * a numeric message type to avSendIOCtrl, which only appends it to cmdQueue. Connection-state
 * changes come back through MyHandle, which forwards them to the ClientP2pListener.
 */
package com.talleto.p2p.tutk.camera;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.entity.DeviceInfo;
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
import com.talleto.p2p.listener.LanSearchListener;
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
import com.talleto.p2p.tutk.thread.CommandConsumerThread;
import com.talleto.p2p.tutk.thread.DownloadVideoThread;
import com.talleto.p2p.tutk.thread.P2PConnectThread;
import com.talleto.p2p.tutk.thread.P2PReplyThread;
import com.talleto.p2p.tutk.utils.CmdModel;
import com.talleto.p2p.utils.Utils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class TutkP2pTool extends BaseP2PTool {
    private static String TAG = "TutkP2pTool";
    /**
     * A negative value means no AV channel is open. Every command method below returns -1 without
     * queuing anything while it is negative, and closeP2P resets it to -1 after stopping the
     * channel.
     */
    private int avIndex = -1;// 音视频通道ID
    public boolean replyisRunning = false;
    /**
     * Cleared by stop(); in this class isRun and setRun are its only other accessors.
     */
    private boolean run;
    /**
     * Assigned only in start(). stopPlayback interrupts and joins it without a null check, so
     * start() must have run before stopPlayback is called.
     */
    private Thread p2pThread;//P2P连接线程
    /**
     * Assigned in start(). stop() interrupts it and then waits for it to end.
     */
    private Thread cmdConsumerThread;//指令线程
    /**
     * Public and never assigned in this class. stop() only clears its isRunning flag, and only
     * when other code has set this field.
     */
    public P2PReplyThread p2PReplyThread;//回调解析线程
    /**
     * At most one download thread exists at a time. A non-null value means one was started and has
     * not yet been joined by stopDownloadVideo.
     */
    private Thread downloadVideoThread;//下载视频线程
    private boolean isDownload;//是否正在下载
    private ClientP2pListener mClientP2pListener;
    /**
     * Process-wide flag shared by every instance and guarding init(). It drops back to false only
     * when IOTC_Initialize2 fails or through setIsInit. DeInitialize leaves it true, so a later
     * init() does nothing unless setIsInit(false) is called first.
     */
    private static boolean isInit = false;//IOTC是否初始化
    /**
     * Kept apart from sid. stop() passes it to IOTC_Connect_Stop_BySID whenever it is
     * non-negative, and its default of 0 counts as non-negative there.
     */
    private int session;
    /**
     * Held around every enqueue in this class and around the native call in checkDeviceOnLine.
     * While that online check runs, every command on this instance waits to be queued.
     */
    private ReentrantLock TutkSendLock = new ReentrantLock();
    /**
     * Built by the no-argument Handler constructor during field initialisation, so it binds to the
     * Looper of the thread that constructs the tool. Constructing on a thread with no Looper makes
     * that constructor throw.
     */
    private MyHandle myHandle = new MyHandle();//操作UI
    /**
     * Filled only by avSendIOCtrl in this class; nothing here takes from it. It is created without
     * a capacity, so its bound is Integer.MAX_VALUE.
     */
    public BlockingQueue<CmdModel> cmdQueue = new LinkedBlockingQueue<CmdModel>(); //音视频指令队列

    /**
     * 构造p2pclient
     *
     * @param uid      视频通道ID，注册摄像头得到,不可修改！
     * @param user     用户名
     * @param password 用户密码
     * @param name     设备名称
     */
    private TutkP2pTool(String uid, String user, String password, String name) {
        this.uid = uid;
        this.user = user;
        this.password = password;
        this.name = name;
    }

    @Override
    public int getSid() {
        return sid;
    }

    /**
     * sid is read by stop, closeP2P, stopPlayback and checkSessionInfo, where any negative value
     * means there is no session.
     */
    @Override
    public void setSid(int sid) {
        this.sid = sid;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public int getAvIndex() {
        return avIndex;
    }

    /**
     * Setting a value of 0 or more opens the gate that every command method checks before it
     * queues anything.
     */
    public void setAvIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    public static boolean isIsInit() {
        return isInit;
    }

    /**
     * Lets other code reset the flag so that the next init() runs the library setup again, for
     * example after DeInitialize.
     */
    public static void setIsInit(boolean isInit) {
        TutkP2pTool.isInit = isInit;
    }

    @Override
    public boolean isPlayBack() {
        return isPlayBack;
    }

    /**
     * Must be set before start(), because start passes the value current at that moment into
     * P2PConnectThread. stop() skips closeP2P while this is true.
     */
    @Override
    public void setPlayBack(boolean isPlayBack) {
        this.isPlayBack = isPlayBack;
    }

    public boolean isDownload() {
        return isDownload;
    }

    /**
     * startDownloadVideo and stopDownloadVideo set this flag themselves, to true and false
     * respectively.
     */
    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    @Override
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    /**
     * Other classes post messages to this handler. Only messages with what == 1000 reach the state
     * listener, with arg1 used as the state.
     */
    public MyHandle getMyHandle() {
        return myHandle;
    }

    /**
     * 构造p2pclient
     *
     * @param uid      视频通道ID，注册摄像头得到,不可修改！
     * @param user     用户名
     * @param password 用户密码
     * @param name     设备名称
     */
    public static TutkP2pTool createP2PClient(String uid, String user, String password, String name) {
        // The only way to build an instance, since the constructor is private. Nothing connects
        // until start() is called.
        return new TutkP2pTool(uid, user, password, name);
    }

    /**
     * 设置用户和密码
     *
     * @param user     用户名
     * @param password 设备密码
     */
    @Override
    public void modifConfig(String uid, String user, String password) {
        // Replaces uid, user and password but leaves name unchanged.
        this.uid = uid;
        this.user = user;
        this.password = password;
    }

    /**
     * 局域网搜索
     * mLanSearchListener 局域网搜索回调
     **/
    public static void mLanSearch(LanSearchListener mLanSearchListener) {
        // Runs synchronously on the caller's thread. It starts an IOTC LAN search, then polls the
        // results once a second. The loop ends when a poll reports a negative count, or when a
        // listener is set and at least one device has been parsed and delivered.
        List<DeviceInfo> deviceList = new ArrayList<>();
        // One 16-byte buffer is reused for every device's name field; each device's copy
        // overwrites all 16 bytes.
        byte[] out_buf = new byte[16];
        boolean isSearchDevice = true;
        Log.e(TAG, "mLanSearch start");
        st_SearchDeviceInfo[] device_info;
        int[] devCount = new int[1];
        int ret = IOTCAPIs.IOTC_Search_Device_Start(5000, 100);
        Log.e(TAG, "ret:" + ret);
        while (isSearchDevice) {
            // Each call replaces device_info and writes the number of entries into devCount[0]. A
            // negative count ends the loop at once.
            device_info = IOTCAPIs.IOTC_Search_Device_Result(devCount, 0);
            if (devCount[0] < 0) {
                Log.e(TAG, "mLanSearch < 0");
                break;
            }
            // deviceList lives across polls, but it is handed over as soon as it is non-empty. It
            // therefore only ever holds the devices parsed in the first poll that yields at least
            // one.
            for (int i = 0; i < devCount[0]; i++) {
                try {
                    // UID and IP are decoded as UTF-8 over the full array length, so any trailing
                    // zero bytes remain as characters in the strings.
                    String ID = new String(device_info[i].UID, 0, device_info[i].UID.length, "utf-8");
                    String devip = new String(device_info[i].IP, 0, device_info[i].IP.length, "utf-8");
                    // These defaults are kept when DeviceName is null or shorter than 8 bytes:
                    // empty name and model, zero low, high and vendor, and visitor 1.
                    String devname = "";
                    int vendor = 0;
                    int low = 0;
                    int high = 0;
                    String model = "";
                    int visitor = 1;
                    if (null != device_info[i].DeviceName) {
                        Utils.bytesToHexString(device_info[i].DeviceName);
                        int length = device_info[i].DeviceName.length;
                        // DeviceName is read as fixed fields of decimal digit text: bytes 0–15
                        // name, 16–17 low, 18–19 high, 20–21 vendor. When it is longer than 22
                        // bytes, 22–29 model and 30–31 visitor follow. For example, the characters
                        // '1','2' at 16–17 give low = 12.
                        if (length >= 8) {
                            Log.e("hex", Utils.byteToHexString(device_info[i].DeviceName, " "));

                            System.arraycopy(device_info[i].DeviceName, 0, out_buf, 0, out_buf.length);
                            devname = new String(out_buf, 0, out_buf.length, "utf-8");
                            byte[] first = new byte[2];
                            System.arraycopy(device_info[i].DeviceName, 16, first, 0, first.length);
                            // A two-byte field that is not plain decimal text, such as " 7", makes
                            // parseInt throw NumberFormatException. The catch below then drops
                            // only this device.
                            low = Integer.parseInt(new String(first, 0, first.length, "utf-8"));
                            byte[] second = new byte[2];
                            System.arraycopy(device_info[i].DeviceName, 18, second, 0, second.length);
                            high = Integer.parseInt(new String(second, 0, second.length, "utf-8"));
                            byte[] third = new byte[2];
                            System.arraycopy(device_info[i].DeviceName, 20, third, 0, third.length);
                            vendor = Integer.parseInt(new String(third, 0, third.length, "utf-8"));
                            if (length > 22) {
                                byte[] four = new byte[8];
                                System.arraycopy(device_info[i].DeviceName, 22, four, 0, four.length);
                                model = new String(four, 0, four.length, "utf-8");
                                byte[] fifth = new byte[2];
                                System.arraycopy(device_info[i].DeviceName, 30, fifth, 0, fifth.length);
                                visitor = Integer.parseInt(new String(fifth, 0, fifth.length, "utf-8"));

                            }
                        }
                    }

                    Log.e(TAG, "mLanSearch uuid " + ID + " ip " + devip + " deviceNo " + devname + " status " + vendor + " pid " + model + " nightVision " + visitor);
                    // Reached only when every field parse succeeded. The listener later receives
                    // this list object itself.
                    deviceList.add(new DeviceInfo(ID, devname, devip, vendor, low, high, model, visitor));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Delivery ends the loop after this poll. With a null listener, the loop only ends
            // when a poll returns a negative count.
            if (mLanSearchListener != null && deviceList.size() > 0) {
                mLanSearchListener.mLanSearchDeviceList(deviceList);
                isSearchDevice = false;
            }
            try {
                // The 1000 ms pause also runs once after the delivering poll, before the loop
                // condition is checked again.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                // Catching the exception clears the thread's interrupt status, so the search
                // simply carries on with the next poll.
                e1.printStackTrace();
            }
        }
        // The search is stopped on both exit paths. mLanSearchFinsh then follows whenever a
        // listener is set, even if no device was found.
        IOTCAPIs.IOTC_Search_Device_Stop();
        if (mLanSearchListener != null) {
            mLanSearchListener.mLanSearchFinsh();
        }
    }

    /**
     * 初始化IOTC和AV，必须初始化，进入其他页面
     */
    public static void init() {
        // Double-checked initialisation. The unsynchronised test skips the class lock once setup
        // has succeeded, and the inner test stops two threads that both passed the first check
        // from initialising twice.
        if (!isInit)
            synchronized (TutkP2pTool.class) {//全局仅需初始化一次
                if (!isInit) {
                    // The flag is raised before the native call and lowered again on failure, so a
                    // failed initialisation can be retried by a later init().
                    isInit = true;
                    // 初始化IOTCAPIs服务
                    if (0 != IOTCAPIs.IOTC_Initialize2(0)) {
                        Log.e(TAG, "IOTCAPIs_Device exit...!!\n");
                        isInit = false;
                        return;
                    } else {
                        isInit = true;
                    }
                    // The AV layer is initialised only after IOTC succeeded; the two version
                    // strings are then written to the log.
                    AVAPIs.avInitialize(32);
                    Log.e("IOTCAPI VERSION", getIOTCAPis());
                    Log.e("AVPI VERSION", getAVAPis());
                }
            }

    }

    private static String getIOTCAPis() {
        final int[] version = new int[1];
        IOTCAPIs.IOTC_Get_Version(version);
        int iotcVersion = version[0];
        byte[] bytes = new byte[4];
        StringBuffer sb = new StringBuffer();
        // The & 0xff in the return turns bytes above 127 into 128–255 rather than negative
        // numbers. For example, 0xC8 prints as 200, not -56.
        bytes[3] = (byte) (iotcVersion);
        bytes[2] = (byte) (iotcVersion >>> 8);
        bytes[1] = (byte) (iotcVersion >>> 16);
        bytes[0] = (byte) (iotcVersion >>> 24);
        return sb.append(bytes[0] & 0xff).append('.').append(bytes[1] & 0xff).append('.').append(bytes[2] & 0xff).append('.').append(bytes[3] & 0xff).toString();
    }

    /**
     * Same byte-splitting scheme as getIOTCAPis, applied to the AV API version.
     */
    private static String getAVAPis() {
        int avver = AVAPIs.avGetAVApiVer();
        byte[] bytes = new byte[4];
        StringBuffer sb = new StringBuffer();
        bytes[3] = (byte) (avver);
        bytes[2] = (byte) (avver >>> 8);
        bytes[1] = (byte) (avver >>> 16);
        bytes[0] = (byte) (avver >>> 24);
        return sb.append(bytes[0] & 0xff).append('.').append(bytes[1] & 0xff).append('.').append(bytes[2] & 0xff).append('.').append(bytes[3] & 0xff).toString();
    }

    /**
     * 销毁IOTC和AV服务，退出应用
     */
    public static void DeInitialize() {
        // Tears down in the reverse of init's order, AV before IOTC. isInit is left true.
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }

    /**
     * 启动p2p
     */
    @Override
    public void start() {
        // Each call creates and starts a new pair of threads. Calling start() twice runs a second
        // pair alongside the first. The thread name carries the uid for log identification.
        p2pThread = new Thread(new P2PConnectThread(isPlayBack, this), "P2PLinkThread Thread:" + this.uid);
        p2pThread.start();
        Log.i(TAG, "start:" + this.uid);
        // Both workers receive this same instance, so they share its fields, its cmdQueue and its
        // handler.
        cmdConsumerThread = new Thread(new CommandConsumerThread(this), "CommandConsumerThread Thread");
        cmdConsumerThread.start();// 启动指令线程
    }

    @Override
    public void stop() {
        // In live mode, closeP2P stops the AV channel, closes the session and sets sid to -1. The
        // avClientExit below therefore runs only in playback mode, where sid is still set.
        if (!isPlayBack) {
            closeP2P();
        }
        // The session id is stopped independently of sid, on both the live and the playback path.
        if (session >= 0) {
            IOTCAPIs.IOTC_Connect_Stop_BySID(session);
        }
        if (sid >= 0) {
            AVAPIs.avClientExit(sid, 0);
        }
        // Cleared only after the native teardown calls have returned.
        run = false;
        if (p2PReplyThread != null) {
            // The reply thread is only told to stop through its flag; it is not interrupted or
            // joined here.
            p2PReplyThread.isRunning = false;
        }
        if (cmdConsumerThread != null) {
            try {
                // Interrupt first, then join: the join blocks the caller until the consumer thread
                // ends. If the caller is interrupted while waiting, the wait is abandoned and that
                // thread may still be running.
                cmdConsumerThread.interrupt();
                cmdConsumerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void closeP2P() {
        // avClientStop runs only when a channel is open. IOTC_Session_Close below is called with
        // the current sid without a check.
        if (avIndex >= 0) {
            Log.e(TAG, "avClientStop start " + "");
            AVAPIs.avClientStop(avIndex);
            Log.e(TAG, "avClientStop end");
            avIndex = -1;
        }
        Log.e(TAG, "IOTC_Session_Close start");
        IOTCAPIs.IOTC_Session_Close(sid);
        Log.e(TAG, "IOTC_Session_Close end");
        // Marking the session closed here is what makes stop() skip avClientExit after closeP2P.
        sid = -1;
    }


    /******************************************
     * 方法间的回调
     ********************************************/
    public class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1000 is handled, and other message types are ignored. uid is read when
            // the message is handled, so a modifConfig in between reports the new uid. With no
            // listener set, the message is dropped.
            if (msg.what == 1000) {
                int arg = msg.arg1;
                if (mClientP2pListener != null) {
                    mClientP2pListener.P2pState(uid, arg);
                }
            }
        }
    }


    /**
     * client的tutk p2p连接状态回调
     */
    @Override
    public void setClientP2pListener(final ClientP2pListener mClientP2pListener) {
        // Replaces any earlier listener; null is allowed, because MyHandle checks for it before
        // each call.
        this.mClientP2pListener = mClientP2pListener;
    }


    /**
     * 回调
     */
    @Override
    public void setUpdatePwdListener(UpdatePwdListener updatePwdListener) {
        // Only stores the listener in the inherited field; no command is queued.
        this.updatePwdListener = updatePwdListener;
    }

    @Override
    public void setWifiListener(SetWifiListener setWifiListener) {
        this.setWifiListener = setWifiListener;
    }

    @Override
    public void getWifiListListener(GetWifiListener getWifiListener) {
        // Registers the listener only; the request itself is queued by getDeviceWifiList.
        this.getWifiListener = getWifiListener;
    }


    /**************************************
     * 可操作的方法
     ****************************************/
    /**
     * 修改admin账户密码
     */
    @Override
    public int updatePassWord(String oldPassWord, String newPassword) {
        // Shared pattern of the command methods: -1 when no AV channel is open, otherwise
        // avSendIOCtrl's result. That result is 1 whenever the command is queued, which says
        // nothing about delivery or a device reply.
        int ret = -1;
        if (avIndex >= 0) {
            // 64-byte layout: old password at 0–31 and new password at 32–63, both encoded with
            // the platform default charset. A new password over 32 bytes makes arraycopy throw
            // IndexOutOfBoundsException. A longer old password has its tail overwritten by the new
            // one.
            byte[] out_buff = new byte[64];
            byte[] mInArray = oldPassWord.getBytes();
            System.arraycopy(mInArray, 0, out_buff, 0, mInArray.length);

            byte[] mInArray2 = newPassword.getBytes();
            System.arraycopy(mInArray2, 0, out_buff, 32, mInArray2.length);
            // The lock is released right after queuing; no other work happens while it is held.
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 818, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * ipnc(m1s)设置wifi
     */
    @Override
    public int setIPNCWifiInfo(byte[] wifiNmae, String password, byte wifiType, byte wifiKeyFormat, byte wifiExist) {
        int ret = -1;
        if (avIndex >= 0) {
            // 76-byte layout: network name at 0–31, password at 32–63, type at 64, key format at
            // 65, exist flag at 66, and bytes 67–75 stay zero.
            byte[] out_buff = new byte[76];// 结构体
            byte[] mInArray = null;
            for (int i = 0; i < 76; i++) {
                out_buff[i] = (byte) 0;
            }
            // The name is taken as raw bytes, while the password goes through the default charset.
            // Name bytes past offset 31 are overwritten by the password copy, and a name longer
            // than 76 bytes throws.
            System.arraycopy(wifiNmae, 0, out_buff, 0, wifiNmae.length);

            byte[] mInArray2 = password.getBytes();
            System.arraycopy(mInArray2, 0, out_buff, 32, mInArray2.length);

            mInArray = new byte[1];
            mInArray[0] = wifiType; // WIFI类型–0：无密码，1：WEP，2：WPA2
            System.arraycopy(mInArray, 0, out_buff, 64, mInArray.length);

            mInArray[0] = wifiKeyFormat; // 密码为WEP时才有效
            System.arraycopy(mInArray, 0, out_buff, 65, mInArray.length);

            out_buff[66] = wifiExist;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 834, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getDeviceWifiList() {
        // Sends a four-byte all-zero body. No listener is taken here.
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[4];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 832, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * 格式化SD卡
     */
    @Override
    public int formatSdCard(FormatSdCardListener formatSdCardListener) {
        if (avIndex >= 0) {
            // As in the other command methods, the listener is recorded only when the command will
            // be queued. On a -1 return, whatever listener was stored before stays in place.
            this.formatSdCardListener = formatSdCardListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = 0;
            }
            // avIndex is written into byte 0 truncated to its low 8 bits, for example 3 becomes
            // 0x03. Several request bodies below start the same way.
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 896, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /********************************
     * m1s
     ***************************************/
    /**
     * 质量配置
     *
     * @param channel              通道
     * @param level                清晰度
     */
    @Override
    public int setIPNCStreamCtrl(int channel, byte level, SetVideoSharpnessListener setVideoSharpnessListener) {
        // 8-byte layout: channel encoded by Utils.intTobyte at offset 0, level at offset 4, and
        // the remaining bytes zero.
        int ret = -1;
        if (avIndex >= 0) {
            this.setVideoSharpnessListener = setVideoSharpnessListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < 8; i++) {
                out_buff[i] = 0;
            }
            byte[] mInarray = null;
            mInarray = Utils.intTobyte(channel);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);
            mInarray = new byte[1];
            mInarray[0] = level;
            System.arraycopy(mInarray, 0, out_buff, 4, mInarray.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 800, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;

    }


    /**
     * 获取图像质量配置
     */
    @Override
    public int getIPNCStreamCtrl(GetVideoSharpnessListener getVideoSharpnessListener) {
        // The request body is eight zero bytes.
        int ret = -1;
        if (avIndex >= 0) {
            this.getVideoSharpnessListener = getVideoSharpnessListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 802, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * 设置图像像转方式
     */
    @Override
    public int setVideoRotateMode(int type, SetVideoRotateListener setVideoRotateListener) {
        // Layout: avIndex at byte 0 and the low byte of type at byte 4. For example, type 258
        // (0x102) is sent as 2.
        int ret = -1;
        if (avIndex >= 0) {
            this.setVideoRotateListener = setVideoRotateListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            byte[] mInarray = null;
            mInarray = new byte[1];
            mInarray[0] = (byte) type;
            System.arraycopy(mInarray, 0, out_buff, 4, mInarray.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 880, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * 获取视频图像翻转方式
     */
    @Override
    public int getVideoRotateMode(GetVideoRotateListener getVideoRotateListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.getVideoRotateListener = getVideoRotateListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 882, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * 获取设备基本信息
     */
    @Override
    public int getDeviceInfo(GetDeviceInfoListener getDeviceInfoListener) {
        // Only byte 0 carries data, the channel index; the rest is zero.
        int ret = -1;
        if (avIndex >= 0) {
            this.getDeviceInfoListener = getDeviceInfoListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 816, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /********************************
     * 室内机操作
     ***************************************/

    /**
     * 获取设备编号
     */
    @Override
    public int getDeviceNo(GetDeviceNoListener getDeviceNoListener) {
        // Same -1 and queuing rule as the others, written with early returns; the body is four
        // zero bytes.
        if (avIndex >= 0) {
            this.getDeviceNoListener = getDeviceNoListener;
            byte[] out_buff = new byte[4];
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 61446, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public int getVideoLength(GetVideoLengthListener getVideoLengthListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.getVideoLengthListener = getVideoLengthListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61470, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setVideoLength(int sengments, int totalSize, SetVideoLengthListener setVideoLengthListener) {
        // 8-byte layout: segment count encoded at offset 0 and total size at offset 4.
        int ret = -1;
        if (avIndex >= 0) {
            this.setVideoLengthListener = setVideoLengthListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            byte[] mInarray = null;
            mInarray = Utils.intTobyte(sengments);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);
            byte[] mInarray2 = Utils.intTobyte(totalSize);
            System.arraycopy(mInarray2, 0, out_buff, 4, mInarray2.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61472, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getVideoMode(GetVideoModeListener getVideoModeListener) {
        if (avIndex >= 0) {
            this.getVideoModeListener = getVideoModeListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 786, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public int setVideoMode(int type, int loopTime, int preRecord, SetVideoModeListener setVideoModeListener) {
        // 20-byte layout: avIndex at 0, low byte of type at 4, bytes 8–11 zero, loopTime at 12 and
        // preRecord at 16. The literal length 20 equals the buffer size.
        int ret = -1;
        if (avIndex >= 0) {
            this.setVideoModeListener = setVideoModeListener;
            byte[] out_buff = new byte[20];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }

            out_buff[0] = (byte) avIndex;
            out_buff[4] = (byte) type;
            byte[] mInarray = Utils.intTobyte(loopTime);
            byte[] mInarray2 = Utils.intTobyte(preRecord);
            System.arraycopy(mInarray, 0, out_buff, 12, mInarray.length);
            System.arraycopy(mInarray2, 0, out_buff, 16, mInarray2.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 784, out_buff, 20);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int restartDevice(RestartDeviceListener restartDeviceListener) {
        // Only queues the request; the listener is stored for the reply.
        int ret = -1;
        if (avIndex >= 0) {
            this.restartDeviceListener = restartDeviceListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61460, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }


    /**
     * 设备指示灯状态查询
     */
    @Override
    public int getPowerLight(GetPowerLightListener getPowerLightListener) {
        if (avIndex >= 0) {
            this.getPowerLightListener = getPowerLightListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 61466, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * 设备指示灯
     *
     * @param status {@code 0 :常亮 ,1 : 闪烁 , 2 : 间断闪}
     */
    @Override
    public int setPowerLight(byte status, SetPowerLightListener setPowerLightListener) {
        // status goes to byte 4, and bytes 0–3 stay zero; unlike getPowerLight, the channel index
        // is not written.
        if (avIndex >= 0) {
            this.setPowerLightListener = setPowerLightListener;
            byte[] out_buff = new byte[8];
            out_buff[4] = status;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 61468, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * 设置时间格式
     */
    @Override
    public int setTimeFormat(int mode, SetTimeFormatListener setTimeFormatListener) {
        // The body is five bytes with only the low byte of mode at offset 0.
        int ret = -1;
        if (avIndex >= 0) {
            this.setTimeFormatListener = setTimeFormatListener;
            byte[] out_buff = new byte[5];
            out_buff[0] = (byte) mode;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61484, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getTimeFormat(GetTimeFormatListener getTimeFormatListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.getTimeFormatListener = getTimeFormatListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61482, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setTime(int year, int month, SetTimeListener setTimeListener) {
        // Layout: year encoded at offset 0 and the low byte of month at offset 4; bytes 5–7 stay
        // zero, and no other date or time parts are sent.
        int ret = -1;
        if (avIndex >= 0) {
            this.setTimeListener = setTimeListener;
            byte[] out_buff = new byte[8];
            byte[] mInarray = Utils.intTobyte(year);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);

            byte[] mInarray2 = new byte[1];
            mInarray2[0] = (byte) month;
            System.arraycopy(mInarray2, 0, out_buff, 4, mInarray2.length);

            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61480, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /**
     * 获取红外夜视模式
     */
    @Override
    public int getInfraredNight(GetInfraredNightListener getInfraredNightListener) {
        // Body: avIndex in byte 0, the rest zero.
        if (avIndex >= 0) {
            this.getInfraredNightListener = getInfraredNightListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 61452, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * 设置红外夜视
     */
    @Override
    public int setinfrarednight(int mode, int enable, int startTime, int endTime, SetInfraredNightListener setInfraredNightListener) {
        // 20-byte layout: avIndex at 0, low byte of mode at 4, low byte of enable at 8, startTime
        // encoded at 12 and endTime at 16.
        int ret = -1;
        if (avIndex >= 0) {
            this.setInfraredNightListener = setInfraredNightListener;
            byte[] out_buff = new byte[20];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            out_buff[0] = (byte) avIndex;
            out_buff[4] = (byte) mode;
            out_buff [8] = (byte)enable;
            byte[] mStartTime =Utils.intTobyte(startTime);
            byte[] mEndTime =Utils.intTobyte(endTime);
            System.arraycopy(mStartTime,0,out_buff,12,mStartTime.length);
            System.arraycopy(mEndTime,0,out_buff,16,mEndTime.length);

            // The finished buffer is logged as hex before it is queued.
            Log.e("ioMsg", Utils.byteToHexString(out_buff, " "));
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61450, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setMotionDerect(int enable, int sensibility, int delayTime, int defenceAreaTotal, int defenceAreaNumber,byte[] rect,
                               SetMotionDetectionDensitivityListener setMotionDetectionDensitivityListener) {
        // 90-byte layout: avIndex at 0, low byte of enable at 4, sensibility at 8, delayTime at
        // 12, area total at 16 and area number at 17. rect is copied from 18 onward, so it may
        // hold at most 72 bytes; a longer or null rect throws.
        int ret = -1;
        if (avIndex >= 0) {
            this.setMotionDetectionDensitivityListener = setMotionDetectionDensitivityListener;
            byte[] out_buff = new byte[90];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            out_buff[0] = (byte) avIndex;
            out_buff[4]=(byte)enable;
            byte[]mBBuf = Utils.intTobyte(sensibility);
            System.arraycopy(mBBuf, 0, out_buff, 8, mBBuf.length);
            byte[] mRBuf = Utils.intTobyte(delayTime);
            System.arraycopy(mRBuf, 0, out_buff, 12, mRBuf.length);
            out_buff[16]=(byte)defenceAreaTotal;
            out_buff[17]=(byte)defenceAreaNumber;
            System.arraycopy(rect, 0, out_buff, 18, rect.length);
            Log.e("send", Utils.byteToHexString(out_buff, " "));
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 804, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getMotionDerect(GetMotionDetectionDensitivityListener getMotionDetectionDensitivityListener) {
        // The read request uses the same 90-byte size as the write, with only avIndex set.
        if (avIndex >= 0) {
            this.getMotionDetectionDensitivityListener = getMotionDetectionDensitivityListener;
            byte[] out_buff = new byte[90];
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 806, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public int setMotionDetectionPushFrequency(int mPushFrequency, SetMotionDetectionPushFrequencyListener setMotionDetectionPushFrequencyListener) {
        // The frequency int is encoded at offset 0 of an 8-byte body; bytes 4–7 stay zero.
        int ret = -1;
        if (avIndex >= 0) {
            this.setMotionDetectionPushFrequencyListener = setMotionDetectionPushFrequencyListener;
            byte[] out_buff = new byte[8];
            byte[] mInarray2 = null;
            mInarray2 = Utils.intTobyte(mPushFrequency);
            System.arraycopy(mInarray2, 0, out_buff, 0, mInarray2.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61498, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getMotionDetectionPushFrequency(GetMotionDetectionPushFrequencyListener getMotionDetectionPushFrequencyListener) {
        if (avIndex >= 0) {
            this.getMotionDetectionPushFrequencyListener = getMotionDetectionPushFrequencyListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            int ret = avSendIOCtrl(avIndex, 61496, out_buff, out_buff.length);
            TutkSendLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public int getVideoList(int timeStart, int timeStop, GetVideoListListener getVideoListListener) {
        // 12-byte layout: timeStart at offset 0, timeStop at offset 4, and bytes 8–11 zero.
        int ret = -1;
        if (avIndex >= 0) {
            this.getVideoListListener = getVideoListListener;
            byte[] out_buff = new byte[12];
            byte[] mInarray = Utils.intTobyte(timeStart);
            byte[] mInarray2 = Utils.intTobyte(timeStop);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);
            System.arraycopy(mInarray2, 0, out_buff, 4, mInarray2.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61474, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int remotePlayBackStart(int index, int hasCard, String path, int cmd, int offset, int time, RemotePlayBackListener remotePlayBackListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.remotePlayBackListener = remotePlayBackListener;
            // 24-byte layout: avIndex at 0, index at 4, hasCard at 8, path bytes from 12, and
            // bytes 20 onward chosen below.
            byte[] out_buff = new byte[24];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;

            }
            out_buff[0] = (byte) avIndex;
            out_buff[4] = (byte) index;
            out_buff[8] = (byte) hasCard;
            // Bytes from Utils.getTieBytes(path, 1) should end by offset 20. Anything past that is
            // overwritten by the time or cmd/offset writes, and more than 12 bytes beyond offset
            // 12 throws.
            byte[] mInarray = Utils.getTieBytes(path, 1);
            System.arraycopy(mInarray, 0, out_buff, 12, mInarray.length);
            // A non-negative time is encoded at 20. Otherwise single bytes are used, for example
            // time = -1, cmd = 2, offset = 5 gives byte 20 = 2 and byte 21 = 5.
            if (time >= 0) {
                byte[] mInarray2 = Utils.intTobyte(time);
                System.arraycopy(mInarray2, 0, out_buff, 20, mInarray2.length);
            } else {
                out_buff[20] = (byte) cmd;
                out_buff[21] = (byte) offset;
            }
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 794, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int delRemoteRecording(int index, int startTime, int endTime, byte[] times, DelRemoteRecordingListener delRemoteRecordingListener) {
        // Layout: low byte of index at 0, startTime at 4, endTime at 8, entry count at 12, then
        // the times array from 16. A null times throws before anything is queued.
        int ret = -1;
        if (avIndex >= 0) {
            this.delRemoteRecordingListener = delRemoteRecordingListener;
            byte[] out_buff = new byte[16 + times.length];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;

            }
            out_buff[0] = (byte) index;
            byte[] mInarray = Utils.intTobyte(startTime);
            System.arraycopy(mInarray, 0, out_buff, 4, mInarray.length);
            byte[] mInarray2 = Utils.intTobyte(endTime);
            System.arraycopy(mInarray2, 0, out_buff, 8, mInarray2.length);

            // The count is times.length / 4 rounded down. A 12-byte array gives 3 and a 28-byte
            // buffer; a 10-byte array gives 2, yet all 10 bytes are still copied.
            byte[] mInarrayTims = Utils.intTobyte(times.length / 4);
            System.arraycopy(mInarrayTims, 0, out_buff, 12, mInarrayTims.length);
            System.arraycopy(times, 0, out_buff, 16, times.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61476, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int videoDownload(String name, int startTime, int endTime, int submid,int cmd, VideoDownloadListener videoDownloadListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.videoDownloadListener = videoDownloadListener;
            // 14-byte layout: name bytes from offset 0, then four single bytes at 8–11, with bytes
            // 12–13 zero.
            byte[] out_buff = new byte[14];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;

            }
            byte[] mInarray = Utils.getTieBytes(name, 1);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);

            // Each int is truncated to its low byte, for example startTime 300 is sent as 44.
            // These writes come after the name copy, so they win over any name bytes that reach
            // offset 8.
            out_buff[8] = (byte) startTime;
            out_buff[9] = (byte) endTime;
            out_buff[10] = (byte) submid;
            out_buff[11] = (byte) cmd;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61478, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int PTZCommand(int ptzCmd, int ptzTime, int pointIndex,int ptzStartTime, int ptzEndTime, int flag,
                          PTZCommandListener ptzCommandListener) {
        // 17-byte layout: command at 0, time at 1, bytes 2–5 zero, mode at 6, point index at 7,
        // start time at 8, end time at 12, and flag at 16.
        int ret = -1;
        if (avIndex >= 0) {
            this.ptzCommandListener = ptzCommandListener;
            byte[] out_buff = new byte[17];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;
            }
            // 区间巡航
            out_buff[0] = (byte) ptzCmd;
            out_buff[1] = (byte) ptzTime;
            out_buff[6] = (byte)0;//0:区间巡航,1:预置点巡航
            out_buff[7] = (byte) pointIndex;//预置点下标
            out_buff[16] = (byte) flag;//1:开,2：关

            // Both times are encoded into four-byte slots, at offsets 8 and 12.
            byte[] mInarray = Utils.intTobyte(ptzStartTime);
            byte[] mInarray2 = Utils.intTobyte(ptzEndTime);

            System.arraycopy(mInarray, 0, out_buff, 8, mInarray.length);
            System.arraycopy(mInarray2, 0, out_buff, 12, mInarray2.length);

            Log.e("ioMsg-ptzStartTime4", ""
                    + Utils.byteToHexString(out_buff, " "));
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 4097, out_buff,
                    out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getReminderSound(GetReminderSoundListener getReminderSoundListener) {
        int ret = -1;
        if (avIndex >= 0) {
            // This listener is stored in reminderSoundListener, a field name that differs from the
            // parameter name.
            this.reminderSoundListener = getReminderSoundListener;
            byte[] out_buff = new byte[8];
            for (int i = 0; i < out_buff.length; i++) {
                out_buff[i] = (byte) 0;

            }
            out_buff[0] = (byte) avIndex;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61462, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setReminderSound(int status, byte status2, SetReminderSoundListener setReminderSoundListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.setReminderSoundListener = setReminderSoundListener;
            // Layout: status encoded at offset 0 and status2 at offset 4; bytes 5–7 stay zero.
            byte[] out_buff = new byte[8];
            byte[] mInarray = Utils.intTobyte(status);
            System.arraycopy(mInarray, 0, out_buff, 0, mInarray.length);

            byte[] mInarray2 = {status2};
            System.arraycopy(mInarray2, 0, out_buff, 4, mInarray2.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61464, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    /*========================================================
	 * 下载视频线程开始下载
	 ==========================================================*/
    @Override
    public void startDownloadVideo() {
        // Only one download thread runs at a time; a call while the reference is set does nothing.
        // isDownload is set before Thread.start, so the new thread is guaranteed to see true.
        if (downloadVideoThread == null) {
            isDownload = true;
            downloadVideoThread = new Thread(new DownloadVideoThread(this), "DownloadVideoThread Thread");
            downloadVideoThread.start();
        } else {
            return;
        }
    }

    @Override
    public void stopDownloadVideo() {
        // The flag is cleared first; join then blocks the caller until the download thread
        // returns.
        isDownload = false;
        if (downloadVideoThread != null) {
            try {
                downloadVideoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The reference is cleared even when the join was interrupted, so the next
            // startDownloadVideo builds a fresh thread.
            downloadVideoThread = null;
        } else {
            return;
        }
    }

    /** 停止播放 */
    @Override
    public void stopPlayback() {
        // The AV channel is stopped when sid is non-negative, whatever avIndex holds. The connect
        // thread is then interrupted and joined. An interrupted join is only printed; a null
        // p2pThread raises NullPointerException, which is not caught here.
        try {
            if (sid >= 0) {
                Log.e("avIndex", String.valueOf(avIndex));
                AVAPIs.avClientStop(avIndex);
            }
            p2pThread.interrupt();
            p2pThread.join();
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public int getDeviceWifiInformation(final GetDeviceWifiInformationListener getDeviceWifiInformationListener) {
        int ret = -1;
        if (avIndex >= 0) {

            this.getDeviceWifiInformationListener = getDeviceWifiInformationListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61486, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int deviceConfiguration(int modalType, byte[] xmlData, DeviceConfigurationListener configurationListener) {
        return 0;
    }

    @Override
    public int setCloudVideoSwitchStatus(int enable, SetCloudVideoSwitchStatusListener setCloudVideoSwitchStatusListener) {
        // The low byte of enable goes to offset 0 of a four-byte body.
        int ret = -1;
        if (avIndex >= 0) {

            this.setCloudVideoSwitchStatusListener = setCloudVideoSwitchStatusListener;
            byte[] out_buff = new byte[4];
            out_buff[0] = (byte) enable;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61490, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getCloudVideoSwitchStatus(final GetCloudVideoSwitchStatusListener getCloudVideoSwitchStatusListener) {
        int ret = -1;
        if (avIndex >= 0) {

            this.getCloudVideoSwitchStatusListener = getCloudVideoSwitchStatusListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61488, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public void startPlayback(BaseVideoPlayTool baseVideoPlayTool, PlayVideoListener playVideoListener) {

    }

    @Override
    public SessionInfo checkSessionInfo() {
        // Without a session, an empty SessionInfo is returned. Otherwise the mode and remote IP
        // are copied from IOTC_Session_Check_Ex's result structure.
        SessionInfo sessionInfo = new SessionInfo();
        if (sid >= 0) {
            St_SInfoEx ex = new St_SInfoEx();
            IOTCAPIs.IOTC_Session_Check_Ex(sid, ex);
            sessionInfo.setMode(ex.Mode);
            sessionInfo.setRemoteIP(Utils.toString(ex.RemoteIP));
        }
        return sessionInfo;
    }

    @Override
    public int setFactoryParameter(int header,int coordinate,  byte[] baimian,
                                   byte[] longorcode,byte[] wifiname,
                                   byte netmod,byte bizi,byte workmod,byte stroage,
                                   SetFactoryParameterListener setFactoryParameterListener) {
        int ret = -1;
        if (avIndex >= 0) {

            this.factoryParameterListener = setFactoryParameterListener;
            // 42-byte layout: header at 0, coordinate at 1, baimian from 2, longorcode from 22,
            // then wifiname and four flag bytes.
            byte[] out_buff = new byte[42];

            out_buff[0] = (byte) header;
            out_buff[1] = (byte) coordinate;

            // If baimian is longer than 20 bytes, its tail is overwritten by longorcode.
            System.arraycopy(baimian, 0, out_buff, 2, baimian.length);
            System.arraycopy(longorcode, 0, out_buff, 22, longorcode.length);
            // wifiname 紧跟在 longorcode 之后，其后依次为四个标志字节
            System.arraycopy(wifiname, 0, out_buff, 22+longorcode.length, wifiname.length);

            // For example, longorcode of 10 bytes and wifiname of 6 bytes put wifiname at 32 and
            // the flags at 38–41, filling the buffer exactly. Any combined length over 16 throws.
            out_buff[22+longorcode.length+wifiname.length] = netmod;
            out_buff[22+longorcode.length+wifiname.length+1] = bizi;
            out_buff[22+longorcode.length+wifiname.length+2] = workmod;
            out_buff[22+longorcode.length+wifiname.length+3] = stroage;

            Log.e(TAG, Utils.byteToHexString(out_buff, " "));
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 65280, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int deleteFactoryConfig(DeleteFactoryConfigListener deleteFactoryConfigListener) {
        int ret = -1;
        if (avIndex >= 0) {

            this.deleteFactoryConfigListener = deleteFactoryConfigListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 65282, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }


    /**
     * 不同设备不同消息类型,空实现
     */
    @Override
    public int wakeupQuery(int type, List<String> notification, byte[] out_buff, String iotCMDHNMessage, int tenSecond) {
        return 0;
    }

    /**
     * 测试设备主要功能
     */
    @Override
    public int TestDevice(byte[] out_buff, TestDeviceListener testDeviceListener) {
        // The caller supplies the whole payload; only the listener is recorded here.
        int ret = -1;
        if (avIndex >= 0) {

            this.testDeviceListener = testDeviceListener;
            // The length is passed as out_buff.length cast to byte, for example a 20-byte buffer
            // gives 20.
            byte mBuf = (byte)out_buff.length;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 65284, out_buff, mBuf);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setDeviceWorkingMode(int mode, DeviceWorkingModeListener setDeviceWorkingModeListener) {
        // Set and get store their listeners in two separate inherited fields, although both use
        // DeviceRingVolumeListener's sibling type DeviceWorkingModeListener.
        int ret = -1;
        if (avIndex >= 0) {
            this.setDeviceWorkingModeListener = setDeviceWorkingModeListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) mode;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61954, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getDeviceWorkingMode(DeviceWorkingModeListener getDeviceWorkingModeListener) {
        int ret = -1;
        if (avIndex >= 0) {
            this.getDeviceWorkingModeListener = getDeviceWorkingModeListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61952, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getDeviceRingVolume(DeviceRingVolumeListener getDeviceRingVolumeListener) {
        int ret=-1;
        if(avIndex>=0){
            this.getDeviceRingVolumeListener = getDeviceRingVolumeListener;
            byte[] out_buff = new byte[8];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61956, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setDeviceRingVolume(int level, DeviceRingVolumeListener setDeviceRingVolumeListener) {
        int ret=-1;
        if(avIndex>=0){
            this.setDeviceRingVolumeListener = setDeviceRingVolumeListener;
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte)level;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61958, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int triggerDeviceOta() {
        // Queues a four-byte zero body and records no listener, so the caller only sees the
        // queuing result.
        int ret=-1;
        if(avIndex>=0){
            byte[] out_buff = new byte[4];
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61960, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getDeviceRingFiles(GetDeviceRingFileListListener getDeviceRingFileListListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[4];
            this.getDeviceRingFileListListener = getDeviceRingFileListListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61964, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int addDeviceRingFile(int offset, int datasize, byte seq, byte finish, byte index, byte[] content, DeviceRingListener addDeviceRingListener) {
        int ret = -1;
        if (avIndex >= 0) {
            // Layout: offset, then datasize, then single bytes seq, finish and index, then
            // content. Positions come from the encoded lengths, so with four-byte encodings seq
            // lands at 8, finish at 9, index at 10 and content at 11, filling the 11 +
            // content.length buffer exactly.
            byte[] out_buff = new byte[11 + content.length];
            this.addDeviceRingListener = addDeviceRingListener;
            byte[] mOffset = Utils.intTobyte(offset);
            System.arraycopy(mOffset, 0, out_buff, 0, mOffset.length);

            byte[] mDataszie = Utils.intTobyte(datasize);
            System.arraycopy(mDataszie, 0, out_buff, mOffset.length + 0, mDataszie.length);
            out_buff[mOffset.length + 0 + mDataszie.length] = seq;
            out_buff[mOffset.length + 0 + mDataszie.length + 1] = finish;
            out_buff[mOffset.length + 0 + mDataszie.length + 2] = index;

            System.arraycopy(content, 0, out_buff, mOffset.length + 0 + mDataszie.length + 3, content.length);
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61966, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int playDeviceRingFile(int index, DeviceRingListener playDeviceRingListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte)index;
            this.playDeviceRingListener = playDeviceRingListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61962, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int deleteDeviceRingFile(int index, DeviceRingListener deleteDeviceRingListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte)index;
            this.deleteDeviceRingListener = deleteDeviceRingListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61968, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int checkDeviceOnLine(String uid, GetDeviceOnLineListener mListener) {
        // Needs no open AV channel. The listener goes into a static field of IOTCAPIs shared by
        // every instance, so the most recent caller's listener is the one set. The native result
        // is returned directly rather than 1 or -1.
        IOTCAPIs.mListener = mListener;
        int result = -1;
        // The native online check runs while this instance's TutkSendLock is held, so commands
        // queued on this instance wait until it returns.
        TutkSendLock.lock();
        result = IOTCAPIs.IOTC_Check_Device_On_Line(uid, 5000, uid.getBytes(), new IOTCAPIs());
        TutkSendLock.unlock();
        return result;
    }

    @Override
    public int setPirSensitivity(int sensitivity, PirSensitivityListener setPirSensitivityListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) sensitivity;
            this.setPirSensitivityListener = setPirSensitivityListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61972, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getPirSensitivity(PirSensitivityListener getPirSensitivityListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[4];
            this.getPirSensitivityListener = getPirSensitivityListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61970, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int setDormancyTimeout(int timeout, DormancyTimeoutListener setDormancyTimeoutListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[8];
            out_buff[0] = (byte) timeout;
            this.setDormancyTimeoutListener = setDormancyTimeoutListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61976, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }

    @Override
    public int getDormancyTimeout(DormancyTimeoutListener getDormancyTimeoutListener) {
        int ret = -1;
        if (avIndex >= 0) {
            byte[] out_buff = new byte[4];
            this.getDormancyTimeoutListener = getDormancyTimeoutListener;
            TutkSendLock.lock();
            ret = avSendIOCtrl(avIndex, 61974, out_buff, out_buff.length);
            TutkSendLock.unlock();
        }
        return ret;
    }
    /**
     * Wraps the four arguments in a CmdModel and appends it to cmdQueue without calling the AV
     * library itself.
     */
    public int avSendIOCtrl(int avIndex, int msgType, byte[] msgByte, int length) {
        CmdModel cmdModel = new CmdModel(avIndex,msgType,msgByte,length);
        boolean ret = cmdQueue.add(cmdModel);
        // On a LinkedBlockingQueue, add either returns true or throws IllegalStateException when
        // full. With this unbounded queue, every call that gets here returns 1.
        return ret?1:0;
    }
}
