/*
 * Plays one recorded video from either a cloud recording passed in the intent or a plain URL, and
 * lets the user pause, change speed, go full screen, download the recording to the DCIM Camera
 * folder, or delete it on the server. onCreate builds the player options, then initView wires the
 * views and calls initData, which creates the PLMediaPlayer, sets its data source and prepares it
 * asynchronously. Playback begins in the prepared callback, which also starts one-second timers
 * for the seek bar position and the buffered amount. The control panel hides itself after eight
 * seconds through HideHandler and comes back when the video is tapped. Downloads run on a worker
 * thread that reports byte counts to the UI through a Handler, and a successful delete returns
 * RESULT_OK to the caller.
 */
package com.talleto.iot.camera.device.camera.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.util.DataUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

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
 * 视频回放
 */

public class KapinjiH264G711VideoPlayActivity extends AppCompatActivity {
    /**
     * Playback rate set by the speed button, cycling 1, 2, 3, 4 and back to 1; any value other
     * than 1 also mutes the player.
     */
    private float mSpeed = 1.0f;
    /**
     * Taken from the "URL" extra. When it is null the activity works from videoData instead, and
     * only then are download, delete, record mode and start time shown.
     */
    private String videoUrl;
    private String title;
    private TextView wVideoTitle; //视频标题
    private TextView wTvVideoLengthTime; //视频总时长
    private TextView wTvVideoCurrentTime; //视频当前播放时间
    private ImageView wIvVideoPlay; //暂停播放按钮
    private ImageView wIvVideoPlayFullScreenSelect; //横屏按钮
    private ProgressBar mCloudVideoProgressBar;
    private SeekBar wCloudVideoSeekbar;
    private LinearLayout wLyVideoPlayControl; //控制面板
    private RelativeLayout wRlTexture;
    private ImageView wIvBack;
    /**
     * Recording from the "EXTRA_DATA" extra; it is only read when videoUrl is null.
     */
    private CloudHistoryPlayBackBean videoData;

    private LinearLayout wLyDownloadView;
    private TextView wTvDownloadCount;
    private TextView wTvCancelDownload;
    private TextView wTvVideoPlayTime;
    private TextView wTvVideoPlayMode;
    private ImageView wCloudVideoPlayDownload;
    private ImageView wCloudVideoPlayDel;
    private ImageView wImPlay;
    private int screenWidth;
    private View wViewVideoBackground;

    /**
     * Byte length reported by the download connection; handler divides the running byte count by
     * it to get the percent.
     */
    private int totalSize;
    /**
     * Local download target: dirName plus the last path segment of the recording URL with any
     * query string cut off. Set only when videoUrl is null.
     */
    private String fileName;
    private InputStream is;
    private OutputStream os;
    private String dirName;
    /**
     * Written on the UI thread by the cancel button and read by the download thread inside its
     * read loop; the download's failure path resets it to false.
     */
    private boolean isCancle;
    private TextureView wVideoPlayTextureView;
    private Surface mSurface;
    private PLMediaPlayer mediaPlayer;
    private boolean mDisableLog = false;
    private AVOptions mAVOptions;
    private Timer timer;
    /**
     * Total length in milliseconds, copied from the player in onPrepared and used by the buffer
     * timer.
     */
    long duration;
    /**
     * Latest buffering percent (0 to 100) from the player; the buffer timer multiplies duration by
     * it.
     */
    int mPercent;
    long currentPosition;
    private Timer mBufferTimer;
    /**
     * Whichever URL was given to the player; only used for logging in the error listener.
     */
    private String errorVideoUrl;
    /**
     * Set by the error listener; once true, the download button does nothing.
     */
    private boolean error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_cloud_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Options must exist before initView runs, because initData passes mAVOptions to the
        // player constructor.
        mAVOptions = new AVOptions();
        // the unit of timeout is ms
        mAVOptions.setInteger("timeout", 20 * 1000);
        // The "mediaCodec" extra, 0 when absent, is passed unchanged as the player's codec
        // setting.
        int codec = getIntent().getIntExtra("mediaCodec", 0);
        mAVOptions.setInteger(AVOptions.KEY_MEDIACODEC, codec);
        mAVOptions.setInteger(AVOptions.KEY_LOG_LEVEL, 4);
        //设置优先格式
        mAVOptions.setInteger(AVOptions.KEY_PREFER_FORMAT, 2);
        //请求音频焦点
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with a null listener, and onDestroy abandons it with the same null
        // listener.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        initView();
    }

    public void initView() {
        // The handler has to exist before startHideTimer posts to it; mAgainTag starts true
        // because the panel is visible when the screen opens.
        mHideHandler = new HideHandler();
        mAgainTag = true;

        startHideTimer();
        //获取存放视频的文件夹路径
        dirName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdir();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the system bars too, so this is the full physical width at
        // creation time; later layout heights in both orientations are derived from it.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        //初始化控件
        wLyVideoPlayControl = findViewById(R.id.ly_video_play_control);
        wIvBack = findViewById(R.id.iv_back);
        wVideoTitle = findViewById(R.id.video_title);
        wTvVideoLengthTime = findViewById(R.id.tv_video_length_time);
        wTvVideoCurrentTime = findViewById(R.id.tv_video_current_time);
        wTvVideoPlayMode = findViewById(R.id.tv_video_play_mode);
        wTvVideoPlayTime = findViewById(R.id.tv_video_play_time);
        wCloudVideoSpeed = findViewById(R.id.cloud_video_speed);
        mCloudVideoProgressBar = findViewById(R.id.cloud_video_progress_bar);
        wViewVideoBackground = findViewById(R.id.view_video_background);

        wIvVideoPlay = findViewById(R.id.iv_video_play);
        wCloudVideoPlayDownload = findViewById(R.id.cloud_video_play_download);
        wCloudVideoPlayDel = findViewById(R.id.cloud_video_play_del);
        wCloudVideoSeekbar = findViewById(R.id.cloud_video_seekbar);
        wCloudVideoSeekbar.setEnabled(false);
        wIvVideoPlayFullScreenSelect = findViewById(R.id.iv_video_play_full_screen_select);
        wRlTexture = findViewById(R.id.rl_texture);
        wLyDownloadView = findViewById(R.id.ly_download_view);
        wTvDownloadCount = findViewById(R.id.tv_download_count);
        wTvCancelDownload = findViewById(R.id.tv_cancel_download);
        wTvCancelDownload.setOnClickListener(onClickListener);

        wImPlay = findViewById(R.id.im_play);
        wImPlay.setOnClickListener(onClickListener);

        wVideoPlayTextureView = findViewById(R.id.video_play_texture_view);
        // The player is attached to the view's surface here rather than in initData, because the
        // SurfaceTexture only exists after the view is laid out, which happens after onCreate has
        // created mediaPlayer.
        wVideoPlayTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                mediaPlayer.setSurface(mSurface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves releasing the SurfaceTexture to this code instead of the
                // TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Tapping the video toggles the control panel; see the video_play_texture_view case in
        // onClickListener.
        wVideoPlayTextureView.setOnClickListener(onClickListener);

        wIvBack.setOnClickListener(onClickListener);
        wIvVideoPlay.setOnClickListener(onClickListener);
        wIvVideoPlayFullScreenSelect.setOnClickListener(onClickListener);
        wCloudVideoSpeed.setOnClickListener(onClickListener);
        wCloudVideoPlayDownload.setOnClickListener(onClickListener);
        wCloudVideoPlayDel.setOnClickListener(onClickListener);

        // Video box height is the width divided by 1.8; for example, a 1080 px wide screen gives a
        // 600 px tall box, centred vertically.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        wRlTexture.setLayoutParams(params);
        initData();
    }

    public void initData() {
        //获取视频实体
        videoData = (CloudHistoryPlayBackBean) getIntent().getSerializableExtra("EXTRA_DATA");
        videoUrl = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            wVideoTitle.setText(title);
        }

        //视频下载到本地的路径
        if (videoUrl == null) {
            // For a URL ending ".../a.mp4?x=1", index1 is the last '/' and index2 the '?', giving
            // "/a.mp4" with its leading slash. With no '?', lastIndexOf returns -1, which is below
            // index1, so the end becomes the full length. The same happens when the '?' comes
            // before the last '/'.
            int index1 = videoData.getUrl().lastIndexOf("/");
            int index2 = videoData.getUrl().lastIndexOf("?");
            if (index2 < index1) {
                index2 = videoData.getUrl().length();
            }
            fileName = dirName + videoData.getUrl().substring(index1, index2);
        }

        // Both a native library load failure and a data source IOException are only printed;
        // execution continues to the listener setup below.
        try {
            mediaPlayer = new PLMediaPlayer(this, mAVOptions);
            // Loops only when the launching intent set "loop" to true.
            mediaPlayer.setLooping(getIntent().getBooleanExtra("loop", false));
            mediaPlayer.setOnErrorListener(mOnErrorListener);

            // A partial wake lock keeps the CPU running during playback; the screen itself stays
            // on because of the window flag set in onCreate.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            if (videoUrl == null) {
                errorVideoUrl = videoData.getUrl();
                mediaPlayer.setDataSource(videoData.getUrl());

            } else {
                errorVideoUrl = videoUrl;
                mediaPlayer.setDataSource(videoUrl);

            }
            // prepareAsync returns at once; playback starts later in the prepared listener
            // registered below.
            mediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                // Starts playback, hides the spinner and the placeholder, and hides them again
                // after two seconds.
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
                wCloudVideoSeekbar.setEnabled(true);
                // The seek bar's maximum is the duration in milliseconds, so its progress,
                // refreshSeek's updates and the seekTo value all use milliseconds.
                wCloudVideoSeekbar.setMax((int) mediaPlayer.getDuration());
                // In URL mode the total length can only come from the player; in recording mode it
                // was already set from videoData.getLength(), in seconds, at the end of initData.
                if (videoUrl != null) {
                    wTvVideoLengthTime.setText(videoLong());
                }
                refreshSeek();
                //duration为视频总长，单位毫秒
                duration = mediaPlayer.getDuration();
                // Starts the buffer timer only after duration is known, since the secondary
                // progress is a fraction of it.
                getHttpBufferSize();
            }
        });

        //缓冲的百分比
        mediaPlayer.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                Log.d("mediaplayer_pencent", mPercent + "");
                // Only stores the value; the buffer timer turns it into seek bar secondary
                // progress every second.
                mPercent = percent;
            }
        });

        mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                //播放完成
                ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, getString(R.string.video_finished_playing));
                //切换为暂停状态
                wIvVideoPlay.setSelected(true);
                //停止刷新进度
                timer.cancel();
                //进度条变为100%
                wCloudVideoSeekbar.setProgress((int) (duration * 100));
                if (videoUrl != null) {
                    wTvVideoCurrentTime.setText(videoLong());
                } else {
                    wTvVideoCurrentTime.setText(secondsToTime(videoData.getLength()));
                }
                mediaPlayer.stop();
                wCloudVideoSeekbar.setEnabled(false);
            }
        });

        wCloudVideoSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are stored, so the timer's own setProgress calls never
                // change mProgress.
                if (fromUser) {
                    mProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While a finger is on the bar, the position timer and the auto-hide timer are
                // stopped so neither the thumb nor the panel moves.
                if (timer != null) {
                    timer.cancel();
                    endHideTimer();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A new position timer starts one second after release and replaces the cancelled
                // one in timer. The seek to the dragged millisecond value and the restart of the
                // hide countdown happen at once.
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

        // Recording mode shows the length from videoData in seconds, plus the record mode, start
        // time, download and delete; URL mode hides all four of those views.
        if (videoUrl == null) {
            wTvVideoLengthTime.setText(secondsToTime(videoData.getLength()));
            wTvVideoPlayTime.setVisibility(View.VISIBLE);
            wTvVideoPlayMode.setVisibility(View.VISIBLE);
            wCloudVideoPlayDownload.setVisibility(View.VISIBLE);
            wCloudVideoPlayDel.setVisibility(View.VISIBLE);
            int mode = videoData.getMode();
            // Modes 1, 2 and 9 get the labels named in the comments; any other mode leaves the
            // view's text unchanged.
            switch (mode) {
                case 1:
                    //全时
                    wTvVideoPlayMode.setText(R.string.str_record_mode_full_time);
                    break;
                case 2:
                    //告警
                    wTvVideoPlayMode.setText(R.string.str_record_mode_alarm);
                    break;
                case 9:
                    //定时
                    wTvVideoPlayMode.setText(R.string.str_timed_video);
                    break;
                default:
                    break;
            }
            // startDate must hold at least 12 characters laid out as four year digits, then two
            // each for month, day, hour and minute; it is shown as year/month/day hour:minute, and
            // a shorter string makes substring throw.
            String startDate = videoData.getStartDate();
            wTvVideoPlayTime.setText(startDate.substring(0, 4) + "/" + startDate.substring(4, 6) + "/" + startDate.substring(6, 8) + " " +
                    startDate.substring(8, 10) + ":" + startDate.substring(10, 12));
        } else {
            wTvVideoPlayTime.setVisibility(View.GONE);
            wTvVideoPlayMode.setVisibility(View.GONE);
            wCloudVideoPlayDownload.setVisibility(View.GONE);
            wCloudVideoPlayDel.setVisibility(View.GONE);
        }
    }

    //点击事件的监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each view sends its clicks to this single listener, which dispatches on the view id.
            switch (v.getId()) {
                //返回
                case R.id.iv_back:
                    onBackPressed();
                    break;
                //暂停播放和断流
                case R.id.iv_video_play:
                case R.id.im_play:
                    // wIvVideoPlay being selected means paused. The small button and the large
                    // overlay icon toggle the same state, and the overlay is visible only while
                    // paused.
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
                //变成横屏
                case R.id.iv_video_play_full_screen_select:
                    screenDisplay();
                    break;
                //云视频下载
                case R.id.cloud_video_play_download:
                    // Downloading is offered only if the player has not reported an error;
                    // playback is paused before the confirmation dialog opens.
                    if (!error) {
                        wIvVideoPlay.setSelected(true);
                        mediaPlayer.pause();
                        wImPlay.setVisibility(View.VISIBLE);
                        onPlay();
                    }
                    break;
                //倍速播放
                case R.id.cloud_video_speed:
                    // Cycles the rate 1, 2, 3, 4, 1. The player's rate is set only on API 23 and
                    // up; the label and the muting change on every version.
                    if (mSpeed < 4) {
                        mSpeed += 1f;
                    } else {
                        mSpeed = 1f;
                    }
                    wCloudVideoSpeed.setText("x" + mSpeed);
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        mediaPlayer.setPlaySpeed(mSpeed);
                    }
                    if (mSpeed != 1) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }

                    break;
                //云视频删除
                case R.id.cloud_video_play_del:
                    wIvVideoPlay.setSelected(true);
                    mediaPlayer.pause();
                    wImPlay.setVisibility(View.VISIBLE);
                    // Delete sends a one-element JSON array holding the recording's tid, and only
                    // after the user confirms in showDelDialog.
                    JSONArray ids = new JSONArray();
                    ids.put(videoData.getTid());
                    showDelDialog(ids, R.string.del_selector_video);
                    break;
                case R.id.tv_cancel_download:
                    //底部的进度条
                    wLyDownloadView.setVisibility(View.GONE);
                    Toast.makeText(KapinjiH264G711VideoPlayActivity.this, R.string.cancel_download, Toast.LENGTH_LONG).show();
                    // Hides the progress strip at once; the download thread reacts to the flag on
                    // its next read.
                    isCancle = true;
                    break;

                case R.id.video_play_texture_view:
                    // mAgainTag true means the panel is showing, so a tap hides it immediately
                    // through message 1 without waiting. Otherwise the panel slides back in and
                    // the eight-second countdown restarts.
                    if (mAgainTag) {
                        endHideTimer();
                        mHideHandler.obtainMessage(1).sendToTarget();
                    } else {
                        viewUpAnimation();
                    }
                    break;

            }
        }
    };

    //通过视频实体跳转
    public static void start(Context context, CloudHistoryPlayBackBean entity, String title, int requestCode) {
        // Recording mode. context must be an Activity because of the cast, and requestCode comes
        // back with RESULT_OK after a successful delete.
        Intent starter = new Intent(context, KapinjiH264G711VideoPlayActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", entity);
        starter.putExtra("TITLE", title);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    //通过url跳转
    public static void start(Context context, String url, String title) {
        // URL mode, started without expecting a result; download and delete are hidden in this
        // mode.
        Intent starter = new Intent(context, KapinjiH264G711VideoPlayActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("URL", url);
        starter.putExtra("TITLE", title);
        context.startActivity(starter);
    }

    private TextView wCloudVideoSpeed;

    private void viewUpAnimation() {
        // Slides the panel from two of its own heights below its place back into position over 350
        // ms, then rearms the hide countdown.
        TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350);
        wLyVideoPlayControl.setVisibility(View.VISIBLE);
        wLyVideoPlayControl.setAnimation(mShowAction);
        startHideTimer();

        mAgainTag = true;
    }


    @Override
    public void onBackPressed() {
        // In landscape, back switches to portrait instead of closing the screen.
        if (viewMode == MODE_LANDSPACE) {
            screenDisplay();
        } else {
            finish();
        }
    }

    //停止播放视频
    @Override
    protected void onStop() {
        super.onStop();
        // Pauses and shows the paused state, so after returning the user must tap play to resume.
        if (mediaPlayer != null) {
            wIvVideoPlay.setSelected(true);
            mediaPlayer.pause();
            wImPlay.setVisibility(View.VISIBLE);
        }
    }


    //将秒转换成分钟计时
    private String secondsToTime(int seconds) {
        // Turns whole seconds into mm:ss. For example 125 gives minute 2 and seconds 5, so
        // "02:05"; 42 stays at minute 0, so "00:42". Minutes are not capped, so 3600 gives
        // "60:00".
        StringBuilder sb = new StringBuilder();
        int minute = 0;
        if (seconds >= 60) {
            minute = seconds / 60;
            seconds = seconds % 60;
        }

        if (minute < 10) {
            sb.append("0");
        }

        sb.append(minute).append(":");

        if (seconds < 10) {
            sb.append("0");
        }

        sb.append(seconds);
        return sb.toString();
    }

    //下载的逻辑
    private void download() {
        // Runs on the worker thread started in onPlay and does nothing but report if fileName
        // already exists. It copies the response in 1 KB chunks and sends the running byte total
        // to handler as the message's what value. partFile points at the file being written, so
        // the catch block can delete a partial file; it is cleared after a full copy.
        File partFile = null;
        try {
            URL url = new URL(videoData.getUrl());
            Log.d("url------>", url + "");
            //判断文件是否已存在
            File file = new File(fileName);
            if (!file.exists()) {
                URLConnection con = url.openConnection();
                //获取文件大小
                totalSize = con.getContentLength();
                //输入流
                is = con.getInputStream();
                byte[] buff = new byte[1024];
                int len;
                int currentSize = 0;
                //输出流
                os = new FileOutputStream(fileName);
                partFile = file;
                while ((len = is.read(buff)) != -1) {
                    // On cancel the file is deleted and both streams closed; the following write
                    // on the closed stream throws IOException, which sends control to the catch
                    // block, whose isCancle branch resets the flag without a failure toast.
                    if (isCancle) {
                        file.delete();
                        os.close();
                        is.close();
                    }
                    os.write(buff, 0, len);
                    currentSize += len;
                    handler.sendEmptyMessage(currentSize);
                }
                Log.e("视频下载", "download-finish");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wLyDownloadView.setVisibility(View.GONE);
                        Toast.makeText(KapinjiH264G711VideoPlayActivity.this, getString(R.string.download_completed), Toast.LENGTH_LONG).show();
                        wTvDownloadCount.setText("0.0%");
                    }
                });
                os.close();
                is.close();
                partFile = null;

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wLyDownloadView.setVisibility(View.GONE);
                        Toast.makeText(KapinjiH264G711VideoPlayActivity.this, getString(R.string.file_already_exists), Toast.LENGTH_LONG).show();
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
                    if (isCancle) {
                        isCancle = false;
                        wTvDownloadCount.setText("0.0%");
                    } else {
                        wTvDownloadCount.setText("0.0%");
                        Toast.makeText(KapinjiH264G711VideoPlayActivity.this, R.string.str_download_failed, Toast.LENGTH_LONG).show();
                        wLyDownloadView.setVisibility(View.GONE);
                    }
                }
            });
            e.printStackTrace();
            Log.e("视频下载", "e.getMessage() --- " + e.getMessage());
        }
    }

    //下载进度 当前大小比上总大小
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        // Runs on the main thread and shows bytes over total as a percent with one decimal; for
        // example, 512000 of 2048000 bytes shows "25.0%".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("进度", "" + String.format("%.1f", msg.what * 1f / totalSize * 100f));
            wTvDownloadCount.setText(String.format("%.1f", msg.what * 1f / totalSize * 100f) + "%");
        }
    };


    //下载的提示框
    public void onPlay() {

        // Confirm starts the download thread and shows the progress strip; cancel only shows a
        // toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_prompt);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.downloading_video_prompt);

        builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                wLyDownloadView.setVisibility(View.VISIBLE);
                //开启线程下载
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
                Toast.makeText(KapinjiH264G711VideoPlayActivity.this, R.string.cancel_download, Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled and the player is released and set to null, so a timer task
        // that is still running skips its work through its null checks; audio focus is then given
        // up.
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

    /**
     * viewMode follows the orientation last reported to onConfigurationChanged and starts as
     * portrait.
     */
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    private int viewMode = MODE_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The system calls this only when the activity declares that it handles orientation
        // changes itself; otherwise it would be recreated and viewMode would reset to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
        } else {
            viewMode = MODE_PORTRAIT;
        }
        // Portrait goes back to the screenWidth / 1.8 box with a transparent or translucent status
        // bar. Landscape hides the system bars in sticky immersive mode and uses screenWidth as
        // the height, which, when it was measured in portrait, is the short side and so the full
        // landscape height.
        if (viewMode == MODE_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            wVideoPlayTextureView.setLayoutParams(params);
            wRlTexture.setLayoutParams(params);
            wViewVideoBackground.setLayoutParams(params);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            startHideTimer();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
            wVideoPlayTextureView.setLayoutParams(params);
            wRlTexture.setLayoutParams(params);
            wViewVideoBackground.setLayoutParams(params);
        }
    }

    //转屏监听
    private void screenDisplay() {
        // Locks the orientation to the opposite of viewMode; the resulting onConfigurationChanged
        // updates viewMode, and the lock means the sensor no longer rotates the screen.
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * True while the control panel is visible; HideHandler clears it and viewUpAnimation sets it.
     */
    private boolean mAgainTag;

    private HideHandler mHideHandler;

    /**
     * The hide is sent as message 1 so the timed path and the tap path share the code in
     * HideHandler.
     */
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(1).sendToTarget();
        }
    };


    public void startHideTimer() {
        // Removing the pending runnable first means only the latest call counts, so each call
        // restarts a full eight-second countdown.
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable, 8000);
    }

    public void endHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
    }

    //获取视频总时长
    public String videoLong() {
        // Reads the player's duration, so it is only meaningful after onPrepared.
        long duration = mediaPlayer.getDuration();
        Log.d("time---->", "" + duration);
        return timeParse(duration);
    }

    //将毫秒转换成 分:秒
    public static String timeParse(long millis) {
        // Milliseconds to mm:ss with the leftover seconds rounded; for example, 125600 ms gives 2
        // minutes and 5.6 rounded to 6, so "02:06".
        long minutes = millis / 60000L;
        long seconds = Math.round(millis % 60000L / 1000.0F);
        String time = (minutes < 10L ? "0" : "") + minutes + ":";
        return (seconds < 10L ? time + "0" : time) + seconds;
    }

    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled: it clears mAgainTag and slides the panel down by two of
            // its heights over 350 ms.
            if (msg.what == 1) {
                mAgainTag = false;
                TranslateAnimation viewHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
                viewHiddenAction.setDuration(350);
                wLyVideoPlayControl.setVisibility(View.GONE);
                wLyVideoPlayControl.setAnimation(viewHiddenAction);
            }
        }
    }

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e("视频播放错误码", "Error happened, errorCode = " + errorCode);
            Log.e("视频播放错误地址-------->", errorVideoUrl);
            error = true;
            switch (errorCode) {
                //seek失败
                case -4:
                    Log.e("视频播放错误", "failed to seek !");
                    ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, getString(R.string.video_play_fail));
                    break;
                //IO错误
                case -3:
                    Log.e("视频播放错误", "IO Error !");
                    ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, R.string.url_error);
                    return false;
                //播放器打开失败
                case -2:
                    Log.e("视频播放错误", "failed to open player !");
                    ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, getString(R.string.video_play_fail));
                    break;
                default:
                    Log.e("视频播放错误", "unknown error !");
                    ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, getString(R.string.video_play_fail));
                    break;
            }
            // Return true means the error has been handled
            return true;
        }
    };

    private int mProgress;

    /**
     * Each call makes a new Timer and stores it in timer, so a caller must cancel the previous one
     * first, as the seek bar's touch handling does. It runs at once and then every second, putting
     * the millisecond position on the seek bar and the whole-second position through secondsToTime
     * into the text.
     */
    private void refreshSeek() {
        // new一个计时器，每隔一秒刷新一次
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // 更新SeekBar
                if (mediaPlayer != null) {
                    wCloudVideoSeekbar.setProgress((int) mediaPlayer.getCurrentPosition());
                }
                // 更新当前播放时间
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mediaPlayer != null) {
                            wTvVideoCurrentTime.setText(secondsToTime((int) mediaPlayer.getCurrentPosition() / 1000));
                        }
                    }
                });
            }
        };
        // 立即执行，时间间隔为 1000 ms
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Every second sets the secondary progress to duration times percent over 100; for example,
     * 60000 ms at 40 percent gives 24000. The timer cancels itself the first time the player's
     * position reads 0.
     */
    private void getHttpBufferSize() {
        mBufferTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 更新SeekBar
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
                if (currentPosition == 0) {
                    mBufferTimer.cancel();
                    mBufferTimer = null;
                }
                Log.d("加载进度", (int) (duration * mPercent / 100) + "");
                wCloudVideoSeekbar.setSecondaryProgress((int) (duration * mPercent / 100));
                Log.d("mediaplayer_current", currentPosition + "");
                if (duration > 0) {
                    Log.d("mediaplayer_current/", currentPosition * 100 / duration + "");
                }
            }
        };
        // 立即执行，时间间隔为 1000 ms
        mBufferTimer.schedule(timerTask, 0, 1000);
    }


    private void showDelDialog(final JSONArray ids, int messageId) {
        // The confirm button calls dels with the ids; the cancel button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(messageId)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dels(ids);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }



    private void dels(final JSONArray ids) {
        // Shows a progress dialog, then skips the request and just closes the dialog when
        // DataUtil.getLoginMode returns true. Otherwise it posts the ids, and a response code of
        // 200 sets RESULT_OK and finishes the screen. Any other code shows the server's message,
        // and a transport error shows a generic failure toast.
        DialogMaker.showProgressDialog(KapinjiH264G711VideoPlayActivity.this, getString(R.string.str_submitting));
        RequestDataBase baseVo = new RequestDataBase(KapinjiH264G711VideoPlayActivity.this);
        baseVo.put("ids", ids);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(KapinjiH264G711VideoPlayActivity.this)) {
            DialogMaker.dismissProgressDialog();
        } else {
            HttpUtil.getInstance().post("https://camera-cloud.example/api/device/storage/batch/delete", baseVo, type, new HttpCallback() {
                @Override
                public void onSuccess(String tag, Object obj) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo resp = (BaseVo) obj;
                    if (200 == resp.getCode()) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, R.string.str_del_success);
                    } else {
                        ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, resp.getMessage());
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(KapinjiH264G711VideoPlayActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }

    private static final int FULL_SCREEN_WEIGHT = 1;

}
