/*
 * Plays a list of video URLs back to back on a TextureView surface using KSYMediaPlayer instances.
 * setTextureView must run first so that mSurface exists before initFirstPlayer prepares the player
 * for currentVideoIndex. Once that player is prepared, a one-second timer watches playback
 * progress. Past 60% it starts a background thread that prepares the next URL without autoplay and
 * caches it. On completion the finished player is released and the cached one takes its place. The
 * player fields, index and cache are read and written from the timer thread, that background
 * thread and the player callbacks.
 */
package com.talleto.iot.camera.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraHistoryPlaybackActivity;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WenMediaPlayerUtil {
    /**
     * The player currently on screen; the progress timer reads this field, so promoting a cached
     * player redirects the timer without rescheduling it.
     */
    private KSYMediaPlayer firstPlayer;
    private KSYMediaPlayer nextMediaPlayer;
    /**
     * The URL list, indexed by currentVideoIndex, which setMediaPlayerIndex can set before
     * initFirstPlayer to choose the starting item.
     */
    private ArrayList<String> mVideoListQueue;
    private Context mContext;
    private Surface mSurface;
    private Boolean isReadyPlay = false;
    private Boolean isEndPlay = false;
    private int currentVideoIndex = 0;
    private int cacheVideoIndex = 0;
    /**
     * Starts false, so the next player is only prepared after at least one tick has seen progress
     * at or below 60%.
     */
    private boolean isFirst;
    private Timer mBufferTimer;
    /**
     * Maps the index of the playing item, as a string, to the already prepared player for the item
     * after it.
     */
    private HashMap<String, KSYMediaPlayer> playersCache = new HashMap<>();

    public WenMediaPlayerUtil(Context context) {
        mContext = context;
    }

    public void setTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // Created once the texture exists; players built before this callback receive a
                // null surface.
                mSurface = new Surface(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    /**
     * The cache is cleared and any earlier timer cancelled, so a fresh selection does not promote
     * players prepared for the previous list.
     */
    public void initFirstPlayer(int mVideoPlayTime, ArrayList<String> videoList) {
        // 如果是重新给选择视频进行播放，要清空缓存
        releaseCachedPlayers();
        if (mBufferTimer != null) {
            mBufferTimer.cancel();
        }
        mVideoListQueue = videoList;
        try {
            firstPlayer = new KSYMediaPlayer.Builder(mContext).build();
            firstPlayer.setSurface(mSurface);
            Uri uri = Uri.parse(mVideoListQueue.get(currentVideoIndex));
            firstPlayer.setDataSource(mContext, uri);
            firstPlayer.setBufferTimeMax(1);
            firstPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        firstPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Playback starts, then jumps to the requested offset; the progress timer and the
                // ready flag are only set after preparation succeeds.
                mp.start();
                mp.seekTo(mVideoPlayTime);
                getHttpBufferSize();
                isReadyPlay = true;
            }
        });
        firstPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("----------->", "第一个播放完毕");
                onVideoPlayCompleted(mp);
            }
        });
    }

    /**
     * Runs off the calling thread, so the timer tick never blocks on building or preparing the
     * player.
     */
    private void initNexttPlayer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("初始化视频------》", "初始化视频");
                Log.d("currentVideoIndex-->", currentVideoIndex + "");
                // When the current item is the last one, no player is built and nothing is cached,
                // so the next completion ends playback.
                if (currentVideoIndex >= mVideoListQueue.size() - 1) {
                    return;
                }
                nextMediaPlayer = new KSYMediaPlayer.Builder(mContext).build();
                try {
                    if (currentVideoIndex < mVideoListQueue.size() - 1) {
                        // 当前视频播放超过60%时初始化下一个视频
                        nextMediaPlayer.setDataSource(mVideoListQueue.get(currentVideoIndex + 1));
                    }
                    if (nextMediaPlayer != null) {
                        nextMediaPlayer.shouldAutoPlay(false);
                        nextMediaPlayer.prepareAsync();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //访问完后要添加到缓存列表
                playersCache.put(String.valueOf(currentVideoIndex), nextMediaPlayer);
                if (nextMediaPlayer != null) {
                    nextMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            Log.d("----------->", "下一个播放完毕");
                            onVideoPlayCompleted(mp);
                        }
                    });
                }
            }
        }).start();
    }

    private void onVideoPlayCompleted(IMediaPlayer mp) {
        // The finished player is detached and released. The field is cleared first when it is the
        // cached one, so onDestoryMediaplayer will not release it again.
        mp.setDisplay(null);
        if (mp == nextMediaPlayer) {
            nextMediaPlayer = null;
        }
        mp.release();
        Log.d("playersCache----->", playersCache.size() + "");
        Log.d("cacheVideoIndex----->", cacheVideoIndex + "");
        // Looked up before the index is incremented, matching the key used in initNexttPlayer;
        // continuing the example, "2" is removed, item 3 plays and the index becomes 3.
        firstPlayer = playersCache.remove(String.valueOf(currentVideoIndex));
        cacheVideoIndex++;
        currentVideoIndex++;
        Log.d("firstPlayer----->", firstPlayer + "");
        if (firstPlayer != null) {
            try {
                firstPlayer.setSurface(mSurface);
                firstPlayer.setBufferTimeMax(1);
                // The promoted player's volume follows the playback activity's current sound
                // setting rather than its own earlier state.
                if (CloudCameraHistoryPlaybackActivity.getIsSound()) {
                    firstPlayer.setVolume(0, 0);
                } else {
                    firstPlayer.setVolume(1, 1);
                }
                firstPlayer.start();
            } catch (IllegalStateException e) {
            }
        } else {
            // With nothing cached the list is treated as finished: the flags change and a short
            // toast is shown.
            isReadyPlay = false;
            isEndPlay = true;
            Toast.makeText(mContext, mContext.getString(R.string.video_final), Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCachedPlayers() {
        for (KSYMediaPlayer player : playersCache.values()) {
            // The playing and pending players are skipped here because onDestoryMediaplayer stops
            // and releases them itself.
            if (player != null && player != firstPlayer && player != nextMediaPlayer) {
                player.release();
            }
        }
        playersCache.clear();
    }

    public void onDestoryMediaplayer() {
        releaseCachedPlayers();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (nextMediaPlayer != null) {
            try {
                // The pending player may still be preparing, so stop can throw
                // IllegalStateException; release still follows.
                nextMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e("IllegalStateException", e.toString());
            }
            nextMediaPlayer.release();
            nextMediaPlayer = null;
        }
        // Resets the position, so a later initFirstPlayer starts at the first item unless
        // setMediaPlayerIndex is called in between.
        currentVideoIndex = 0;
        isReadyPlay = false;
        isEndPlay = false;
        if (mBufferTimer != null) {
            mBufferTimer.cancel();
        }
    }

    public int getMediaPlayerIndex() {
        return currentVideoIndex;
    }

    public void setMediaPlayerIndex(int index) {
        currentVideoIndex = index;
    }

    public KSYMediaPlayer getMediaPlayer() {
        return firstPlayer;
    }

    public Boolean getIsReadyPlay() {
        return isReadyPlay;
    }

    public Boolean getIsEndPlay() {
        return isEndPlay;
    }

    private void getHttpBufferSize() {
        mBufferTimer = new Timer();
        TimerTask bufferTask = new TimerTask() {
            @Override
            public void run() {
                if (firstPlayer != null) {
                    try {
                        if (firstPlayer.getDuration() != 0) {
                            // Integer percentage of position over duration: 65000 of 100000 gives
                            // 65, which passes the 60 threshold. The zero check above avoids
                            // dividing before the duration is known.
                            long bufferingPosition = (firstPlayer.getCurrentPosition() * 100) / firstPlayer.getDuration();
                            if (bufferingPosition > 60) {
                                // Triggers once per item: isFirst is set false after the call and
                                // only re-armed by a tick at or below 60%.
                                if (isFirst) {
                                    initNexttPlayer();
                                    isFirst = false;
                                }
                            } else {
                                isFirst = true;
                            }
                        }
                    } catch (IllegalStateException e) {
                        Log.e("IllegalStateException", e.toString());
                    }
                }
            }
        };
        // Ticks immediately, then every 1000 ms, until the timer is cancelled.
        mBufferTimer.schedule(bufferTask, 0, 1000);
    }
}
