/*
 * Abstract base that implements none of the service methods and only holds the state playback
 * subclasses share: running flags, the video decoder, both listeners, a screenshot byte buffer and
 * a timer handler, reached through getters and setters.
 */
package com.talleto.p2p.camera;

import android.os.Handler;

import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.VideoPlayStatusListener;
import com.tutk.libmediaconvert.VideoDecoder;

public abstract class BaseVideoPlayTool implements BaseVideoPlayService {

	
	protected int onLineNum=0;
	protected double DownloadSpeed=0;
	protected VideoPlayStatusListener videoPlayStatusListener;//视频回调
	protected byte[] screenshotsBuff;//截图


	
	protected boolean isPlayAudioList;		//声音列表
	protected boolean isPlayVideo;		//视频线程
	protected boolean isPlaySpeak,isPlaySound;		//喊话 声音
	protected VideoDecoder vDecoder;
	protected PlayVideoListener playVideoListener;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so subclasses must be
	 * created on a thread that has one, such as the main thread.
	 */
	protected Handler TimerHandler = new Handler();

	public PlayVideoListener getPlayVideoListener() {
		return playVideoListener;
	}
	public VideoDecoder getvDecoder() {
		return vDecoder;
	}
	public void setvDecoder(VideoDecoder vDecoder) {
		this.vDecoder = vDecoder;
	}
	public byte[] getScreenshotsBuff() {
		return screenshotsBuff;
	}
	public void setScreenshotsBuff(byte[] screenshotsBuff) {
		this.screenshotsBuff = screenshotsBuff;
	}
	public VideoPlayStatusListener getVideoPlayStatusListener() {
		return videoPlayStatusListener;
	}

	public Handler getTimerHandler(){
		return TimerHandler;
	}
}
