// Stand-in for com.pili.pldroid.player.PLMediaPlayer (Qiniu PLDroidPlayer 2.1.x, a native player), not served by any
// registry. Renders nothing: the play clock is com.ksyun.media.player.StandInPlayer's, shared with the other stand-in
// player; this adds looping, the wake lock while playing and PLDroid's listeners.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.PowerManager;

import com.ksyun.media.player.StandInPlayer;

public class PLMediaPlayer extends StandInPlayer {
    private final AVOptions mOptions;
    private PowerManager.WakeLock mWakeLock;
    private PLOnPreparedListener mOnPreparedListener;
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnErrorListener mOnErrorListener;

    public PLMediaPlayer(Context context) {
        this(context, new AVOptions());
    }

    public PLMediaPlayer(Context context, AVOptions options) {
        super(context);
        mOptions = options;
    }

    @Override
    protected void prepared(long duration, int preparedTime) {
        if (duration < 0) {
            if (mOnErrorListener != null) mOnErrorListener.onError(PLOnErrorListener.ERROR_CODE_IO_ERROR);
            return;
        }
        if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(100);
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(preparedTime);
    }

    @Override
    protected void completed() {
        PLOnCompletionListener listener = mOnCompletionListener;
        if (listener != null) listener.onCompletion();
    }

    @Override
    protected void playing(boolean hold) {
        if (mWakeLock == null) return;
        try {
            if (hold && !mWakeLock.isHeld()) mWakeLock.acquire();
            else if (!hold && mWakeLock.isHeld()) mWakeLock.release();
        } catch (RuntimeException e) { // no WAKE_LOCK permission
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
    }

    public void setPlaySpeed(float speed) {
        speed(speed);
    }

    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    public synchronized void setWakeMode(Context context, int mode) {
        playing(false);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm == null ? null : pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, PLMediaPlayer.class.getName());
        if (mWakeLock != null) mWakeLock.setReferenceCounted(false);
        if (isPlaying()) playing(true);
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
