// Stand-in for com.pili.pldroid.player.PLMediaPlayer (Qiniu PLDroidPlayer 2.1.x, a native player), not served by any
// registry. Renders nothing: it takes the data source, reads the media's real duration with MediaMetadataRetriever (or,
// failing that, from the container header: ContainerDuration) in
// prepareAsync (prepared is reported on the main Looper), keeps the position from elapsed play time and reports
// completion when it reaches the duration.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Surface;

import com.ksyun.media.player.ContainerDuration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PLMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, END = 8;

    private final Context mContext;
    private final AVOptions mOptions;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mState = IDLE;
    private int mGeneration;
    private String mSource;
    private long mDuration;
    private long mBasePosition;
    private long mStartedAt;
    private float mSpeed = 1f;
    private boolean mLooping;
    private float mLeftVolume = 1f, mRightVolume = 1f;
    private Surface mSurface;
    private PowerManager.WakeLock mWakeLock;
    private PLOnPreparedListener mOnPreparedListener;
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnErrorListener mOnErrorListener;

    private final Runnable mCompletionCheck = new Runnable() {
        @Override
        public void run() {
            PLOnCompletionListener listener;
            synchronized (PLMediaPlayer.this) {
                if (mState != STARTED) return;
                long position = getCurrentPosition();
                if (position < mDuration) {
                    scheduleCompletion();
                    return;
                }
                if (mLooping) {
                    mBasePosition = 0;
                    mStartedAt = SystemClock.uptimeMillis();
                    scheduleCompletion();
                    return;
                }
                mBasePosition = mDuration;
                mState = COMPLETED;
                holdWakeLock(false);
                listener = mOnCompletionListener;
            }
            if (listener != null) listener.onCompletion();
        }
    };

    public PLMediaPlayer(Context context) {
        this(context, new AVOptions());
    }

    public PLMediaPlayer(Context context, AVOptions options) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mOptions = options;
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (mState != IDLE) throw new IllegalStateException("setDataSource in state " + mState);
        if (path == null || path.isEmpty()) throw new IOException("empty data source");
        mSource = path;
        mState = INITIALIZED;
    }

    public synchronized void prepareAsync() {
        if (mState != INITIALIZED && mState != STOPPED) throw new IllegalStateException("prepareAsync in state " + mState);
        mState = PREPARING;
        final int generation = ++mGeneration;
        final String source = mSource;
        final long begin = SystemClock.uptimeMillis();
        Runnable read = new Runnable() {
            @Override
            public void run() {
                final long duration = readDuration(source);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepareDone(generation, duration, (int) (SystemClock.uptimeMillis() - begin));
                    }
                });
            }
        };
        if (isNetwork(source)) new Thread(read, "PLMediaPlayer-prepare").start();
        else read.run();
    }

    /** duration >= 0, or -1 when a local file is missing. */
    private void onPrepareDone(int generation, long duration, int preparedTime) {
        synchronized (this) {
            if (generation != mGeneration || mState != PREPARING) return;
            if (duration < 0) {
                mState = IDLE;
                mSource = null;
            } else {
                mDuration = duration;
                mBasePosition = 0;
                mState = PREPARED;
            }
        }
        if (duration < 0) {
            if (mOnErrorListener != null) mOnErrorListener.onError(PLOnErrorListener.ERROR_CODE_IO_ERROR);
            return;
        }
        if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(100);
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(preparedTime);
    }

    private static boolean isNetwork(String source) {
        String scheme = Uri.parse(source).getScheme();
        return scheme != null && (scheme.startsWith("http") || scheme.startsWith("rtmp") || scheme.startsWith("rtsp"));
    }

    private long readDuration(String source) {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            if (!new File(scheme == null ? source : uri.getPath()).exists()) return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (scheme == null) retriever.setDataSource(source);
            else if (isNetwork(source)) retriever.setDataSource(source, new HashMap<String, String>());
            else retriever.setDataSource(mContext, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? ContainerDuration.read(mContext, source) : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return ContainerDuration.read(mContext, source);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void scheduleCompletion() {
        mMain.removeCallbacks(mCompletionCheck);
        if (mState == STARTED && mDuration > 0) {
            long remaining = (long) Math.ceil((mDuration - getCurrentPosition()) / mSpeed);
            mMain.postDelayed(mCompletionCheck, Math.max(0, remaining));
        }
    }

    private void holdWakeLock(boolean hold) {
        if (mWakeLock == null) return;
        try {
            if (hold && !mWakeLock.isHeld()) mWakeLock.acquire();
            else if (!hold && mWakeLock.isHeld()) mWakeLock.release();
        } catch (RuntimeException e) { // no WAKE_LOCK permission
            e.printStackTrace();
        }
    }

    public synchronized void start() {
        if (mState != PREPARED && mState != PAUSED && mState != COMPLETED) return; // playing, or not prepared
        if (mState == COMPLETED) mBasePosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
        mState = STARTED;
        holdWakeLock(true);
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (mState != STARTED) return;
        mBasePosition = getCurrentPosition();
        mState = PAUSED;
        mMain.removeCallbacks(mCompletionCheck);
        holdWakeLock(false);
    }

    public synchronized void stop() {
        if (mState == IDLE || mState == END) return;
        mGeneration++;
        mBasePosition = 0;
        mState = mSource == null ? IDLE : STOPPED;
        mMain.removeCallbacks(mCompletionCheck);
        holdWakeLock(false);
    }

    public synchronized void release() {
        stop();
        mState = END;
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mSurface = null;
    }

    public synchronized void seekTo(long msec) {
        if (mState < PREPARED || mState > COMPLETED) return;
        mBasePosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (mState == COMPLETED) mState = PAUSED;
        if (mState == STARTED) mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public synchronized long getCurrentPosition() {
        long position = mBasePosition;
        if (mState == STARTED) position += (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public synchronized long getDuration() {
        return mDuration;
    }

    public synchronized boolean isPlaying() {
        return mState == STARTED;
    }

    public synchronized void setPlaySpeed(float speed) {
        if (speed <= 0) return;
        mBasePosition = getCurrentPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mSpeed = speed;
        scheduleCompletion();
    }

    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    public synchronized void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    public synchronized void setWakeMode(Context context, int mode) {
        holdWakeLock(false);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm == null ? null : pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, PLMediaPlayer.class.getName());
        if (mWakeLock != null) mWakeLock.setReferenceCounted(false);
        if (mState == STARTED) holdWakeLock(true);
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
