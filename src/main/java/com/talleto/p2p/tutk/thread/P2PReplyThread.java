/*
 * Runs a receive loop that pulls control replies from the device session held by a TutkP2pTool,
 * decodes each reply's payload at fixed byte offsets, and passes the decoded values to the
 * matching listener field on that same tool. Each pass calls AVAPIs.avRecvIOCtrl with the tool's
 * current AV index, so the tool must already hold a valid session when run starts. The tool also
 * supplies the device UID and every listener. Most reply types are dropped when their listener is
 * null; the Wi-Fi list, recording list and device-number replies decode their payload before that
 * check. Recording lists can span several replies and collect in a local vector until a marker
 * byte ends them, and clearing isRunning stops the loop after the receive in progress returns.
 */
package com.talleto.p2p.tutk.thread;

import android.util.Log;

import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.entity.WifiInfo;
import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.talleto.p2p.utils.Utils;
import com.tutk.IOTC.AVAPIs;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * run only returns once isRunning is false, so whichever thread calls it stays inside the loop
 * until then.
 */
public class P2PReplyThread implements Runnable {

    private static String TAG = P2PReplyThread.class.getSimpleName();
    /**
     * Gives the AV index used by every receive, the UID copied into decoded entities, and all
     * reply listeners. Listeners are read at dispatch time, so one set or cleared on the tool
     * takes effect from the next reply.
     */
    private TutkP2pTool tutkP2pTool;
    /**
     * Stop flag, set true at construction and checked once per loop pass. Nothing in this class
     * clears it; when another caller sets it false, run exits after the receive in progress
     * returns.
     */
    public boolean isRunning;
    public P2PReplyThread(TutkP2pTool tutkP2pTool){
        this.tutkP2pTool=tutkP2pTool;
        this.isRunning=true;
    }

    @Override
    public void run() {
        // A single 1024-byte buffer is reused for every reply and never cleared. The test and
        // configuration decoders hand this same array to their listeners, and the next receive
        // overwrites it.
        byte[] buft = new byte[1024];
        // One-element out-parameter: avRecvIOCtrl stores the reply type in element 0, and the
        // switch dispatches on it.
        int[] outSvrType = new int[1];

        // Holds recording entries across loop passes while a multi-reply recording list arrives.
        // Null means no list is in progress; the first such reply creates it.
        Vector<VideoInfo> planList = null;
        // Scratch text for each recording record's timestamp, reused by every record.
        String str;

       while (isRunning){

           // The 100 passed as the wait bounds each receive, so the loop wakes regularly to
           // recheck isRunning. A negative return, such as a timeout or an error, is skipped and
           // the loop simply tries again.
           int ret = AVAPIs.avRecvIOCtrl(tutkP2pTool.getAvIndex(), outSvrType, buft, buft.length, 100);
           if (ret >= 0) {
               // Logs the reply type in decimal and as hex of the bytes Utils.RevshortTobyte
               // produces from its low 16 bits, since the cast to short drops the rest.
               Log.e("命令字","ioType ="+outSvrType[0]+" = "+ Utils.bytesToHexString(Utils.RevshortTobyte((short)outSvrType[0])));
               // Single-byte results are passed on as raw signed bytes. Four-byte fields are
               // decoded with Utils.vtolh unless a comment below says otherwise.
               switch (outSvrType[0]){
                   // 设置设备工作模式回复
                   case 61955:
                       // Here and in most cases below, a null listener means the reply is consumed
                       // and ignored. Byte 0 is the whole result.
                       if (tutkP2pTool.setDeviceWorkingModeListener != null) {
                           tutkP2pTool.setDeviceWorkingModeListener.deviceWorkingModeResult(buft[0]);
                       }
                       break;

                   // 获取设备工作模式回复
                   case 61953:
                       // The get and set working-mode replies share a result method, and both
                       // carry only byte 0.
                       if (tutkP2pTool.getDeviceWorkingModeListener != null) {
                           tutkP2pTool.getDeviceWorkingModeListener.deviceWorkingModeResult(buft[0]);
                       }
                       break;

                   // 设置设备铃声音量大小回复
                   case 61959:
                       // Both ring-volume replies carry only byte 0.
                       if (tutkP2pTool.setDeviceRingVolumeListener != null) {
                           tutkP2pTool.setDeviceRingVolumeListener.deviceRingVolumeResult(buft[0]);
                       }
                       break;

                   // 获取设备铃声音量大小回复
                   case 61957:
                       if (tutkP2pTool.getDeviceRingVolumeListener != null) {
                           tutkP2pTool.getDeviceRingVolumeListener.deviceRingVolumeResult(buft[0]);
                       }
                       break;

                   // 播放设备铃声回复
                   case 61963:
                       // The play, add and delete ring replies all call the same deviceRingResult
                       // method with byte 0, so a caller that sets one listener object on several
                       // fields cannot tell which of them fired.
                       if (tutkP2pTool.playDeviceRingListener != null) {
                           tutkP2pTool.playDeviceRingListener.deviceRingResult(buft[0]);
                       }
                       break;

                   // 添加设备铃声回复
                   case 61967:
                       if (tutkP2pTool.addDeviceRingListener != null) {
                           tutkP2pTool.addDeviceRingListener.deviceRingResult(buft[0]);
                       }
                       break;

                   // 删除设备铃声回复
                   case 61969:
                       if (tutkP2pTool.deleteDeviceRingListener != null) {
                           tutkP2pTool.deleteDeviceRingListener.deviceRingResult(buft[0]);
                       }
                       break;

                   // 获取响铃文件列表回复
                   case 61965:
                       if (tutkP2pTool.getDeviceRingFileListListener != null) {
                           Log.e(TAG,""+Utils.byteToHexString(buft," "));
                           // The payload holds a count in bytes 0-3 and a bit mask in bytes 4-7.
                           // The mask is expanded into one 0/1 entry per bit, with the lowest bit
                           // first.
                           List<Integer> mFiles = new ArrayList<>();
                           byte[] byteFreespaces = new byte[4];
                           System.arraycopy(buft, 0, byteFreespaces, 0, byteFreespaces.length);
                           int total = (int) Utils.vtolh(byteFreespaces); //总数
                           byte[] byteFreespaces_use = new byte[4];
                           System.arraycopy(buft, 4, byteFreespaces_use, 0, byteFreespaces_use.length);
                           int mlist = (int) Utils.vtolh(byteFreespaces_use);
                           // Left-pads the binary text to at least eight characters. A mask with
                           // more significant bits gives a longer list, and a negative mask gives
                           // 32 entries.
                           String ss = String.format("%8s", Integer.toBinaryString(mlist));
                           String s = ss.replace(' ', '0');
                           // Reading from the last character reverses the text, so mFiles[0] is
                           // bit 0. For example, mask 5 becomes "00000101" and then the list
                           // [1,0,1,0,0,0,0,0].
                           for (int i = s.length() - 1; i >= 0; i--) {
                               String mm = String.valueOf(s.charAt(i)); //字符串反转 1010 0000
                               mFiles.add(Integer.valueOf(mm));
                           }
                           tutkP2pTool.getDeviceRingFileListListener.getDeviceRingFileListResult(total, mFiles);
                       }
                       break;

                   // 获取移动侦测推送频率回复
                   case 61497:
                       if(tutkP2pTool.getMotionDetectionPushFrequencyListener !=null){
                           // The frequency is a 4-byte value at offset 0, while the set reply
                           // below returns only byte 0.
                           byte[] bfreq = new byte[4];
                           System.arraycopy(buft, 0, bfreq, 0, bfreq.length);
                           int freq = (int) Utils.vtolh(bfreq);
                           tutkP2pTool.getMotionDetectionPushFrequencyListener.getMotionDetectionPushFrequency(freq);
                       }
                       break;

                   // 设置移动侦测推送频率回复
                   case 61499:
                       if(tutkP2pTool.setMotionDetectionPushFrequencyListener !=null){
                           byte freq=buft[0];
                           tutkP2pTool.setMotionDetectionPushFrequencyListener.setMotionDetectionPushFrequency(freq);
                       }
                       break;

                   // 获取自动休眠的回复命令
                   case 61975:
                       if(tutkP2pTool.getDormancyTimeoutListener !=null){
                           // The get and set auto-sleep replies, and the PIR sensitivity pair
                           // below, all pass byte 0 to a shared result method.
                           tutkP2pTool.getDormancyTimeoutListener.dormancyTimeoutResult(buft[0]);
                       }
                       break;

                   // 设置自动休眠的回复命令
                   case 61977:
                       if(tutkP2pTool.setDormancyTimeoutListener !=null){
                           tutkP2pTool.setDormancyTimeoutListener.dormancyTimeoutResult(buft[0]);
                       }
                       break;

                   // 设置PIR灵敏度回复命令
                   case 61973:
                       if(tutkP2pTool.setPirSensitivityListener !=null){
                           tutkP2pTool.setPirSensitivityListener.pirSensitivityResult(buft[0]);
                       }
                       break;

                   // 获取PIR灵敏度回复命令
                   case 61971:
                       if(tutkP2pTool.getPirSensitivityListener !=null){
                           tutkP2pTool.getPirSensitivityListener.pirSensitivityResult(buft[0]);
                       }
                       break;

                   // 获取设备端录像状态
                   case 61489:
                       if (tutkP2pTool.getCloudVideoSwitchStatusListener != null) {
                           // Both recording-switch replies carry a single status byte at offset 0.
                           byte status = buft[0];
                           tutkP2pTool.getCloudVideoSwitchStatusListener.getCloudVideoSwitchStatus(status);
                       }
                       break;

                   // 设置设备端录像回复命令的
                   case 61491:
                       if (tutkP2pTool.setCloudVideoSwitchStatusListener != null) {
                           byte status = buft[0];
                           tutkP2pTool.setCloudVideoSwitchStatusListener.setCloudVideoSwitchStatus(status);
                       }
                       break;

                   // 获取远程录像时常指令回复
                   case 61471:
                       Log.e("ttt", "获取录像时常");
                       if (tutkP2pTool.getVideoLengthListener != null) {
                           // The length is a 4-byte value at offset 0. The matching set reply
                           // carries only a status byte.
                           byte[] videoLength=new byte[4];
                           System.arraycopy(buft, 0, videoLength, 0, videoLength.length);
                           int len=(int) Utils.vtolh(videoLength);

                           tutkP2pTool.getVideoLengthListener.getVideoLength(len);
                       }
                       break;

                   // 设置录像时长指令回复
                   case 61473:
                       Log.e("ttt", "设置录像时常");
                       if (tutkP2pTool.setVideoLengthListener != null) {
                           byte res=buft[0];
                           tutkP2pTool.setVideoLengthListener.setVideoLengthResult(res);
                       }
                       break;

                   case 61467:
                       Log.e("ttt", "获取电源指示灯状态");
                       // The power-light get and set replies both carry one byte at offset 0.
                       if(tutkP2pTool.getPowerLightListener !=null){
                           byte res=buft[0];
                           tutkP2pTool.getPowerLightListener.getPowerLight(res);
                       }
                       break;
                   case 61469:
                       Log.e("ttt", "设置电源灯状态");
                       if(tutkP2pTool.setPowerLightListener !=null){
                           byte res=buft[0];
                           tutkP2pTool.setPowerLightListener.setPowerLight(res);
                       }
                       break;
                   case 61461:
                       if(tutkP2pTool.restartDeviceListener !=null){
                           // The restart result comes from byte 4, not byte 0.
                           byte err=buft[4];
                           tutkP2pTool.restartDeviceListener.restartDevice(err);
                       }
                       break;
                   case 61487:

                       if(tutkP2pTool.getDeviceWifiInformationListener !=null){
                           // Layout: byte 0 is the error, byte 4 the type, byte 5 the quality,
                           // then 32 bytes from offset 6 passed as the fourth argument and 16
                           // bytes from offset 38 as the fifth. Both byte blocks are turned into
                           // text with Utils.toString.
                           byte err=buft[0];
                           byte type=buft[4];
                           byte quality=buft[5];
                           byte[] bssid=new byte[32];
                           byte[] name=new byte[16];
                           System.arraycopy(buft, 6, bssid, 0, bssid.length);
                           System.arraycopy(buft, 38, name, 0, name.length);

                           Log.e("ioMsg",Utils.byteToHexString(buft," "));
                           Log.e("ioMsg-signal",quality+"");
                           Log.e("ioMsg-ssidToString",Utils.toString(bssid));
                           tutkP2pTool.getDeviceWifiInformationListener.getDeviceWifiInformationResult(err,type,quality,Utils.toString(bssid),Utils.toString(name));
                       }
                       break;
                   case 61453:
                       if(tutkP2pTool.getInfraredNightListener !=null){

                           // Bytes 4 and 8 are passed as single bytes, followed by two 4-byte
                           // values at offsets 12 and 16 that are passed as the ports.
                           byte[] externport = new byte[4];
                           byte[] internport = new byte[4];
                           Log.e("ioMsg",Utils.byteToHexString(buft," "));
                           System.arraycopy(buft, 12, externport, 0, externport.length);
                           int ext_port = (int) Utils.vtolh(externport);
                           System.arraycopy(buft, 16, internport, 0, internport.length);
                           int int_port = (int) Utils.vtolh(internport);
                           tutkP2pTool.getInfraredNightListener.getInfraredNight( buft[4], buft[8], ext_port, int_port);
                       }
                       break;
                   case 61451:
                       if(tutkP2pTool.setInfraredNightListener !=null){
                           // The set reply carries only byte 0.
                           tutkP2pTool.setInfraredNightListener.setInfraredNight(buft[0]);
                       }
                       break;
                   case 801:
                       if(tutkP2pTool.setVideoSharpnessListener !=null){
                           // The sharpness set reply is one byte at offset 0.
                           byte sharpness=buft[0];
                           tutkP2pTool.setVideoSharpnessListener.setVideoSharpnessResult(sharpness);
                       }
                       break;
                   case 803:
                       if(tutkP2pTool.getVideoSharpnessListener !=null){
                           // Byte 0 is passed first, and the 4 bytes at offsets 1-4 are decoded
                           // with Utils.byteToint rather than vtolh.
                           byte bitRate = buft[0];
                           byte[] by_kbit = new byte[4];
                           System.arraycopy(buft, 1, by_kbit, 0, by_kbit.length);
                           int kbit = (int) Utils.byteToint(by_kbit);
                           tutkP2pTool.getVideoSharpnessListener.getVideoSharpness(bitRate,kbit);
                       }
                       break;
                   case 4097:
                       if(tutkP2pTool.ptzCommandListener !=null){
                           // PTZ layout: single bytes at 0, 1, 6 and 7, a 4-byte duration at 8, a
                           // 4-byte start value at 12, and byte 16 converted with Utils.byteToint.
                           Log.e("ioMsg-ptz",""+Utils.byteToHexString(buft," "));
                               byte pnstop = buft[0];
                               byte tstop = buft[1];
                           byte zstop = buft[6];
                           byte mspeed = buft[7];
                           int  rev = (int) Utils.byteToint(buft[16]);
                           byte [] duration=new byte[4];
                               byte [] startime=new byte[4];
                           System.arraycopy(buft, 8, duration, 0, duration.length);
                           System.arraycopy(buft, 12, startime, 0, startime.length);

                           // These logs show the duration bytes in hex and as decoded by both
                           // vtolh and byte2int. Only the vtolh value reaches the listener.
                           Log.e("ioMsg-ptzStartTime",""+Utils.byteToHexString(duration," "));
                           Log.e("ioMsg-ptzStartTime2",""+Utils.vtolh(duration));
                           Log.e("ioMsg-ptzStartTime3",""+Utils.byte2int(duration));
                           tutkP2pTool.ptzCommandListener.PTZCommandResult(pnstop,tstop,zstop,mspeed,(int)Utils.vtolh(duration),(int)Utils.vtolh(startime),rev);
                       }
                       break;
                   case 881:
                       if(tutkP2pTool.setVideoRotateListener !=null){
                           // The rotate set reply is one byte at offset 0.
                           byte sesult=buft[0];
                           tutkP2pTool.setVideoRotateListener.setVideoRotate(sesult);
                       }
                       break;
                   case 883:
                       if(tutkP2pTool.getVideoRotateListener !=null){
                           // The get reply carries a status at byte 0 and a second value at byte
                           // 4. The listener receives byte 0 first.
                           byte pstatus=buft[4];
                           byte stastus = buft[0];
                           tutkP2pTool.getVideoRotateListener.getVideoRotateResult(stastus,pstatus);
                       }
                       break;
                   case 805:
                       if (tutkP2pTool.setMotionDetectionDensitivityListener != null) {
                           // The sensitivity set reply is one byte at offset 0.
                           tutkP2pTool.setMotionDetectionDensitivityListener.setDensitivity(buft[0]);
                       }
                       break;
                   case 807:
                       if (tutkP2pTool.getMotionDetectionDensitivityListener != null) {
                           // Layout: sensitivity at byte 4, width and height as 4-byte values at 8
                           // and 12, area count at byte 16, row at byte 17, and a 64-byte area
                           // block covering offsets 18-81.
                           byte sensitivity = buft[4];
                           int areaCount = (int) Utils.byteToint(buft[16]);
                           byte row = buft[17];

                           byte[] byb = new byte[4];

                           System.arraycopy(buft, 8, byb, 0, byb.length);

                           int width = (int) Utils.vtolh(byb);

                           // byb is reused, and the width was decoded first, so overwriting the
                           // array with the height bytes loses nothing.
                           System.arraycopy(buft, 12, byb, 0, byb.length);
                           int high = (int) Utils.vtolh(byb);
                           byte[] bareaall = new byte[64];
                           System.arraycopy(buft, 18, bareaall, 0, bareaall.length);
                           tutkP2pTool.getMotionDetectionDensitivityListener.getDensitivity(sensitivity, width, high, areaCount, row, bareaall);
                       }
                       break;
                   case 835:

                       if (tutkP2pTool.setWifiListener != null) {
                           // The Wi-Fi set result is a 4-byte value at offset 0.
                           byte[] result = new byte[4];
                           System.arraycopy(buft, 0, result, 0, result.length);
                           int res = (int) Utils.vtolh(result);
                           tutkP2pTool.setWifiListener.setWifiRes((int) res);
                       }
                       break;
                   case 833: {
                       Log.e("ttt", "返回wifi的信息");
                       // Payload: a 4-byte entry count, then entries of 36 bytes each. Each entry
                       // holds a 32-byte SSID followed by mode, encryption type, signal and status
                       // bytes.
                       byte[] bb = new byte[4];
                       System.arraycopy(buft, 0, bb, 0, bb.length);
                       int index = 0 + bb.length;
                       int count = (int) Utils.vtolh(bb);
                       List<WifiInfo> list = new ArrayList<>();
                       // The loop stops at the declared count or when another 36-byte entry would
                       // run past the buffer. Starting at offset 4, at most 28 entries fit,
                       // because 4 + 28 * 36 = 1012 and a 29th entry would reach 1048.
                       for (int i = 0; i < count && index + 36 <= buft.length; i++) {
                           byte[] bsid = new byte[32];
                           WifiInfo w = new WifiInfo();
                           System.arraycopy(buft, index, bsid, 0, bsid.length);
                           index += bsid.length;
                           // Keeps the raw SSID bytes next to the decoded text.
                           w.oldSSID = bsid;
                           w.ssid = Utils.toStr(bsid, 0, bsid.length);
                                                             // One-byte scratch array reused for all four
                                                             // single-byte fields. Each copy advances index by
                                                             // one, so an entry ends 36 bytes after it began.
                                                             byte[] bbb = new byte[1];
                           System.arraycopy(buft, index, bbb, 0, bbb.length);
                           index += bbb.length;
                           w.mode = bbb[0];

                           System.arraycopy(buft, index, bbb, 0, bbb.length);
                           index += bbb.length;
                           w.enctype = bbb[0];

                           System.arraycopy(buft, index, bbb, 0, bbb.length);
                           index += bbb.length;
                           w.signal = bbb[0];

                           System.arraycopy(buft, index, bbb, 0, bbb.length);
                           index += bbb.length;
                           w.status = bbb[0];

                           if (w != null) {
                               list.add(w);
                           }
                       }
                       // This runs after parsing, so the list is built even when no listener is
                       // set. The listener is called even with an empty list, and the flag is
                       // always true.
                       if (tutkP2pTool.getWifiListener != null) {
                           tutkP2pTool.getWifiListener.wifiInfo(list, true);
                       }
                       break;
                   }
                   case 897:
                       Log.e(TAG,"格式化SD卡回复");
                       if(tutkP2pTool.formatSdCardListener !=null){
                           // The format result comes from byte 4.
                           tutkP2pTool.formatSdCardListener.formatSdCardResult(buft[4]);
                       }
                       break;

                   case 819://修改超级用户密码
                       if (tutkP2pTool.updatePwdListener != null) {
                           // The password result is a 4-byte value at offset 0.
                           byte[] pswRes = new byte[4];
                           System.arraycopy(buft, 0, pswRes, 0, pswRes.length);
                           int res = (int) Utils.vtolh(pswRes);
                           tutkP2pTool.updatePwdListener.updatePassWordResult(res);
                       }
                       break;
                   case 817:
                       if (tutkP2pTool.getDeviceInfoListener != null) {
                           // Device-info layout: model at 0-15, vendor at 16-31, version at 32-33,
                           // storage total at 40 and free at 44, format flag at 48, pid at 52-55,
                           // compile time at 56-59, device number at 60-67 and local IP text at
                           // 88-103.
                           CameraInfo entity = new CameraInfo();
                           byte[] model = new byte[16];
                           System.arraycopy(buft, 0, model, 0, model.length);
                           entity.setModel(Utils.toString(model));
                           byte[] vendor = new byte[16];
                           // Copies model.length bytes, which matches vendor's 16.
                           System.arraycopy(buft, 16, vendor, 0, model.length);
                           entity.setVendor(Utils.toString(vendor));
                           byte[] version = new byte[4];
                           System.arraycopy(buft, 32, version, 0, version.length);
                           // Only the first two version bytes are used, swapped before
                           // Utils.version formats them. The last character of that text is then
                           // dropped, so an empty result would make substring throw.
                           byte[] vers = new byte[2];
                           vers[0] = version[1];
                           vers[1] = version[0];
                           String v = Utils.version(vers);
                           entity.setVersion(v.substring(0, v.length() - 1));

                           byte[] total = new byte[4];
                           System.arraycopy(buft, 40, total, 0, total.length);
                           entity.setTotal((int) Utils.vtolh(total));

                           byte[] free = new byte[4];
                           System.arraycopy(buft, 44, free, 0, free.length);
                           entity.setFree((int) Utils.vtolh(free));

                           entity.setFormat(buft[48]);

                           // The UID comes from the tool, not from the payload.
                           entity.setUid(tutkP2pTool.getUid());

                           byte[] pid = new byte[4];
                           System.arraycopy(buft, 52, pid, 0, pid.length);

                           // The pid bytes are reordered by Utils.changeBytes before being
                           // rendered as hex.
                           entity.setPid(Utils.bytesToHexString(Utils.changeBytes(pid)));

                           byte[] compile = new byte[4];
                           System.arraycopy(buft, 56, compile, 0, compile.length);
                           entity.setCompileTime(Utils.byte2int(compile));

                           byte[] deviceNo = new byte[8];
                           System.arraycopy(buft, 60, deviceNo, 0, deviceNo.length);
                           // The device number is 8 bytes shown as lowercase hex, the same form
                           // the device-number reply uses.
                           entity.setDeviceNo((Utils.bytesToHexString(deviceNo)).toLowerCase());
                           byte[] localIp = new byte[16];
                           System.arraycopy(buft, 88, localIp, 0, localIp.length);
                           entity.setLocalIp(Utils.toString(localIp));

                           tutkP2pTool.getDeviceInfoListener.deviceInfo(entity);
                       }
                       break;

                   case 61475: {
                       // Recording list layout: bytes 0-3 form vStart, which is passed to the
                       // listener and gates record parsing. Byte 6 gives the number of 8-byte
                       // records in this reply, byte 7 marks the final reply when it equals 1, and
                       // records start at offset 8.
                       byte[] a = new byte[4];
                       System.arraycopy(buft, 0, a, 0, a.length);
                       int vStart = (int) Utils.vtolh(a);
                       byte[] mTotal = {buft[4], buft[5]};
                       final int mTotalA = Utils.byteToint(buft[6]);
                       final int mStartIndex = Utils.byteToint(buft[7]);
                       // The first reply of a list creates the accumulator, and later replies
                       // append to it.
                       if (planList == null) {
                           planList = new Vector<>();
                       }

                       // A vStart of zero or less adds no records, but a final marker still
                       // delivers whatever has already collected.
                       if (vStart > 0) {
                           // 每条记录占 8 字节，从偏移 8 开始
                           int recordCount = Math.min(mTotalA, (buft.length - 8) / 8);
                           // The cap of (1024 - 8) / 8 = 127 records keeps the copy inside the
                           // buffer even when byte 6 claims more.
                           byte[] mReadBtWhole = new byte[8 * recordCount];
                           System.arraycopy(buft, 8, mReadBtWhole, 0, mReadBtWhole.length);
                           for (int i = 0; i < mReadBtWhole.length / 8; i++) {
                               byte[] mReadBtSimple = new byte[8];
                               byte[] mReadBt_ = new byte[4];
                               System.arraycopy(mReadBtWhole, i * 8, mReadBtSimple, 0, mReadBtSimple.length);
                               System.arraycopy(mReadBtSimple, 0, mReadBt_, 0, mReadBt_.length);
                               // Record bytes 0-3 are read with Utils.byteToInt_HL. That value is
                               // both the entry id and the timestamp that timeStamp2Date turns
                               // into a date using the zone named "UTC+0".
                               str = String.valueOf(Utils.byteToInt_HL(mReadBt_, 0));

                               // Bytes 4-5 form the size, decoded by vtolh from a 2-byte array.
                               byte[] mReadBt0 = new byte[2];
                               mReadBt0[0] = mReadBtSimple[4];
                               mReadBt0[1] = mReadBtSimple[5];

                               // Byte 6 splits in two. The last four of its eight binary digits
                               // give the type, and its first four digits are the low part of the
                               // duration, whose high part is byte 7. For example, byte 6 =
                               // "00110101" and byte 7 = 2 ("10") give type 0101 = 5 and duration
                               // "10" + "0011" = 100011 = 35.
                               String binary = Utils.addZeroForNum(Integer.toBinaryString(Utils.byteToint(mReadBtSimple[6])), 8);
                               String leix = binary.substring(4, 8);
                               int type1 = Integer.parseInt(leix, 2);
                               int durtation = Integer.parseInt(Integer.toBinaryString(Utils.byteToint(mReadBtSimple[7])) + binary.substring(0, 4), 2);
                               VideoInfo mPlanAlarmInfo = new VideoInfo();
                               mPlanAlarmInfo.setId(Utils.byteToInt_HL(mReadBt_, 0));
                               mPlanAlarmInfo.setCreateDate(Utils.timeStamp2Date(str, null, TimeZone.getTimeZone("UTC+0")));
                               // Every entry gets the same fixed display name.
                               mPlanAlarmInfo.setFileName("全天录像");
                               mPlanAlarmInfo.setSize((int) Utils.vtolh(mReadBt0));
                               mPlanAlarmInfo.setType(type1);
                               mPlanAlarmInfo.setDuration(durtation);
                               mPlanAlarmInfo.setUid(tutkP2pTool.getUid());
                               // Raw bytes 6 and 7 are also stored unchanged alongside the decoded
                               // type and duration.
                               mPlanAlarmInfo.setByte_6(mReadBtSimple[6]);
                               mPlanAlarmInfo.setByte_7(mReadBtSimple[7]);
                               planList.add(mPlanAlarmInfo);
                           }
                       }
                       // A marker of 1 ends the list: the collected vector is delivered with
                       // vStart and then dropped, so the next list starts fresh. Without a
                       // listener the entries are discarded all the same.
                       if (mStartIndex == 1) {
                           if (tutkP2pTool.getVideoListListener != null) {
                               tutkP2pTool.getVideoListListener.getVideoList(vStart, planList);
                           }
                           planList = null;
                       }
                       break;
                   }

                   case 785:
                       if (tutkP2pTool.setVideoModeListener != null) {
                           byte[] pswRes = new byte[4];
                           System.arraycopy(buft, 0, pswRes, 0, pswRes.length);
                           // The video-mode set result is a 4-byte value at offset 0.
                           int res = (int) Utils.vtolh(pswRes);
                           tutkP2pTool.setVideoModeListener.setVideoModeResult(res);
                       }
                       break;
                   case 787:
                       if (tutkP2pTool.getVideoModeListener != null) {
                           // Layout: type at byte 4, video mode as a 4-byte value at 12, and power
                           // frequency as a 4-byte value at 16.
                           byte[] videoMode = new byte[4];
                           byte type = buft[4];
                           byte[] powerFrequency = new byte[4];
                           System.arraycopy(buft, 12, videoMode, 0, videoMode.length);
                           int videoModeInt = (int) Utils.vtolh(videoMode);
                           System.arraycopy(buft, 16, powerFrequency, 0, powerFrequency.length);
                           int ipowerFrequency = (int) Utils.vtolh(powerFrequency);
                           tutkP2pTool.getVideoModeListener.getVideoMode(type, videoModeInt, ipowerFrequency);
                       }
                       break;

                   case 795:
                       if (tutkP2pTool.remotePlayBackListener != null) {
                           // Two 4-byte values at offsets 0 and 4 are decoded in turn through the
                           // same scratch array.
                           int frsize = 0, fusize = 0;
                           byte[] s1 = new byte[4];
                           System.arraycopy(buft, 0, s1, 0, s1.length);
                           frsize = Utils.vtolh(s1);
                           System.arraycopy(buft, 4, s1, 0, s1.length);
                           fusize = Utils.vtolh(s1);
                           tutkP2pTool.remotePlayBackListener.remotePlayBack(frsize, fusize);
                       }
                       break;
                   case 61477:
                       if (tutkP2pTool.delRemoteRecordingListener != null) {
                           int result = 0;
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           // The delete result is a 4-byte value at offset 0.
                           result = Utils.vtolh(res);
                           tutkP2pTool.delRemoteRecordingListener.delRemoteRecording(result);
                       }
                       break;

                   case 61447: {
                       // The device number is copied before the listener check and passed as 8
                       // bytes of lowercase hex.
                       byte[] bDeviceNo = new byte[8];
                       System.arraycopy(buft, 0, bDeviceNo, 0, bDeviceNo.length);
                       if (tutkP2pTool.getDeviceNoListener != null) {
                           tutkP2pTool.getDeviceNoListener.deviceNo(Utils.bytesToHexString(bDeviceNo).toLowerCase());
                       }
                       break;
                   }
                   case 61463:
                       if (tutkP2pTool.reminderSoundListener != null) {
                           // The reminder-sound get and set replies both read byte 1, not byte 0.
                           byte sound = buft[1];
                           tutkP2pTool.reminderSoundListener.getReminderSound(sound);
                       }
                       break;
                   case 61465:
                       if (tutkP2pTool.setReminderSoundListener != null) {
                           byte sound = buft[1];
                           tutkP2pTool.setReminderSoundListener.setReminderSound(sound);
                       }
                       break;
                   case 61479:
                       if (tutkP2pTool.videoDownloadListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           // Passes the 4-byte result at offset 0 together with the raw byte at
                           // offset 4.
                           tutkP2pTool.videoDownloadListener.videoDownloadReqCallBack(result, buft[4]);
                       }
                       break;
                   case 61481:
                       if (tutkP2pTool.setTimeListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           // The time set, time-format get and time-format set replies each carry
                           // a 4-byte result at offset 0.
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.setTimeListener.setTimeResult(result);
                       }
                       break;
                   case 61483:
                       if (tutkP2pTool.getTimeFormatListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.getTimeFormatListener.getTimeFormatResult(result);
                       }
                       break;
                   case 61485:
                       if (tutkP2pTool.setTimeFormatListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.setTimeFormatListener.setTimeFormat(result);
                       }
                       break;
                   // This reply type is accepted and ignored, so it never reaches the default log.
                   case 61961:
                       break;

                   // 获取默认设备密码回复
                   case 65281:
                       if (tutkP2pTool.factoryParameterListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           // Both factory replies carry a 4-byte result at offset 0.
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.factoryParameterListener.result(result);
                       }
                       break;

                   case 65283:
                       if (tutkP2pTool.deleteFactoryConfigListener != null) {
                           byte[] res = new byte[4];
                           System.arraycopy(buft, 0, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.deleteFactoryConfigListener.deleteFactoryConfigResult(result);
                       }
                       break;

                   case 65285://测试设备回复
                       if (tutkP2pTool.testDeviceListener != null) {
                           byte[] res = new byte[4];
                           // The test result is read from offset 2, and the listener also receives
                           // buft itself. Because the next receive refills that array, any use of
                           // it after the callback returns sees later data.
                           System.arraycopy(buft, 2, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.testDeviceListener.testDeviceResult(result,buft);
                       }
                       break;

                   case 65287://设备配置回复
                       if (tutkP2pTool.deviceConfigurationListener != null) {
                           byte[] res = new byte[4];
                           // Like the test reply, this reads the result from offset 2 and hands
                           // over the shared buffer.
                           System.arraycopy(buft, 2, res, 0, res.length);
                           int result = (int) Utils.vtolh(res);
                           tutkP2pTool.deviceConfigurationListener.deviceConfigurationResult(result,buft);
                       }
                       break;

                   default:
                       // Unknown types are logged at info level, and the loop continues with the
                       // next receive.
                       Log.i(TAG, "unkonw message:" + outSvrType[0] + "\n");

                       break;

               }
           }
       }
        // Reached only after isRunning turns false, and logs that the reply thread has ended.
        Log.e(TAG,"退出设备回复接受线程");
    }

}
