// Stand-in for com.ksyun.media.player.KSYMediaPlayer (KSYun player SDK, a native player), not served by any registry.
// Renders nothing: the play clock is StandInPlayer's; prepared is reported after starting unless shouldAutoPlay(false).
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class KSYMediaPlayer extends StandInPlayer implements IMediaPlayer {
    private boolean mAutoPlay = true;
    private float mBufferTimeMax;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer(mContext);
        }
    }

    private KSYMediaPlayer(Context context) {
        super(context);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri == null ? null : uri.toString());
    }

    @Override
    protected void prepared(long duration, int preparedTime) {
        if (duration < 0) {
            Log.e("KSYMediaPlayer", "cannot open the data source");
            return;
        }
        if (mAutoPlay) start();
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
    }

    @Override
    protected void completed() {
        OnCompletionListener listener = mOnCompletionListener;
        if (listener != null) listener.onCompletion(this);
    }

    @Override
    public synchronized void release() {
        super.release();
        mOnPreparedListener = null;
        mOnCompletionListener = null;
    }

    /** Back to the idle state keeping the settings and listeners, ready for a new data source. */
    public void softReset() {
        reset();
    }

    public void setSpeed(float speed) {
        speed(speed);
    }

    public synchronized void shouldAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public synchronized void setBufferTimeMax(float seconds) {
        mBufferTimeMax = seconds;
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder holder) {
        mSurface = holder == null ? null : holder.getSurface();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }
}
