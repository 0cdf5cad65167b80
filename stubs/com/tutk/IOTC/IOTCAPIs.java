/*
 * Stand-in for com.tutk.IOTC.IOTCAPIs of the TUTK IOTC SDK (native library): the members the app calls,
 * connecting to the in-process cameras of StandInCamera. Return codes are those of the SDK.
 */
package com.tutk.IOTC;

import com.talleto.p2p.listener.GetDeviceOnLineListener;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    /** receives the result of IOTC_Check_Device_On_Line through onLineResultCB */
    public static GetDeviceOnLineListener mListener;

    public IOTCAPIs() {
    }

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_DeInitialize() {
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Get_Version(int[] version) {
        version[0] = 0x04030201;
    }

    public static void IOTC_WakeUp_Setup_Auto_WakeUp(int enable) {
    }

    public static int IOTC_Get_SessionID() {
        return StandInCamera.getSessionId();
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sessionId) {
        return StandInCamera.connect(uid, sessionId);
    }

    public static int IOTC_Connect_Stop_BySID(int sessionId) {
        StandInCamera.connectStop(sessionId);
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sid) {
        StandInCamera.closeSession(sid);
    }

    public static int IOTC_Session_Check_Ex(int sid, St_SInfoEx info) {
        return StandInCamera.checkSession(sid, info);
    }

    /** Asynchronous: the result (0 online, -90 offline) comes to cbObj.onLineResultCB after a short delay. */
    public static int IOTC_Check_Device_On_Line(final String uid, int timeoutMs, final byte[] userData, final Object cbObj) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                if (cbObj instanceof IOTCAPIs) {
                    ((IOTCAPIs) cbObj).onLineResultCB(StandInCamera.online(uid) ? IOTC_ER_NoERROR : IOTC_ER_DEVICE_OFFLINE, userData);
                }
            }
        }, "IOTC_Check_Device_On_Line").start();
        return IOTC_ER_NoERROR;
    }

    public void onLineResultCB(int result, byte[] userData) {
        if (mListener != null) {
            mListener.getOnLineResult(result, userData);
        }
    }

    public static int IOTC_Search_Device_Start(int timeoutMs, int intervalMs) {
        StandInCamera.searchStart(timeoutMs);
        return IOTC_ER_NoERROR;
    }

    /** count[0]: number of devices found, negative once the search window is over */
    public static st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] count, int getAll) {
        return StandInCamera.searchResult(count);
    }

    public static int IOTC_Search_Device_Stop() {
        StandInCamera.searchStop();
        return IOTC_ER_NoERROR;
    }
}
