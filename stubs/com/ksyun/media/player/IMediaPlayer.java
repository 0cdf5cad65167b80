// Stand-in for com.ksyun.media.player.IMediaPlayer (KSYun player SDK), not served by any registry.
package com.ksyun.media.player;

import android.view.SurfaceHolder;

public interface IMediaPlayer {
    void start();

    void seekTo(long msec);

    void setDisplay(SurfaceHolder holder);

    void release();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
