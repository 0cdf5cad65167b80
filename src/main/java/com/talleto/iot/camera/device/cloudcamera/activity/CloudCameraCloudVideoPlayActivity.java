/*
 * Plays one video in a TextureView with a KSYMediaPlayer, taking its source from whichever extra
 * the three start helpers put on the intent: a cloud record bean, a plain URL or a local
 * VideoInfo. onCreate calls initView, which builds the views and then calls initData to create the
 * player and its listeners; onPrepared starts playback, and refreshSeek's timer copies the
 * position into the seek bar and time label once a second. A HideHandler, fed by a runnable
 * delayed 8 seconds, slides the control bar away, and a tap on the video brings it back. Cloud
 * records can be downloaded into DCIM/Camera on a worker thread or removed with an HTTP batch
 * delete; local records can be shared through a FileProvider or deleted from the table and the
 * disk. Orientation changes switch the video area between a height of width/1.8 and full screen.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.VideoInfo;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Player, timers and download flags live in fields shared by the UI thread, the Timer thread and
 * the download thread, so most methods depend on what earlier callbacks left in them.
 */
public class CloudCameraCloudVideoPlayActivity extends AppCompatActivity {

    private ImageView wIvBack;
    private TextView wVideoTitle;
    private ImageView wIvVideoPlay;
    private ImageView wIvVideoPlayFullScreenSelect;
    private RelativeLayout wRlTexture;
    private TextureView wVideoPlayTextureView;
    private View wViewVideoBackground;
    private TextView wTvVideoLengthTime;
    private TextView wTvVideoCurrentTime;
    private TextView wTvVideoPlayMode;
    private TextView wTvVideoPlayTime;
    private LinearLayout wLyDownloadView;
    private LinearLayout wLyLocalVideoFunction;
    private LinearLayout wLyCloudVideoPlayDownload;
    private TextView wTvDownloadCount;
    private TextView wTvCancelDownload;
    private TextView wCloudVideoSpeed;
    /**
     * Playback rate chosen by the speed button, cycling 1, 2, 3, 4 and back to 1.
     */
    private float mSpeed = 1.0f;
    private ProgressBar mCloudVideoProgressBar;
    private ImageView wCloudVideoPlayDownload;
    private ImageView wIvVideoRecordShare;
    private ImageView wIvVideoRecordDel;
    private ImageView wCloudVideoPlayDel;
    private SeekBar wCloudVideoSeekbar;
    private KSYMediaPlayer mediaPlayer;
    private Surface mSurface;
    private TextView wImReplay;
    private ImageView wImPlay;
    /**
     * Exactly one of videoData, videoUrl and videoInfo is expected to be set, depending on which
     * start helper launched the activity; the source checks prefer videoUrl, then videoInfo, then
     * videoData.
     */
    private CloudHistoryPlayBackBean videoData;
    private String videoUrl;
    private VideoInfo videoInfo;
    private String title;
    /**
     * Target path of a cloud download: dirName plus the last path segment of the record URL, with
     * any query string removed.
     */
    private String fileName;
    private String dirName;
    /**
     * Set by the cancel button on the UI thread and read by the download loop on its worker
     * thread; the download's catch block resets it to false.
     */
    private boolean isCancle;
    /**
     * True while the control bar is shown; HideHandler clears it when the bar slides away, and a
     * tap on the video sets it again.
     */
    private boolean mAgainTag;
    /**
     * Timer created by refreshSeek for the once-a-second progress updates; onCompletion only
     * finishes its end-of-video handling when this is non-null.
     */
    private Timer timer;
    private Timer mBufferTimer;
    /**
     * Position in milliseconds where the user last let go of the seek bar, passed to seekTo.
     */
    private int mProgress;
    private static final int FULL_SCREEN_WEIGHT = 1;
    /**
     * Content length reported by the connection; the progress handler divides the received byte
     * count by it.
     */
    private int totalSize;
    /**
     * The download streams are fields so that the cancel branch inside the read loop can close
     * them.
     */
    private InputStream is;
    private OutputStream os;
    /**
     * Real pixel width of the display when the activity was created; every video-area height is
     * derived from it.
     */
    private int screenWidth;
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    /**
     * Tracks the current orientation; it is updated only in onConfigurationChanged, and back
     * presses and the full-screen button read it.
     */
    private int viewMode = MODE_PORTRAIT;
    /**
     * The download button does anything only while this is false.
     */
    private boolean error = false;
    private HideHandler mHideHandler;
    private LinearLayout wLyVideoPlayControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_cloud_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        initView();
    }

    public void initView() {
        // The handler has to exist before startHideTimer, which posts its runnable to it.
        mHideHandler=new HideHandler();
        // The control bar starts visible, and the timer started next hides it after 8 seconds
        // unless the user touches the video or the seek bar.
        mAgainTag=true;
        startHideTimer();//启动隐藏进度条的计时器
        // mkdir creates only the last directory level, so this relies on DCIM already existing.
        dirName = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator
                + "Camera" + File.separator;
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        wImReplay = (TextView) findViewById(R.id.im_replay);
        wImReplay.setOnClickListener(onClickListener);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the width is the full physical width in the
        // orientation at creation.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        wLyVideoPlayControl = (LinearLayout) findViewById(R.id.ly_video_play_control);
        wIvBack = (ImageView) findViewById(R.id.iv_back);
        wVideoTitle = (TextView) findViewById(R.id.video_title);
        wTvVideoLengthTime = (TextView) findViewById(R.id.tv_video_length_time);
        wTvVideoCurrentTime = (TextView) findViewById(R.id.tv_video_current_time);
        wTvVideoPlayMode = (TextView) findViewById(R.id.tv_video_play_mode);
        wTvVideoPlayTime = (TextView) findViewById(R.id.tv_video_play_time);
        wCloudVideoSpeed = (TextView) findViewById(R.id.cloud_video_speed);
        mCloudVideoProgressBar = (ProgressBar) findViewById(R.id.cloud_video_progress_bar);
        wViewVideoBackground = (View) findViewById(R.id.view_video_background);
        wIvVideoPlay = (ImageView) findViewById(R.id.iv_video_play);
        wCloudVideoPlayDownload = (ImageView) findViewById(R.id.cloud_video_play_download);
        wIvVideoRecordShare = (ImageView) findViewById(R.id.iv_video_record_share);
        wIvVideoRecordDel = (ImageView) findViewById(R.id.iv_video_record_del);
        wCloudVideoPlayDel = (ImageView) findViewById(R.id.cloud_video_play_del);
        wCloudVideoSeekbar = (SeekBar) findViewById(R.id.cloud_video_seekbar);
        wCloudVideoSeekbar.setEnabled(false);
        wIvVideoPlayFullScreenSelect = (ImageView) findViewById(R.id.iv_video_play_full_screen_select);
        wRlTexture = (RelativeLayout) findViewById(R.id.rl_texture);
        wLyDownloadView = (LinearLayout) findViewById(R.id.ly_download_view);
        wLyLocalVideoFunction = (LinearLayout) findViewById(R.id.ly_local_video_function);
        wLyCloudVideoPlayDownload = (LinearLayout) findViewById(R.id.ly_cloud_video_play_download);
        wTvDownloadCount = (TextView) findViewById(R.id.tv_download_count);
        wTvCancelDownload = (TextView) findViewById(R.id.tv_cancel_download);
        wTvCancelDownload.setOnClickListener(onClickListener);
        wImPlay = (ImageView) findViewById(R.id.im_play);
        wImPlay.setOnClickListener(onClickListener);
        wVideoPlayTextureView = (TextureView) findViewById(R.id.video_play_texture_view);
        // The listener attaches the player to the texture once it is available. initData, called
        // at the end of this method, builds the player before any layout pass can report the
        // texture.
        wVideoPlayTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                mediaPlayer.setSurface(mSurface);//设置视频显示的Surface
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        wVideoPlayTextureView.setOnClickListener(onClickListener);
        wIvBack.setOnClickListener(onClickListener);
        wIvVideoPlay.setOnClickListener(onClickListener);
        wIvVideoPlayFullScreenSelect.setOnClickListener(onClickListener);
        wCloudVideoSpeed.setOnClickListener(onClickListener);
        wCloudVideoPlayDownload.setOnClickListener(onClickListener);
        wIvVideoRecordShare.setOnClickListener(onClickListener);
        wIvVideoRecordDel.setOnClickListener(onClickListener);
        wCloudVideoPlayDel.setOnClickListener(onClickListener);
        // The video area keeps a width:height ratio of 1.8 in portrait, e.g. a 1080 px wide screen
        // gives a 600 px tall area.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ((double)screenWidth / 1.8));
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        wRlTexture.setLayoutParams(rlp);
        initData();
    }

    public void initData() {
        // Database helper used only by del() to remove a local recording's row.
        videoRecordingTableImpl = new VideoRecordingTableImpl(this);
        videoData = (CloudHistoryPlayBackBean) getIntent().getSerializableExtra("EXTRA_DATA");
        videoUrl = getIntent().getStringExtra("URL");
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("VIDEO_INFO");
        if (videoInfo != null) {
            wLyLocalVideoFunction.setVisibility(View.VISIBLE);
            wLyCloudVideoPlayDownload.setVisibility(View.GONE);
        } else {
            wLyCloudVideoPlayDownload.setVisibility(View.VISIBLE);
            wLyLocalVideoFunction.setVisibility(View.GONE);
        }
        title = getIntent().getStringExtra("TITLE");
        if (title != null && videoData != null) {
            // The file name runs from the last '/' to the last '?': for a URL ending in
            // "/abc.mp4?sig=x" it is "/abc.mp4". With no '?' lastIndexOf returns -1, which is
            // below start, so the end becomes the URL length; the same happens when the only '?'
            // comes before the last '/'.
            int start = videoData.getUrl().lastIndexOf("/");
            int end = videoData.getUrl().lastIndexOf("?");
            if (end < start) {
                end = videoData.getUrl().length();
            }
            fileName = dirName + videoData.getUrl().substring(start, end);
        }
        try {
            mediaPlayer = new KSYMediaPlayer.Builder(this).build();
            // Same source precedence as the replay button: a plain URL first, then a local file
            // path, then the cloud record's URL parsed as a Uri.
            if (videoUrl == null) {
                if (videoInfo == null) {
                    Uri uri = Uri.parse(videoData.getUrl());
                    mediaPlayer.setDataSource(this, uri);
                } else {
                    String uri = videoInfo.getPath();
                    mediaPlayer.setDataSource(uri);
                }
            } else {
                mediaPlayer.setDataSource(videoUrl);
            }
            mediaPlayer.setBufferTimeMax(1);  //最多缓冲1秒的视频数据
            // prepareAsync returns at once; playback begins in the onPrepared listener registered
            // below, not here.
            mediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The spinner and the black background are hidden at once and again 2 seconds
                // later.
                mediaPlayer.start();
                mCloudVideoProgressBar.setVisibility(View.GONE);
                wViewVideoBackground.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCloudVideoProgressBar.setVisibility(View.GONE);
                        wViewVideoBackground.setVisibility(View.GONE);
                    }
                }, 2000);
                // Duration is in milliseconds, so the seek bar works in milliseconds, matching
                // getCurrentPosition in refreshSeek and seekTo in onStopTrackingTouch.
                wCloudVideoSeekbar.setMax((int) mediaPlayer.getDuration());//将进度条的最大值设为视频最大长度（注意应与duration的单位一致）
                wCloudVideoSeekbar.setEnabled(true);
                // Cloud records get their length label from the bean's length in seconds, set
                // further below; the other sources take it from the player's duration.
                if (videoData == null) {
                    wTvVideoLengthTime.setText(videoLong());
                }
                // The duration is kept so that onCompletion can push the seek bar to its end;
                // refreshSeek then starts the once-a-second progress timer.
                duration = mediaPlayer.getDuration();
                refreshSeek();
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // The replay button is shown on every completion; the remaining end-of-video steps
                // run only when a progress timer exists.
                wImReplay.setVisibility(View.VISIBLE);
                if (timer != null) {
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, getString(R.string.video_finished_playing));
                    wIvVideoPlay.setSelected(true);//播放按钮状态修改
                    wCloudVideoSeekbar.setProgress((int) duration);
                    if (videoData != null) {
                        wTvVideoCurrentTime.setText(secondsToTime(videoData.getLength()));
                    } else {
                        wTvVideoCurrentTime.setText(videoLong());
                    }
                    // Cancelling the timer keeps the seek bar and label at the end, and stop()
                    // means playback can resume only through the replay button, which resets and
                    // prepares the player again.
                    timer.cancel();
                    mediaPlayer.stop();
                    wCloudVideoSeekbar.setEnabled(false);
                }
            }
        });
        wCloudVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are stored, so the timer's own setProgress calls never
                // overwrite the seek target.
                if (fromUser) {
                    mProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The progress timer is cancelled while dragging so that its updates don't move
                // the thumb under the finger, and the auto-hide is suspended so the bar can't
                // slide away mid-drag.
                if (timer != null) {
                    timer.cancel();
                }
                endHideTimer();//结束隐藏进度条计时器
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A new progress timer starts 1 second later, giving seekTo time to move the
                // position before the bar is refreshed from it; the hide countdown restarts from 8
                // seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSeek();
                    }
                }, 1000);
                startHideTimer();
                mediaPlayer.seekTo(mProgress);
            }
        });
        // Cloud records show their length, recording mode, start time and download button; the
        // other sources hide these.
        if (videoData != null) {
            wTvVideoLengthTime.setText(secondsToTime(videoData.getLength()));
            wTvVideoPlayTime.setVisibility(View.VISIBLE);
            wTvVideoPlayMode.setVisibility(View.VISIBLE);
            wCloudVideoPlayDownload.setVisibility(View.VISIBLE);
            // Modes 1, 2 and 9 each pick a label from the string resources; any other mode leaves
            // the label's layout text.
            switch (videoData.getMode()) {
                case 1:
                    wTvVideoPlayMode.setText(R.string.str_record_mode_full_time);
                    break;
                case 2:
                    wTvVideoPlayMode.setText(R.string.str_record_mode_alarm);
                    break;
                case 9:
                    wTvVideoPlayMode.setText(R.string.str_timed_video);
                    break;
            }
            // The start date is sliced by character position, so it must have at least 12
            // characters: "ABCDEFGHIJKL" becomes "ABCD/EF/GH IJ:KL", and a shorter string throws
            // StringIndexOutOfBoundsException.
            String time = videoData.getStartDate();
            wTvVideoPlayTime.setText(time.substring(0, 4)
                    + "/" + time.substring(4, 6)
                    + "/" + time.substring(6, 8)
                    + " " + time.substring(8, 10)
                    + ":" + time.substring(10, 12));
        } else {
            wTvVideoPlayTime.setVisibility(View.GONE);
            wTvVideoPlayMode.setVisibility(View.GONE);
            wCloudVideoPlayDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Launches a cloud record for a result, so the caller gets RESULT_OK after a successful cloud
     * delete; the context is cast to Activity, so it must be one.
     */
    public static void start(Context context, CloudHistoryPlayBackBean data, String title, final int requestCode) {
        Intent starter = new Intent(context, CloudCameraCloudVideoPlayActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an instance already in the task to the top instead of
        // stacking a second one.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", data);
        starter.putExtra("TITLE", title);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    /**
     * Launches playback of a plain URL, which takes precedence over the other sources in initData.
     */
    public static void start(Context context, String url, String title) {
        Intent starter = new Intent(context, CloudCameraCloudVideoPlayActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("URL", url);
        starter.putExtra("TITLE", title);
        context.startActivity(starter);
    }

    /**
     * Launches playback of a local recording, which shows the share and delete controls instead of
     * the download row.
     */
    public static void start(Context context, VideoInfo data, String title) {
        Intent starter = new Intent(context, CloudCameraCloudVideoPlayActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("VIDEO_INFO", data);
        starter.putExtra("TITLE", title);
        context.startActivity(starter);
    }

    @Override
    public void onBackPressed() {
        if (viewMode == MODE_LANDSPACE) {
            screenDisplay();//返回键横屏变成竖屏
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            wIvVideoPlay.setSelected(true);
            mediaPlayer.pause();
            wImPlay.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    CloudCameraCloudVideoPlayActivity.this.onBackPressed();
                    break;
                case R.id.tv_cancel_download:
                    wLyDownloadView.setVisibility(View.GONE);
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.cancel_download);
                    // The download loop sees this flag on its next chunk and abandons the
                    // transfer.
                    isCancle = true;
                    break;
                // Replay reuses the same player: softReset, the same source precedence as
                // initData, then prepareAsync, so onPrepared starts playback again and creates a
                // new progress timer. The existing surface is attached again.
                case R.id.im_replay:
                    wIvVideoPlay.setSelected(false);
                    wImReplay.setVisibility(View.GONE);
                    try {
                        mediaPlayer.softReset();
                        if (videoUrl == null) {
                            if (videoInfo == null) {
                                Uri uri = Uri.parse(videoData.getUrl());
                                mediaPlayer.setDataSource(CloudCameraCloudVideoPlayActivity.this, uri);
                            } else {
                                mediaPlayer.setDataSource(videoInfo.getPath());
                            }
                        } else {
                            mediaPlayer.setDataSource(videoUrl);
                        }
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setSurface(mSurface);//设置视频显示的Surface
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.im_play:
                // wIvVideoPlay's selected state means paused; the overlay button and the bar
                // button both toggle it.
                case R.id.iv_video_play:
                    if (wIvVideoPlay.isSelected()) {
                        wIvVideoPlay.setSelected(false);
                        mediaPlayer.start();
                        wImPlay.setVisibility(View.GONE);
                    } else {
                        wIvVideoPlay.setSelected(true);
                        mediaPlayer.pause();
                        wImPlay.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_video_play_full_screen_select:
                    screenDisplay();
                    break;
                case R.id.cloud_video_speed:
                    // Each press advances the rate, e.g. 4.0 wraps to 1.0; the label shows the
                    // float as "x2.0". The rate is only applied from API 23 on, and any rate other
                    // than 1 mutes the sound.
                    if (mSpeed < 4.0f) {
                        mSpeed += 1.0f;
                    } else {
                        mSpeed = 1.0f;
                    }
                    wCloudVideoSpeed.setText("x" + mSpeed);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mediaPlayer.setSpeed(mSpeed);
                    }
                    if (mSpeed != 1.0f) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    break;
                case R.id.cloud_video_play_download:
                    // Downloading pauses playback and then asks for confirmation in onPlay.
                    if (!error) {
                        wIvVideoPlay.setSelected(true);
                        mediaPlayer.pause();
                        wImPlay.setVisibility(View.VISIBLE);
                        onPlay();
                    }
                    break;
                case R.id.iv_video_record_share:
                    wIvVideoPlay.setSelected(true);
                    mediaPlayer.pause();
                    wImPlay.setVisibility(View.VISIBLE);
                    File file = new File(videoInfo.getPath());
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The authority passed to FileProvider has to match the provider declared for
                    // the app; from API 23 on the share uses this content Uri with read and write
                    // grants, and earlier versions share a plain file Uri.
                    Uri uri = FileProvider.getUriForFile(
                            CloudCameraCloudVideoPlayActivity.this,
                            "com.talleto.iot.camera.fileprovider",
                            file);
                    Intent share_intent = new Intent();
                    share_intent.setType("video/*");
                    //设置分享行为
                    share_intent.setAction(Intent.ACTION_SEND);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        Uri image;
                        image = Uri.fromFile(file);
                        share_intent.putExtra(Intent.EXTRA_STREAM, image);
                    }
                    startActivity(Intent.createChooser(share_intent, getString(R.string.share)));
                    break;
                case R.id.iv_video_record_del:
                    // Playback is paused before the confirmation dialog; del() finishes the
                    // activity only if the file deletion succeeds.
                    wIvVideoPlay.setSelected(true);
                    mediaPlayer.pause();
                    wImPlay.setVisibility(View.VISIBLE);
                    del();
                    if (!wIvVideoPlay.isSelected()) {
                        wIvVideoPlay.setSelected(true);
                    }
                    break;
                case R.id.cloud_video_play_del:
                    wIvVideoPlay.setSelected(true);
                    mediaPlayer.pause();
                    wImPlay.setVisibility(View.VISIBLE);
                    // The batch-delete request takes an array of ids, so the single record's tid
                    // is wrapped in a one-element array.
                    JSONArray array = new JSONArray();
                    array.put(videoData.getTid());
                    showDelDialog(array, R.string.del_selector_video);
                    break;
                case R.id.video_play_texture_view:
                    // A tap on the video toggles the control bar: when it is shown, the pending
                    // hide is cancelled and the hide message is sent at once; otherwise the bar
                    // slides back in and the 8-second countdown restarts.
                    if (mAgainTag){
                        endHideTimer();//结束隐藏进度条计时器
                        mHideHandler.obtainMessage(1).sendToTarget();
                    }else {
                        TranslateAnimation mHiddenAction = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                0.0f, Animation.RELATIVE_TO_SELF, 2.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);//从0，2 坐标（相对自身的两倍高度） 到 0，0 坐标（相对自身）
                        mHiddenAction.setDuration(350);//动画执行所需要的时间
                        wLyVideoPlayControl.setVisibility(View.VISIBLE);//View设置为可见状态
                        wLyVideoPlayControl.setAnimation(mHiddenAction);//开始动画
                        startHideTimer();//启动隐藏进度条的计时器
                        mAgainTag = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Formats whole seconds as mm:ss, e.g. 125 gives "02:05" and 7 gives "00:07"; minutes are not
     * capped, so 3725 gives "62:05".
     */
    private String secondsToTime(int second) {
        int minute = 0;
        StringBuilder builder = new StringBuilder();
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute).append(":");
        if (second < 10) {
            builder.append("0");
        }
        builder.append(second);
        return builder.toString();
    }

    /**
     * Runs on the worker thread started by onPlay. An existing target file is reported and left
     * alone; otherwise the body is copied in 1 KB chunks, and each chunk sends the running byte
     * total to the handler. partFile points at the file while it is incomplete, so the catch block
     * can delete it.
     */
    private void download() {
        File partFile = null;
        try {
            URL url = new URL(videoData.getUrl());
            Log.d("url------>", url + "");
            File file = new File(fileName);
            if (!file.exists()) {
                URLConnection connection = url.openConnection();
                totalSize = connection.getContentLength();
                is = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                int count = 0;
                os = new FileOutputStream(fileName);
                partFile = file;
                while ((len = is.read(buffer)) != -1) {
                    // After cancellation the streams are closed, so the following write on the
                    // closed output stream throws and control goes to the catch block, which
                    // deletes the partial file.
                    if (isCancle) {
                        file.delete();
                        os.close();
                        is.close();
                    }
                    os.write(buffer, 0, len);
                    count += len;
                    // The cumulative byte count travels as the message's what value; the handler
                    // turns it into a percentage on the main thread.
                    handler.sendEmptyMessage(count);
                }
                Log.e("视频下载", "download-finish");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wLyDownloadView.setVisibility(View.GONE);
                        ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, getString(R.string.download_completed));
                        // The counter is reset to 0.0% so that the next download starts from zero.
                        wTvDownloadCount.setText(0 + "." + 0 + "%"); //下载成功后修改计数文字
                    }
                });
                os.close();
                is.close();
                // Clearing partFile marks the file as complete, so it is no longer deleted on an
                // exception.
                partFile = null;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wLyDownloadView.setVisibility(View.GONE);
                        ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, getString(R.string.file_already_exists));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (partFile != null) {
                partFile.delete();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A cancelled transfer only resets the flag and the counter, since the cancel
                    // button already hid the view and showed a toast; clearing the flag keeps the
                    // next download from stopping at once.
                    if (isCancle) {
                        isCancle = false;
                        wTvDownloadCount.setText(0 + "." + 0 + "%"); //点击取消后修改计数文字位0.0%
                    } else {
                        wTvDownloadCount.setText(0 + "." + 0 + "%");
                        ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_download_failed);
                        wLyDownloadView.setVisibility(View.GONE);
                    }
                }
            });
            e.printStackTrace();
            Log.e("视频下载", "e.getMessage() --- " + e.getMessage());
        }
    }

    /**
     * Confirmation dialog for a cloud download: confirming shows the progress view and runs
     * download() on a new thread, and cancelling only shows a toast.
     */
    public void onPlay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.downloading_video_prompt);
        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                wLyDownloadView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download();
                    }
                }).start();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.cancel_download);
            }
        });
        builder.show();
    }

    /**
     * Video length in milliseconds, set in onPrepared and used to move the seek bar to its end on
     * completion.
     */
    long duration;

    /**
     * This handler is created with the activity on the main thread, so its progress updates touch
     * views safely from the download thread's messages. The percentage is what/totalSize*100 with
     * one decimal, e.g. 512000 of 2048000 bytes gives "25.0%".
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("进度", String.format("%.1f", (float) msg.what * 1.0f / totalSize * 100));
            wTvDownloadCount.setText(String.format("%.1f", (float) msg.what * 1.0f / totalSize * 100) + "%"); //设置计数器文字
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mBufferTimer != null) {
            mBufferTimer.cancel();
            mBufferTimer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
        } else {
            viewMode = MODE_PORTRAIT;
        }
        if (viewMode == MODE_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)((double)screenWidth / 1.8));
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            wVideoPlayTextureView.setLayoutParams(rlp);
            wRlTexture.setLayoutParams(rlp);
            wViewVideoBackground.setLayoutParams(rlp);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            startHideTimer();
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
            wVideoPlayTextureView.setLayoutParams(rlp);
            wRlTexture.setLayoutParams(rlp);
            wViewVideoBackground.setLayoutParams(rlp);
        }
    }

    /**
     * Only requests the opposite orientation; viewMode changes later, when onConfigurationChanged
     * reports the new orientation.
     */
    private void screenDisplay() {
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Sends the hide message; startHideTimer schedules it and endHideTimer cancels it.
     */
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * Handles message 1 by sliding the control bar down by twice its height and hiding it, and
     * clears mAgainTag so that the next tap on the video shows the bar again.
     */
    public class HideHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                mAgainTag=false;
                TranslateAnimation mHiddenAction = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 2.0f);//从0，0 坐标（相对自身） 到 0，2 坐标（相对自身的两倍高度）
                mHiddenAction.setDuration(350);//动画执行所需要的时间
                wLyVideoPlayControl.setVisibility(View.GONE);//View设置为隐藏状态
                wLyVideoPlayControl.setAnimation(mHiddenAction);//开始动画
            }
        }
    }

    /*****************************************************自动隐藏进度条***********************************************/
    public void startHideTimer(){
        /*********底下的进度条隐藏*********/
        mHideHandler.removeCallbacks(hideRunable);//通过这个消息处理器 把消息移除
        // Any pending hide was just removed, so each call restarts the full 8 seconds: a touch 5
        // seconds in pushes the hide to 13 seconds.
        mHideHandler.postDelayed(hideRunable, 8000);//延迟8秒后发送隐藏消息
    }
    
    /**
     * Cancels a pending hide without hiding the bar; used while the seek bar is dragged and before
     * an immediate hide.
     */
    public void endHideTimer(){
        mHideHandler.removeCallbacks(hideRunable);//通过这个消息处理器 把消息移除
    }
    /*****************************************************自动隐藏进度条***********************************************/

    public String videoLong() {
        // The player's duration is in milliseconds and is formatted by timeParse.
        long time = mediaPlayer.getDuration();
        Log.d("time---->", time + "");
        return timeParse(time);
    }


    /**
     * Converts milliseconds to mm:ss, rounding to the nearest second: 125400 gives minute 2 and
     * round(5.4)=5, so "02:05". A remainder of 59.6 s rounds to 60, which is clamped to 59, so
     * 59600 gives "00:59" rather than "00:60".
     */
    public static String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        long seconds = Math.round((duration % 60000) / 1000.0f);
        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (seconds < 10) {
            time += "0";
        } else if (seconds == 60) {
            seconds = 59;
        }
        time += seconds;
        return time;
    }

    /**
     * Each call creates a new Timer and stores it in the timer field, with the first run at once
     * and then once a second. The seek bar is set from the timer thread, and the text label is
     * updated through runOnUiThread, with milliseconds divided by 1000 for secondsToTime.
     */
    private void refreshSeek() {
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    wCloudVideoSeekbar.setProgress((int) mediaPlayer.getCurrentPosition());
                }
                CloudCameraCloudVideoPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            wTvVideoCurrentTime.setText(secondsToTime((int) mediaPlayer.getCurrentPosition() / 1000));
                        }
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Set in initData; only del() uses it.
     */
    private VideoRecordingTableImpl videoRecordingTableImpl = null;

    /**
     * After confirmation, a pool thread removes the recording's table row and then its file; only
     * the file result is reported, and the activity finishes only when the file was deleted.
     */
    private void del() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(R.string.str_confirm_del_select_record).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        videoRecordingTableImpl.deleteVideoFromFileName(videoInfo.getUid(), videoInfo.getFileName());
                        boolean delMark = new File(videoInfo.getPath()).delete();
                        CloudCameraCloudVideoPlayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (delMark) {
                                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, getString(R.string.str_del_success));
                                    finish();
                                } else {
                                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, getString(R.string.str_del_failure));
                                }
                            }
                        });
                    }
                });
            }
        }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Asks for confirmation before the cloud delete; the cancel button just closes the dialog.
     */
    private void showDelDialog(final JSONArray unreadIds, int message) {
        new AlertDialog.Builder(CloudCameraCloudVideoPlayActivity.this)
                .setTitle(R.string.str_tip)
                .setMessage(message)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dels(unreadIds);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Shows a progress dialog and posts the id array to the batch-delete endpoint; when
     * DataUtil.getLoginMode returns true, it dismisses the dialog and sends nothing. A code of 200
     * sets RESULT_OK for the caller that used start() for a result and finishes; any other code
     * shows the server's message.
     */
    private void dels(JSONArray unreadIds) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase requestData = new RequestDataBase(this);
        requestData.put("ids", unreadIds);
        // The TypeToken tells the HTTP helper to parse the response into a BaseVo, which onSuccess
        // casts back.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://api.camera.example/api/device/storage/batch/delete", requestData, type, new HttpCallback() {

            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo bv = (BaseVo) obj;
                if (200 == bv.getCode()) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, bv.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
