/*
 * Stand-in for com.tutk.libSLC.AcousticEchoCanceler of the TUTK SDK (native echo canceller). It keeps the played
 * (far-end) audio it is given and passes the microphone audio through unchanged.
 */
package com.tutk.libSLC;

public class AcousticEchoCanceler {
    private boolean open;
    private long farEndBytes;

    public boolean Open(int sampleRate, int bitsPerSample) {
        open = sampleRate > 0 && bitsPerSample == 16;
        return open;
    }

    /** far-end audio just played */
    public void Capture(byte[] pcm, int len) {
        if (open) farEndBytes += len;
    }

    /** near-end (microphone) audio, processed in place; returns the length processed */
    public int Play(byte[] pcm, int len) {
        return open ? len : -1;
    }

    public void close() {
        open = false;
        farEndBytes = 0;
    }
}
