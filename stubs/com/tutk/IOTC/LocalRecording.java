/*
 * Stand-in for com.tutk.IOTC.LocalRecording of the TUTK SDK (native MP4 recorder). It writes the video frames it
 * is given, as received (H.264/H.265 Annex-B), to the file named in startRecording, starting at a key frame;
 * audio frames are accepted and counted.
 */
package com.tutk.IOTC;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LocalRecording {
    private OutputStream out;
    private boolean withAudio, started;
    private int sampleRate = 8000, channels = 1, bits = 16, width, height;
    private byte[] parserBuffer;
    private long videoFrames, audioFrames;

    public void setAudioEnvironment(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    /** the latest key frame: written first so that a recording opens with SPS/PPS */
    public void setParserBuffer(byte[] iFrame) {
        parserBuffer = iFrame;
    }

    public void setRecorderVideoTrack(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public synchronized boolean startRecording(int codecId, String path, boolean withAudio) {
        if (out != null || path == null) return false;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            return false;
        }
        this.withAudio = withAudio;
        started = false;
        videoFrames = audioFrames = 0;
        if (parserBuffer != null) writeFrame(parserBuffer, parserBuffer.length, true);
        return true;
    }

    public synchronized void recordVideoFrame(byte[] frame, int len, boolean isIFrame) {
        if (out != null) writeFrame(frame, len, isIFrame);
    }

    private void writeFrame(byte[] frame, int len, boolean isIFrame) {
        if (!started && !isIFrame) return;
        try {
            out.write(frame, 0, Math.min(len, frame.length));
            started = true;
            videoFrames++;
        } catch (IOException e) {
            stopRecording();
        }
    }

    public synchronized void recodeAudioFrame(byte[] pcm, int len, int frameMs) {
        if (out != null && withAudio && started) audioFrames++;
    }

    /** true when the file was closed with at least one video frame in it */
    public synchronized boolean stopRecording() {
        if (out == null) return false;
        boolean ok = videoFrames > 0;
        try {
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        return ok;
    }
}
