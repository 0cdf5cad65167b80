/*
 * Runs live camera viewing over a peer-to-peer AV channel taken from TutkP2pTool. It sends
 * IO-control commands to start or stop video, audio listening and two-way talk, and then runs one
 * background thread for each stream. The video thread pulls frames from AVAPIs and passes them to
 * PlayVideoListener. It also keeps a frame for screenshots and counts frames and bitrate, which a
 * one-second Handler timer reports through VideoPlayStatusListener. Received audio is decoded into
 * the audioData queue and played by a separate thread through an AudioTrack, while the talk thread
 * records the microphone, encodes it and sends it on a channel opened with avServStart3. Each
 * thread loops while its flag (isPlayVideo, isPlayAudioList or isPlaySpeak) is true, so the start
 * methods set the flag before starting the thread and the stop methods clear it before joining.
 */
package com.talleto.p2p.tutk.camera;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.talleto.p2p.audio.AudioDecoderUtil;
import com.talleto.p2p.audio.AudioEncodeUtil;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.listener.AudioTalkActionListener;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.VideoPlayStatusListener;
import com.talleto.p2p.utils.Utils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AudioProcess;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.libmediaconvert.VideoDecoder;
import com.tutk.webrtc.NoiseSuppressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class TutkVideoPlayTool extends BaseVideoPlayTool{

    private static String TAG = "TutkVideoPlayTool";

    /**
     * Supplies uid, AV channel index and session id once at construction, and carries every
     * avSendIOCtrl command.
     */
    private TutkP2pTool tutkP2pTool;
    public String uid;
    private Thread audioPlayThread;
    private Thread audioRecordThread;

    /**
     * Taken around the IO-control sends, the talk start/stop actions and AudioTrack creation and
     * teardown, so none of these overlap.
     */
    private ReentrantLock nativeVideoTrackLock = new ReentrantLock();//jni函数加锁
    /**
     * Only stopAll takes this lock; calling stopVideo or stopAudio directly does not.
     */
    private ReentrantLock nativeFunctionLock = new ReentrantLock();//停止音视频线程不能并发执行
    /**
     * Guards vDecoder, which the video thread creates on its first frame and releases on exit
     * while screenshots may decode with it from the caller's thread.
     */
    private final Object decoderLock = new Object();

    /********STRART:音视频接收变量********/
    private Thread videoNetThread;
    private Thread audioNetThread;

    private AudioTrack mAudioTrack;
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor noiseSuppressor;
    private boolean mUseAEC;

    private AudioProcess mAudioProcess;

    /**
     * Copied once from tutkP2pTool as plain ints; later changes there are not seen by this object.
     */
    private int avIndex;
    private int avSID;

    private AudioDecoderUtil audioDecoderUtil;

    /**
     * Passed to AudioDecoderUtil.decode and drained by AudioPlayThread; a LinkedBlockingQueue
     * built with no capacity has no size limit.
     */
    private BlockingQueue<byte[]> audioData = new LinkedBlockingQueue<byte[]>();
    /**
     * Set by AudioNetThread when it starts a decoder, so that thread stops the decoder only if it
     * started one.
     */
    private boolean isAudioDecoder = false;

    /**
     * Codec id copied from the low byte of each received audio header; the talk path reuses it as
     * its own header byte and to choose the encoder, and it stays 0 until audio has been received.
     */
    private int audioDataType = 0;

    int minBufSize;
    private AudioEncodeUtil audioEncodeUtil;

    /**
     * Status values copied from video frame header bytes 7, 5 and 6; electricity reads -1 until
     * the first frame arrives, and frameNum counts frames since the last timer tick.
     */
    private int electricity = -1;
    private int quality;
    private int rssi;
    private int frameNum;

    public TutkVideoPlayTool(TutkP2pTool tutkP2pTool, PlayVideoListener playVideoListener){
        this.tutkP2pTool = tutkP2pTool;
        this.uid = tutkP2pTool.getUid();
        this.avIndex = tutkP2pTool.getAvIndex();
        this.avSID = tutkP2pTool.getSid();
        this.playVideoListener = playVideoListener;
    }

    @Override
    public void setVideoPlayStatusListener(VideoPlayStatusListener videoPlayStatusListener) {
        this.videoPlayStatusListener = videoPlayStatusListener;
    }

    @Override
    public int getSampleRate() {
        // Reads the rate from the decoder that AudioNetThread builds from the first received audio
        // frame.
        return audioDecoderUtil.getSampleRate();
    }

    @Override
    public boolean playVieo() {
        // A second call while video is already playing gets -1 from startVideo and so returns
        // false.
        int startVideo = startVideo();
        return (startVideo >= 0);
    }

    /**
     * 开启监听音频线程
     */
    @Override
    public int startAudio() {
        // Already listening: returns -1 without sending anything.
        if(isPlayAudioList){
            return -1;
        }
        int ret ;

        nativeVideoTrackLock.lock();

        // New Java arrays start zeroed, so the whole eight-byte payload is zero.
        final byte[] playAudioList_v0 = new byte[8];
        playAudioList_v0[0] = 0;
        playAudioList_v0[1] = 0;
        // Command 768 is sent once, with no retry loop as in startVideo; on failure the negative
        // code is returned and no thread starts.
        ret = tutkP2pTool.avSendIOCtrl(avIndex, 768, playAudioList_v0, playAudioList_v0.length);
        Log.e("发送监听",String.valueOf(ret));
        if(ret<0){
            nativeVideoTrackLock.unlock();
            return ret;
        }

        // Both flags are set before the thread starts, because AudioNetThread and AudioPlayThread
        // loop on isPlayAudioList and playback writes only while isPlaySound is set.
        isPlayAudioList = true;
        isPlaySound = true;
        //启动拉流接收线程
        audioNetThread = new Thread(new AudioNetThread(avIndex, playVideoListener), "AudioNet Thread");
        audioNetThread.start();

        nativeVideoTrackLock.unlock();
        return 0;
    }

    @Override
    public int startVideo() {
        // Already playing: returns -1 without sending commands.
        if (isPlayVideo){
            return -1;
        }
        int ret ;
        long timeStart;

        nativeVideoTrackLock.lock();

        //发送播放视频命令
        final byte[] playVideo_v0 = new byte[2];
        playVideo_v0[0] = 0;
        playVideo_v0[1] = 0;
        // Time is kept in whole seconds, and sends are retried every 100 ms until one succeeds or
        // more than 5 seconds have passed. For example, a start at second 10 gives up on the first
        // failed check that reads second 16, returning the last negative code.
        timeStart = System.currentTimeMillis()/1000;
        while(true){
            // Command 255 with a two-byte zero payload must succeed before the parameter command
            // is tried.
            ret = tutkP2pTool.avSendIOCtrl(avIndex, 255, playVideo_v0, playVideo_v0.length);
            if(ret>=0){
                break;
            }else {
                SystemClock.sleep(100);
            }
            if((System.currentTimeMillis()/1000 - timeStart)>5){
                Log.e("ttt", "发送查看视频超时");
                nativeVideoTrackLock.unlock();
                return ret;
            }
        }
        final byte[] sendParams = new byte[8];
        sendParams[0] = 0;
        sendParams[1] = 0;
        sendParams[2] = 0;
        sendParams[3] = 0;
        sendParams[4] = 0;
        sendParams[5] = 0;
        sendParams[6] = 0;
        sendParams[7] = 0;
        //发送播放视频参数
        timeStart = System.currentTimeMillis()/1000;
        while(true){
            // Command 511 is retried with the same 100 ms step and 5-second limit; a timeout here
            // returns without starting the thread.
            ret = tutkP2pTool.avSendIOCtrl(avIndex, 511, sendParams, sendParams.length);
            if(ret>=0){
                break;
            }else {
                SystemClock.sleep(100);
            }
            if((System.currentTimeMillis()/1000 - timeStart)>5){
                Log.e("ttt", "发送查看视频超时");
                nativeVideoTrackLock.unlock();
                return ret;
            }
        }

        isPlayVideo = true; // before the receiving thread starts: it loops while isPlayVideo
        //启动拉流接收线程
        if(videoNetThread == null){
            videoNetThread = new Thread(new VideoNetThread(avIndex), "VideoNet Thread");
            videoNetThread.start();
        }

        nativeVideoTrackLock.unlock();
        // Reaching this point means the last send returned a value of 0 or more.
        return ret;
    }

    /**
     * 停止视频线程
     */
    @Override
    public int stopVideo() {
        nativeVideoTrackLock.lock();

        int ret;
        // Cleared first so VideoNetThread leaves its loop after its current receive or 30 ms
        // sleep.
        isPlayVideo = false;
        //发送停止播放视频命令
        final byte[] stopCmd = new byte[8];
        for (int i = 0; i < stopCmd.length; i++) {
            stopCmd[i] = 0;
        }
        // Command 767; a failure is only printed, the thread is still joined and the code is
        // returned.
        ret = tutkP2pTool.avSendIOCtrl(avIndex, 767, stopCmd, stopCmd.length);
        if (ret < 0) {
            System.out.printf("ipcam_stop failed[%d]\n", ret);
        }
        //等待拉流接收线程结束
        if (videoNetThread != null) {
            try {
                // VideoNetThread never takes nativeVideoTrackLock, so joining while holding that
                // lock does not wait on the lock.
                videoNetThread.join();
            } catch (InterruptedException e1) {
                System.out.println(e1.getMessage());
            }
            videoNetThread = null;
        }

        nativeVideoTrackLock.unlock();
        return ret;
    }

    /**
     * 停止监听音频线程
     */
    @Override
    public int stopAudio() {
        // A negative channel index returns -1 without clearing any flag.
        if (avIndex < 0){
            return -1;
        }
        // Clearing isPlayAudioList ends the loops of both AudioNetThread and AudioPlayThread;
        // clearing mUseAEC stops the talk thread's echo-cancel step.
        isPlayAudioList = false;
        int ret = -1;
        mUseAEC = false;
        final byte[] stopCmd = new byte[8];
        nativeVideoTrackLock.lock();
        // The lock is held only for the send and released before the joins, because
        // AudioPlayThread ends in AudioTrackStop, which takes the same lock.
        ret = tutkP2pTool.avSendIOCtrl(avIndex, 769, stopCmd, stopCmd.length);
        nativeVideoTrackLock.unlock();
        Log.e("关闭监听",String.valueOf(avIndex));

        try{
            if (audioNetThread != null){
                // The receiver is joined first because it stops the decoder; the player is joined
                // second.
                audioNetThread.join();
            }
            if (audioPlayThread != null){
                audioPlayThread.join();
            }
        }catch (Exception e2){
            Log.e("ttt", " AudioListStop Exception2 ");
        }
        return ret;
    }

    /**
     * 停止监听和视频线程
     */
    @Override
    public void stopAll(){
        // Each part is stopped only if its flag is set. The talk stop runs on an AsyncTask, so
        // stopAll can return before talking has ended, and the empty listener drops the result.
        nativeFunctionLock.lock();
        //停止
        if (isPlayVideo){
            stopVideo();
        }
        //关闭监听
        if (isPlayAudioList){
            Log.e(TAG,"退出监听");
            stopAudio();
        }
        //关闭对讲
        if (isPlaySpeak){
            Log.e(TAG,"退出对讲");
            stopAudioTalk(new AudioTalkActionListener() {
                @Override
                public void startRet(int ret) {

                }
            });
        }
        nativeFunctionLock.unlock();
    }

    /**
     * 开始播放声音
     */
    @Override
    public void startPlaySound() {
        // Only controls whether AudioPlayThread writes polled buffers; audio keeps being received
        // and decoded, and buffers polled while it is false are dropped.
        isPlaySound = true;
    }

    /**
     * 关闭声音
     */
    @Override
    public void stopPlaySound(){
        isPlaySound = false;
    }

    @Override
    public void startAudioTalk(AudioTalkActionListener audioTalkActionListener) {
        // AudioTalkStartAction runs on the AsyncTask's background thread, so the listener is
        // called from that thread, or from AudioRecordThread.
        new AudioTalkStartAsync(audioTalkActionListener).execute();
    }

    @Override
    public void stopAudioTalk(AudioTalkActionListener audioTalkActionListener) {
        new AudioTalkStopAsync(audioTalkActionListener).execute();
    }

    //音视频接收线程

    /**
     * 视频接收线程
     */
    private class VideoNetThread implements Runnable{
        /**
         * The receive buffer is 1,048,576 − 4096 = 1,044,480 bytes; a larger frame cannot be
         * received into it.
         */
        final int VIDEO_BUF_SIZE = 1024*1024;
        final int FRAME_INFO_SIZE = 16;

        private int avIndex;

        public VideoNetThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @Override
        public void run() {
            // Single-element arrays act as out-parameters that the native receive call fills.
            int[] frmNo = new int[1];
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoSize = new int[1];
            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] videoBuffer = new byte[VIDEO_BUF_SIZE-4096];
            int ret = 0;
            outFrmInfoSize[0] = 0;
            outBufSize[0] = 0;
            outFrmSize[0] = 0;
            // A holds bytes and B holds frames counted since the last bitrate sample; last marks
            // when that sample began.
            long current = System.currentTimeMillis();
            long last = current;
            long A=0;
            long B=0;

            //计时器
            TimerHandler.postDelayed(deviceStatusTimerRun, 1000);

            while (isPlayVideo){
                //接收视频数据
                ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, videoBuffer.length, outBufSize, outFrmSize, frameInfo, frameInfo.length, outFrmInfoSize, frmNo);
                // No frame yet: wait 30 ms and poll again; an interrupt ends the thread.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    System.err.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frmNo[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.err.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frmNo[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.err.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.err.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.err.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret > 0) {
                    // Header bytes 0 and 1 form the codec id with byte 1 as the high byte; for
                    // example, bytes 78 and 0 give 78.
                    int codeId = (frameInfo[0] | frameInfo[1]<<8);
                    // Copied at exactly ret bytes because videoBuffer is overwritten by the next
                    // receive.
                    byte[] nal = new byte[ret];
                    System.arraycopy(videoBuffer,0, nal,0, ret);

                    byte frameType = videoBuffer[4];

                    // Frames whose byte 4 is 0x67 or 0x40 replace screenshotsBuff, so screenshots
                    // decode from the latest such frame.
                    if (frameType == 0x67 || frameType == 0x40) {
                        //视频帧-截图保存
                        screenshotsBuff = new byte[ret];
                        System.arraycopy(videoBuffer,0, screenshotsBuff,0, ret);
                    }

                    synchronized (decoderLock) {
                        // Built once from the first frame's codec id; later frames with another id
                        // reuse the same decoder.
                        if (vDecoder == null){
                            vDecoder = new VideoDecoder();
                            vDecoder.create(VideoDecoder.VideoCodec.getVideoCodec(codeId));
                        }
                    }

                    if (playVideoListener != null) {
                        byte[] flag = new byte[4];
                        // The last four header bytes (12 to 15) are converted by Utils.vtolh into
                        // the time passed to the listener.
                        System.arraycopy(frameInfo, frameInfo.length-4, flag, 0, flag.length);
                        int time = Utils.vtolh(flag);

                        playVideoListener.playVideo(nal,frameInfo, codeId, time);
                        //状态
                        frameNum++;
                        quality = frameInfo[5];
                        rssi = frameInfo[6];
                        electricity = frameInfo[7];
                    }

                    /*-------------统计网速-------------*/
                    if(ret>0)
                    {
                        // Only codec ids 78 and 80 feed the bitrate. Sixty frames are summed, and
                        // the 61st computes A×8/elapsed ms, giving kilobits per second without
                        // adding its own bytes. For example, 60 frames of 5,000 bytes over 2,000
                        // ms give 300,000×8/2,000 = 1,200.
                        if(codeId == 78 || codeId == 80)/*视频*/
                        {
                            if(B>=60)
                            {
                                current = System.currentTimeMillis();
                                long runtime = current - last;
                                last = current;
                                DownloadSpeed = A*8/(double)runtime;
                                A=0;
                                B=0;
                            }else{
                                B++;
                                A=A+ret;
                            }
                            // The count is read from header byte 4, on the same frames that feed
                            // the bitrate.
                            onLineNum = frameInfo[4];
                        }
                    }
                    /*-------------统计网速-------------*/
                }
            }

            //反初始化
            synchronized (decoderLock) {
                // Released under decoderLock, so a screenshot running at the same time either
                // finishes its decode first or finds null.
                if(vDecoder!=null){
                    vDecoder.release();
                    vDecoder = null;
                }
            }

            // Stops the status timer that this thread started.
            TimerHandler.removeCallbacks(deviceStatusTimerRun);
            Log.e(TAG,"退出视频接受");
        }
    }

    private class AudioPlayThread implements Runnable{
        @Override
        public void run() {
            try {
                while (isPlayAudioList){
                    // Checks the size first and then polls with a 10 ms timeout; an empty queue
                    // waits 10 ms before checking again.
                    if (audioData.size() > 0){
                        byte[] buff = audioData.poll(10, TimeUnit.MILLISECONDS);
                        if(buff ==null){
                            SystemClock.sleep(10);
                            continue;
                        }
                        if(isPlaySound){
                            // Called for every buffer, but the track is created only when none
                            // exists; it uses the decoder's rate, 16-bit PCM and mono.
                            AudioTrackStart(audioDecoderUtil.getSampleRate(),
                                    AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_OUT_MONO);
                            AudioTrackWrite(buff, 0, buff.length);
                            // Created lazily at the decoder's rate. Each played buffer goes to
                            // Capture, while the talk thread passes microphone data to Play
                            // whenever mUseAEC is set.
                            if(mAcousticEchoCanceler == null){
                                mAcousticEchoCanceler = new AcousticEchoCanceler();
                                mAcousticEchoCanceler.Open(audioDecoderUtil.getSampleRate(), 16);
                            }
                            mAcousticEchoCanceler.Capture(buff, buff.length);
                        }
                    }else {
                        SystemClock.sleep(10);
                    }
                }
                // Reached when listening stops; an exception in the loop is printed and skips this
                // teardown.
                AudioTrackStop();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 音频接收线程
     */
    private class AudioNetThread implements Runnable{

        final int AUDIO_BUF_SIZE = 1024;
        final int FRAME_INFO_SIZE = 16;
        private int avIndex;
        private PlayVideoListener playVideoListener;

        public AudioNetThread(int avIndex, PlayVideoListener playVideoListener) {
            this.avIndex = avIndex;
            this.playVideoListener = playVideoListener;
        }

        @Override
        public void run() {
            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];
            int[] outFrmIdx = new int[1];
            int ret = 0;

            while (isPlayAudioList){
                // A negative check ends the thread. Results below 3 wait 10 ms and check again, so
                // frames are read only once the check reports at least 3.
                ret = AVAPIs.avCheckAudioBuf(avIndex);
                if (ret < 0) {
                    System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
                    break;
                }
                if(ret < 3) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }
                // Up to 1024 bytes per frame. A lost frame is skipped, and other negative codes
                // fall through but are not decoded, because decoding needs ret > 0.
                ret = AVAPIs.avRecvAudioData(avIndex, audioBuffer, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, outFrmIdx);
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    continue;
                }

                // The final & 0xff keeps only byte 0; for example, bytes 137 and 1 give (137 +
                // 256) & 0xff = 137.
                audioDataType = ( (frameInfo[0] & 0xff) + ((frameInfo[1] & 0xff) << 8)) & 0xff;
                // Bits 2 and 3 of header byte 2 select the rate: 0 gives 8000 and 3 gives 16000,
                // while 1 and 2 keep the 8000 default.
                int net_sampleRate = (frameInfo[2] >> 2) & 0x03;
                int net_channel = frameInfo[2] & 0x01;
                // Whenever no running decoder exists, such as on the first frame, a decoder and a
                // play thread are started, fixing codec and rate from that frame.
                if(audioDecoderUtil == null || !audioDecoderUtil.isStart()){
                    int sampleRate = 8000;
                    switch (net_sampleRate)
                    {
                        case 0:
                            sampleRate = 8000;
                            break;
                        case 3:
                            sampleRate = 16000;
                            break;
                    }
                    audioDecoderUtil = new AudioDecoderUtil(audioDataType, sampleRate);
                    audioDecoderUtil.start();
                    isAudioDecoder = true;
                    audioPlayThread = new Thread(new AudioPlayThread(), "AudioPlay Thread");
                    audioPlayThread.start();
                }

                if (ret > 0){
                    try {
                        // A decode exception is swallowed and that frame is dropped.
                        audioDecoderUtil.decode(audioBuffer,0, ret, audioData,playVideoListener);
                    } catch (Exception e){
                    }
                }
            }

            // Stops only a decoder this thread marked as started, and clears the mark.
            if (isAudioDecoder && audioDecoderUtil != null){
                isAudioDecoder = false;
                audioDecoderUtil.stop();
            }
            Log.e(TAG,"退出音频接受");
        }
    }

    /**
     * 开始播放音频
     * @param iSampleRateHZ
     * @param iAudioFormat
     * @param iChannels
     */
    private void AudioTrackStart(int iSampleRateHZ, int iAudioFormat, int iChannels) {
        nativeVideoTrackLock.lock();

        // The track is created once per listening session, with the platform minimum buffer size,
        // in streaming mode, and started before the first write.
        if (mAudioTrack == null) {
            minBufSize = AudioTrack.getMinBufferSize(iSampleRateHZ, iChannels, iAudioFormat);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, iSampleRateHZ, iChannels, iAudioFormat, minBufSize, AudioTrack.MODE_STREAM);
            mAudioTrack .play();
        }

        nativeVideoTrackLock.unlock();
    }

    /**
     * 写入音频
     * @param nData
     * @param start
     * @param szData
     */
    private void AudioTrackWrite(byte[] nData, int start, int szData) {
        // Runs without the lock; it writes only when a track exists, and in stream mode the write
        // blocks, which paces the play thread.
        if (mAudioTrack != null) {
            mAudioTrack.write(nData, start, szData);
        }
    }

    /**
     * 停止播放
     */
    private void AudioTrackStop(){
        nativeVideoTrackLock.lock();

        // Stops and releases the track and nulls it, so the next AudioTrackStart builds a new one.
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        nativeVideoTrackLock.unlock();
    }


    //音频对讲线程

    private class AudioTalkStartAsync extends AsyncTask<Void, Integer, Boolean> {

        AudioTalkActionListener callBack;
        public AudioTalkStartAsync(AudioTalkActionListener callBack){
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is ignored and null is returned; outcomes reach the caller only through
            // callBack.
            TutkVideoPlayTool.this.AudioTalkStartAction(callBack);
            return null;
        }
    }

    private int AudioTalkStartAction(AudioTalkActionListener callBack){
        int ret = -1;
        // While already talking, -1 is returned with no callback.
        if(!isPlaySpeak){

            nativeVideoTrackLock.lock();

            final byte[] speakCmd = new byte[8];
            // Unlike the other payloads, byte 0 here is 1.
            speakCmd[0] =1;
            speakCmd[1] =0;
            speakCmd[2] =0;
            speakCmd[3] =0;
            speakCmd[4] =0;
            speakCmd[5] =0;
            speakCmd[6] =0;
            speakCmd[7] =0;

            // Command 848, sent while holding the lock, which is released before the encoders are
            // built.
            ret = tutkP2pTool.avSendIOCtrl(avIndex, 848, speakCmd, speakCmd.length);

            nativeVideoTrackLock.unlock();

            // Uses the listening decoder's rate when one exists, else 16000; the record thread
            // picks its rate the same way, so both match.
            int sampleRate = 16000;
            if (audioDecoderUtil != null){
                sampleRate = audioDecoderUtil.getSampleRate();
            }
            // Only a failed send calls back here; on success, AudioRecordThread reports the
            // avServStart3 result instead.
            if(ret<0){
                if(callBack!=null)
                    callBack.startRet(ret);
                return ret;
            }
            // Both encoders are built once and reused until AudioTalkStopAction discards them; the
            // AudioProcess encoder takes the received codec id, the rate and one channel.
            if(mAudioProcess == null) {
                mAudioProcess = new AudioProcess();
                mAudioProcess.mEncode.setAudioSizePCM(512, 512);
                mAudioProcess.mEncode.init(audioDataType, sampleRate, 1, 0);
            }
            if (audioEncodeUtil == null){
                audioEncodeUtil = new AudioEncodeUtil(sampleRate);
                audioEncodeUtil.start();
            }
            isPlaySpeak = true; // before the recording thread starts: it loops while isPlaySpeak
            audioRecordThread = new Thread(new AudioRecordThread(avSID,callBack), "AudioRecord Thread");
            audioRecordThread.start();
        }
        return ret;
    }

    private class AudioTalkStopAsync extends AsyncTask<Void, Integer, Boolean> {

        AudioTalkActionListener callBack;
        public AudioTalkStopAsync(AudioTalkActionListener callBack){
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            TutkVideoPlayTool.this.AudioTalkStopAction(callBack);
            return null;
        }
    }

    private void AudioTalkStopAction(AudioTalkActionListener callBack){

        // Does nothing while not talking, and the callback is not called.
        if(isPlaySpeak){
            nativeVideoTrackLock.lock();

            // Cleared before the join so the record loop ends; that thread then closes the talk
            // channel and frees the microphone, echo canceller and noise suppressor.
            isPlaySpeak = false;
            mUseAEC = false;
            try {
                audioRecordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int ret = 0;
            final byte[] stopCmd = new byte[8];
            stopCmd[0] = 0;
            stopCmd[1] = 0;
            stopCmd[2] = 0;
            stopCmd[3] = 0;
            stopCmd[4] = 0;
            stopCmd[5] = 0;
            stopCmd[6] = 0;
            stopCmd[7] = 0;

            // Command 849 is sent after the record thread has finished, and its result goes to
            // callBack.
            ret = tutkP2pTool.avSendIOCtrl(avIndex, 849, stopCmd, stopCmd.length);
            if(callBack!=null)
                callBack.startRet(ret);

            // The encoders are torn down after the join, so the record loop can no longer be
            // encoding with them.
            if(mAudioProcess != null){
                mAudioProcess.mEncode.UnInit();
                mAudioProcess=null;
            }
            if (audioEncodeUtil != null){
                audioEncodeUtil.close();
                audioEncodeUtil = null;
            }

            // The thread has already ended at this point, so this join returns at once.
            if(audioRecordThread != null)
            {
                try {
                    audioRecordThread.join();
                } catch (InterruptedException e1) {
                    System.out.println(e1.getMessage());
                }
            }
            nativeVideoTrackLock.unlock();
        }
    }

    /**
     * 对讲功能
     */
    private class AudioRecordThread implements Runnable{
        public AudioRecord audioRecord;
        /**
         * Bytes read per pass: 640 bytes is 320 16-bit samples, or 20 ms at 16000 Hz and 40 ms at
         * 8000 Hz.
         */
        public int BufferSize = 640;

        private int avSID;
        public AudioTalkActionListener audioTalkActionListener;
        public AudioRecordThread(int avSID,AudioTalkActionListener audioTalkActionListener){
            this.avSID = avSID;
            this.audioTalkActionListener = audioTalkActionListener;
        }

        final int FRAME_INFO_SIZE = 16;
        final byte AUDIO_SAMPLE_8K = 0;
        final byte AUDIO_DATABITS_16 = 1;
        final byte AUDIO_CHANNEL_MONO = 0;


        @Override
        public void run() {
            int sampleRate = 16000;
            if (audioDecoderUtil != null){
                sampleRate = audioDecoderUtil.getSampleRate();
            }
            // The recorder gets the platform minimum buffer for this rate, 16-bit PCM and mono.
            int buffsize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            //获取音源(麦克风)
            audioRecord= new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize);

            // The echo canceller is shared with AudioPlayThread; whichever thread needs it first
            // creates it at its own rate.
            if(mAcousticEchoCanceler == null){
                mAcousticEchoCanceler = new AcousticEchoCanceler();
                mAcousticEchoCanceler.Open(sampleRate, 16);
            }
            boolean supportNS = false;
            // supportNS is true only when this run created the suppressor and Create returned
            // true.
            if(noiseSuppressor == null){
                noiseSuppressor = new NoiseSuppressor();
                supportNS = noiseSuppressor.Create(sampleRate);
                Log.e("supportNS",String.valueOf(supportNS));
            }

            // Echo cancellation is used only if listening was active when talking started, and
            // stopAudio or AudioTalkStopAction clears it.
            if(isPlayAudioList){
                mUseAEC = true;
            }

            byte[] buf = new byte[BufferSize];
            // Output buffer for the AudioProcess path; the other path replaces it with the array
            // that encode returns.
            byte[] encodeBuf = new byte[65535];

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            int ret = 0;

            // Byte 0 carries the codec id learned from received audio and byte 2 is 2; the rest
            // are zero and stay fixed for every packet.
            frameInfo[0] = (byte) audioDataType;
            frameInfo[1] = 0;
            frameInfo[2] = 2;
            frameInfo[3] = 0;
            frameInfo[4] = 0;
            frameInfo[5] = 0;
            frameInfo[6] = 0;
            frameInfo[7] = 0;
            frameInfo[8] = 0;
            frameInfo[9] = 0;
            frameInfo[10] = 0;
            frameInfo[11] = 0;
            frameInfo[12] = 0;
            frameInfo[13] = 0;
            frameInfo[14] = 0;
            frameInfo[15] = 0;

            int[] sessionId = new int[1];

            //启动对讲服务端，返回发送音频用的通道
            int speakIndex = AVAPIs.avServStart3(avSID, null, null, 10, 0, 1, sessionId);
            audioTalkActionListener.startRet(speakIndex);
            if (speakIndex < 0) {
                Log.e("对讲开启:",String.valueOf(speakIndex));
                try{
                    audioRecord.release();
                    audioRecord=null;
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
                return;
            }

            try{
                audioRecord.startRecording();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
            // Each pass reads up to 640 bytes; reads of zero or less are retried.
            while (isPlaySpeak) {
                int readLen = audioRecord.read(buf, 0, buf.length);
                if (readLen <= 0) {
                    continue;
                }
                if(mUseAEC){
                    int aec_ret = mAcousticEchoCanceler.Play(buf,readLen);
                    Log.e("aec_ret",String.valueOf(aec_ret));
                }
                if(supportNS){
                    // When the suppressor's run returns false, that buffer is not sent.
                    if(!noiseSuppressor.run(buf))continue;
                }

                // Frames are skipped if the encoder has been discarded.
                if(mAudioProcess == null){
                    continue;
                }

                try{

                    // Codec 137 encodes readLen bytes with AudioProcess; any other codec encodes
                    // the whole 640-byte buffer with AudioEncodeUtil.
                    if(audioDataType == 137)
                    {
                        ret = mAudioProcess.mEncode.encode(buf, readLen, encodeBuf);
                    }else{
                        encodeBuf = audioEncodeUtil.encode(buf,0,buf.length);
                        ret = encodeBuf.length;
                    }

                    if(ret <= 0)continue;

                    // Encoded results shorter than 50 bytes are not sent.
                    if(ret< 50){
                        continue;
                    }

                    // Any negative send result ends the loop; remote close and timeout are logged
                    // the same way as other errors.
                    ret = AVAPIs.avSendAudioData(speakIndex, encodeBuf, ret, frameInfo, FRAME_INFO_SIZE);
                    if(ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                        Log.e(" avSendAudioData error ", ret+" type:"+audioDataType);
                        break;
                    } else if(ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                        Log.e(" avSendAudioData error ", ret+" type:"+audioDataType);
                        break;
                    }else if (ret < 0) {
                        Log.e(" avSendAudioData error ", ret+" type:"+audioDataType);
                        break;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The talk channel is closed only after the loop ends.
            AVAPIs.avServStop(speakIndex);

            try {
                if(audioRecord != null)
                {
                    audioRecord.stop();
                    audioRecord.release();
                }
                audioRecord=null;
                // The suppressor and the shared echo canceller are released and nulled; the play
                // thread creates a new canceller on its next buffer.
                noiseSuppressor.release();
                noiseSuppressor = null;
                if (mAcousticEchoCanceler != null ) {
                    mAcousticEchoCanceler.close();
                    mAcousticEchoCanceler = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 截图操作
     * @param saveDirPath
     * @param savePicName
     * @param screenshotListener
     */
    @Override
    public void screenshots(final String saveDirPath, final String savePicName, ScreenshotListener screenshotListener) {
        // With no stored frame or no listener, it returns without any callback.
        if (screenshotsBuff == null){
            return;
        }

        if (screenshotListener == null){
            return;
        }

        File savePath = new File(saveDirPath);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }

        File saveFile = new File(saveDirPath, savePicName);
        if (!saveFile.getParentFile().exists()) {
            saveFile.getParentFile().mkdirs();
        }

        // 1920 × 1088 × 2 = 4,177,920 bytes: room for RGB_565, at two bytes per pixel, up to 1920
        // × 1088.
        byte[] buff = new byte[1920 * 1088 * 2];
        int[] size = new int[2];

        boolean ret = false;
        // Decodes under decoderLock. Before the first frame or after the video thread exits,
        // vDecoder is null and ret stays false.
        synchronized (decoderLock) {
            if (vDecoder != null) {
                ret = vDecoder.decode(screenshotsBuff, screenshotsBuff.length, buff, size, buff.length);
            }
        }

        int width = size[0];
        int height = size[1];

        // The bitmap is built only when decoding succeeded and reported a positive size; the
        // result of saveImage is ignored.
        if (ret){
            if (height > 0 && width > 0) {
                //获取图片
                ByteBuffer bfr = ByteBuffer.wrap(buff);
                Bitmap btmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                btmp.copyPixelsFromBuffer(bfr);
                //存储图片
                saveImage(saveFile.getPath(), btmp);
            }
        }

        // Called on the caller's thread with the decode result, and with the path even when
        // nothing was written.
        screenshotListener.screenshots(ret, saveFile.getPath(), savePicName);
    }

    //保存图片
    private boolean saveImage(String path, Bitmap bitmap){
        // Overwrites the file with JPEG at quality 90; returns false for a null or empty path or
        // on any exception.
        if (null != path && path.length() > 0) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path, false);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                return true;
            } catch (Exception e) {
                System.out.println("saveImage(.): " + e.getMessage());
            }finally {
                if (out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }


    //计时器
    Handler TimerHandler = new Handler();
    Runnable deviceStatusTimerRun = new Runnable() {
        @Override
        public void run() {

            // Takes and resets the count, so each report gives the frames received in about the
            // last second; the runnable then re-posts itself every 1000 ms until VideoNetThread
            // removes it.
            int f = frameNum;
            frameNum = 0;
            if (videoPlayStatusListener != null){
                videoPlayStatusListener.getVideoStatus(f,quality,rssi,electricity);
            }
            TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
        }
    };

}
