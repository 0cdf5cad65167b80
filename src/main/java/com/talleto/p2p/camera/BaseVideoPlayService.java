/*
 * Declares the playback contract for one camera session: starting and stopping video and audio,
 * two-way talk, sound playback, a status listener, saving a screenshot to a path and file name,
 * and stopping everything at once.
 */
package com.talleto.p2p.camera;

import com.talleto.p2p.listener.AudioTalkActionListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.VideoPlayStatusListener;

public interface BaseVideoPlayService {
	int startVideo();
	int stopVideo();
	int getSampleRate();

	int startAudio();
	int stopAudio();
	void startAudioTalk(AudioTalkActionListener listener);
	void stopAudioTalk(AudioTalkActionListener listener);
	void startPlaySound();
	void stopPlaySound();
	void stopAll();
	void setVideoPlayStatusListener(VideoPlayStatusListener ds);
	void screenshots(String path,String fileName,ScreenshotListener screenshot);
	boolean playVieo();
}
