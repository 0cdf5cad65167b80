/*
 * Receives video frame bytes with info bytes, width and height; audio arrives separately.
 */
package com.talleto.p2p.listener;

public interface PlayVideoListener {
    public void playVideo(byte[] videodata, byte[] info, int width, int height);

    public void playAudio(byte[] videodata);
}
