/*
 * Runnable that records mono 16-bit PCM from the microphone at 8000 Hz while isPlaySpeak is true,
 * encodes each chunk with AudioEncodeUtil and collects the encoded bytes in memory. When the loop
 * ends, it releases the recorder and the encoder, then passes all the collected bytes to the
 * listener in one call.
 */
package com.talleto.iot.camera.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.talleto.p2p.audio.AudioEncodeUtil;

import java.io.ByteArrayOutputStream;

/**
 * 录制一段语音（按住说话），编码为AAC-ADTS，结束后一次性回调
 */
public class AudioRecordThread implements Runnable {
    private static final String TAG = "AudioRecordThread";
    private static final int SAMPLE_RATE = 8000;
    /**
     * 640 bytes of 16-bit mono PCM hold 320 samples, which is 40 ms of audio at 8000 Hz.
     */
    private static final int BUFFER_SIZE = 640;
    /**
     * This must be true before run starts, or the loop exits at once and nothing is delivered;
     * setting it to false ends the recording.
     */
    public boolean isPlaySpeak;
    private AudioRecordListener audioRecordListener;

    public interface AudioRecordListener {
        void aacRecordResult(byte[] bytes);
    }

    public AudioRecordThread(AudioRecordListener audioRecordListener) {
        this.audioRecordListener = audioRecordListener;
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Math.max keeps the recorder buffer at least as large as the device minimum, even when
        // that minimum is bigger than one chunk.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE));
        AudioEncodeUtil encoder = new AudioEncodeUtil(SAMPLE_RATE);
        ByteArrayOutputStream aac = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            encoder.start();
            audioRecord.startRecording();
            while (isPlaySpeak) {
                int readLen = audioRecord.read(buf, 0, buf.length);
                // A zero or negative read, which is an error code, is skipped and the loop reads
                // again.
                if (readLen <= 0) {
                    continue;
                }
                byte[] out = encoder.encode(buf, 0, readLen);
                if (out != null && out.length > 0) {
                    aac.write(out);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "record failed", e);
        } finally {
            try {
                // stop throws IllegalStateException if recording never started, for example when
                // encoder.start failed; catching it lets release and close still run.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            encoder.close();
        }
        // The callback runs on the recording thread and is skipped when nothing was encoded.
        if (aac.size() > 0 && audioRecordListener != null) {
            audioRecordListener.aacRecordResult(aac.toByteArray());
        }
    }
}
