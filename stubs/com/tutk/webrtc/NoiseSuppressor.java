/*
 * Stand-in for com.tutk.webrtc.NoiseSuppressor of the TUTK SDK (native WebRTC noise suppression). It passes the
 * audio through unchanged.
 */
package com.tutk.webrtc;

public class NoiseSuppressor {
    private boolean created;

    public boolean Create(int sampleRate) {
        created = sampleRate == 8000 || sampleRate == 16000 || sampleRate == 32000;
        return created;
    }

    /** processes the frame in place; false means drop it */
    public boolean run(byte[] pcm) {
        return created && pcm != null;
    }

    public void release() {
        created = false;
    }
}
