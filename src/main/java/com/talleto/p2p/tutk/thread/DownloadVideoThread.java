/*
 * Pulls frames from the AV channel stored on the tool into a fixed 100000-byte buffer while the
 * tool's download flag stays set, and hands each received frame to the download listener. When no
 * data is ready it waits 25 ms and tries again. Lost or incomplete frames are only printed. A
 * remote close, a remote timeout or an invalid session reports the error code to the listener and
 * ends the loop.
 */
package com.talleto.p2p.tutk.thread;

import android.util.Log;

import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.tutk.IOTC.AVAPIs;

/**
 * 下载视频
 */

public class DownloadVideoThread implements Runnable {
    private static String TAG = "DownloadVideoThread";
    private TutkP2pTool tutkP2pTool;

    public DownloadVideoThread(TutkP2pTool tutkP2pTool) {
        this.tutkP2pTool = tutkP2pTool;
    }

    private static final int VIDEO_BUF_SIZE = 100000;

    private static final int FRAME_INFO_SIZE = 16;

    @Override
    public void run() {
        int ret;
        byte[] frameInfo = new byte[FRAME_INFO_SIZE];
        byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
        // These single-element arrays act as out parameters that avRecvFrameData2 fills on each
        // call.
        int[] outBufSize = new int[1];
        int[] outFrameSize = new int[1];
        int[] outFrameInfoSize = new int[1];
        int[] outFrmCount = new int[1];
        outBufSize[0] = 0;
        outFrameSize[0] = 0;
        outFrameInfoSize[0] = 0;
        // isDownload is checked once per receive, so clearing it elsewhere stops the loop after
        // the current call returns.
        while (tutkP2pTool.isDownload()) {
            ret = AVAPIs.avRecvFrameData2(tutkP2pTool.getAvIndex(), videoBuffer, videoBuffer.length, outBufSize,
                    outFrameSize, frameInfo, frameInfo.length, outFrameInfoSize, outFrmCount);
            if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                try {
                    // An interrupt during this pause ends the download without notifying the
                    // listener.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                    break;
                }
            } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(),
                        outFrmCount[0]);
            } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(),
                        outFrmCount[0]);
            } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                tutkP2pTool.videoDownloadListener.downloadError(ret);
                break;
            } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                tutkP2pTool.videoDownloadListener.downloadError(ret);
                break;
            } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                tutkP2pTool.videoDownloadListener.downloadError(ret);
                break;
            } else if (ret > 0 && tutkP2pTool.videoDownloadListener != null) {
                // The whole 100000-byte buffer is passed, not only this frame's bytes, and the
                // next receive reuses it, so the listener must copy what it keeps before
                // returning.
                tutkP2pTool.videoDownloadListener.downloadData(videoBuffer);
            }
        }
        Log.e(TAG, "退出视频下载");
    }
}
