/*
 * Stand-in for com.tutk.IOTC.AVAPIs of the TUTK AV SDK (native library): the members the app calls, served by
 * the in-process cameras of StandInCamera. Error codes are those of the SDK.
 */
package com.tutk.IOTC;

/**
 * Forwards most calls to StandInCamera, unlike the native SDK: avServStart3 ignores account,
 * password and resend, avSendAudioData passes only the length and not the audio bytes, and
 * avGetAVApiVer returns a fixed number rather than the library's version.
 */
public class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    public static int avInitialize(int maxChannelNum) {
        return maxChannelNum;
    }

    public static int avDeInitialize() {
        return 0;
    }

    public static int avGetAVApiVer() {
        return 0x04030201;
    }

    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        if (servType != null && servType.length > 0) servType[0] = 0;
        if (resend != null && resend.length > 0) resend[0] = 0;
        return StandInCamera.clientStart(sid, account, password, channel);
    }

    public static void avClientStop(int avIndex) {
        StandInCamera.stop(avIndex);
    }

    /**
     * Empty here, whereas the SDK's avClientExit aborts an avClientStart still waiting on that
     * session and channel.
     */
    public static void avClientExit(int sid, int channel) {
    }

    public static int avServStart3(int sid, String account, String password, int timeoutSec, int servType, int channel, int[] resend) {
        return StandInCamera.servStart(sid, timeoutSec, channel);
    }

    public static void avServStop(int avIndex) {
        StandInCamera.stop(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] buf, int len) {
        return StandInCamera.sendIOCtrl(avIndex, type, buf, len);
    }

    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        return StandInCamera.recvIOCtrl(avIndex, type, buf, maxSize, timeoutMs);
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
                                       byte[] frmInfo, int frmInfoMax, int[] outFrmInfoSize, int[] frmNo) {
        return StandInCamera.recvFrame(avIndex, buf, bufSize, outBufSize, outFrmSize, frmInfo, frmInfoMax, outFrmInfoSize, frmNo);
    }

    public static int avCheckAudioBuf(int avIndex) {
        return StandInCamera.checkAudio(avIndex);
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int maxSize, byte[] frmInfo, int frmInfoMax, int[] frmIdx) {
        return StandInCamera.recvAudio(avIndex, buf, maxSize, frmInfo, frmInfoMax, frmIdx);
    }

    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] frmInfo, int frmInfoLen) {
        return StandInCamera.sendAudio(avIndex, len);
    }
}
