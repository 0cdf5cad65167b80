/*
 * Opens a P2P session to the tool's device UID and an AV client channel on it, then starts the
 * reply thread and marks the tool as running. Each step's failure code, or the avIndex on success,
 * is posted to the tool's handler as message what=1000 with the value in arg1, so that handler is
 * where callers learn the outcome. In playback mode the session and UID connect steps are skipped
 * and the sid already stored on the tool is reused. Nothing happens if the tool already reports
 * running.
 */
package com.talleto.p2p.tutk.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

/**
 * @describe:用于p2p连接的后台线程，连接完成后会启动一个p2p应答线程
 */
public class P2PConnectThread implements Runnable {
    private static String TAG = "P2PConnectThread";
    private int ret = 0;
    private TutkP2pTool tutkP2pTool;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so this class
     * must be constructed on a thread that has one.
     */
    private Handler handler=new Handler();
    private int sid=0;
    private boolean isPlayBack;

    public P2PConnectThread(boolean isPlayBack, TutkP2pTool tutkP2pTool) {
        this.isPlayBack = isPlayBack;
        this.tutkP2pTool = tutkP2pTool;

    }

    @Override
    public void run() {
        Log.i(TAG, "thread start:" + tutkP2pTool.getUid());
        if (!tutkP2pTool.isRun()&& !Thread.currentThread().isInterrupted()) {
            // Used as-is for playback; replaced below by a fresh connection otherwise.
            sid=tutkP2pTool.getSid();
            if (!isPlayBack) {
                IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);
                int sessionID = IOTCAPIs.IOTC_Get_SessionID();
                tutkP2pTool.setSession(sessionID);
                // A negative session id is posted unchanged and ends the attempt.
                if (sessionID < 0) {
                    sendStatus(sessionID);
                    return;
                }
                //uid连接
                sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(tutkP2pTool.getUid(), tutkP2pTool.getSession());
                tutkP2pTool.setSid(sid);
                if (sid < 0) {
                    int status = sid;
                    // Codes -90 and -42 are both posted as -2, the same status Connect_Stop sends;
                    // -27 ends the attempt without posting anything.
                    if (status==-90||status==-42){
                        status=-2;//自定义连接取消退出
                    }
                    if (status!=-27) {
                        sendStatus(status);
                    }
                    return;
                }
            }
            int[] outServType = new int[1];
            int[] resend = new int[]{0};
            int avIndex = AVAPIs.avClientStart2(sid, tutkP2pTool.getUser(), tutkP2pTool.getPassword(), 20000,
                    outServType, tutkP2pTool.getChannelId(), resend);
            // The index is stored on the tool even when negative, so later readers of getAvIndex
            // see the error code.
            tutkP2pTool.setAvIndex(avIndex);
            Log.e("this.avIndex", String.valueOf(avIndex));

            if (avIndex < 0) {
                // -20009 is posted to the handler as -1.
                if (avIndex==-20009){
                    avIndex=-1;
                }
                sendStatus(avIndex);
                return;
            }
            byte[] bytes = {0, 0};
            // A two-byte zero payload with ioType 255 is sent first, and the session is treated as
            // usable only if this send succeeds.
            ret = AVAPIs.avSendIOCtrl(avIndex, 255, bytes, 2);
            if (ret < 0) {
                sendStatus(ret);
                return;
            } else {
                // The reply thread is stored on the tool and started before setRun(true), and only
                // then is the positive avIndex posted as success.
                tutkP2pTool.p2PReplyThread=new P2PReplyThread(tutkP2pTool);
                Thread replyThread=new Thread(tutkP2pTool.p2PReplyThread);
                replyThread.start();
                tutkP2pTool.setRun(true);
                sendStatus(avIndex);
            }
        } else {
            Log.e(TAG, "已经在运行了");
        }
    }

    private void sendStatus(int status) {
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.arg1 = status;
        tutkP2pTool.getMyHandle().sendMessage(msg);
    }

    /**
     * Stops the connection for the sid field and posts -2, the same status used above for
     * cancelled connects.
     */
    Runnable Connect_Stop = new Runnable() {
        public void run() {
            Log.e("p2p", " stop");
            IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
            sendStatus(-2);
        }
    };
}
