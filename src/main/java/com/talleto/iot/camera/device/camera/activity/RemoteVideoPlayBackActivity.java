/*
 * Plays back a recording stored on a remote camera over a P2P link, decoding its H.264 or H.265
 * frames with MediaCodec onto a SurfaceView, and lets the user pause, resume, seek, download the
 * recording to a local file or delete it on the device. Network requests run as AsyncTasks on a
 * shared thread pool. Their callbacks post numbered messages to MyHandle on the main thread, which
 * then starts playback, updates the UI or manages the download file. Frames reach
 * playVideoListener and are queued in videoBufs, then VideoThread drains that queue into the
 * decoder through onFrame. Flags such as isExit, mbExit, brackMark, delete and playCode are shared
 * between these threads and decide how the stop callback, back presses and the decoding loop end.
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
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.P2pFactory;
import com.talleto.iot.camera.view.DownLoadProgressbar;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.listener.DelRemoteRecordingListener;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.RemotePlayBackListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.VideoDownloadListener;
import com.talleto.p2p.tutk.camera.TutkP2pTool;
import com.talleto.p2p.tutk.camera.TutkVideoPlayTool;
import com.talleto.p2p.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 远程录像回放
 */
public class RemoteVideoPlayBackActivity extends BaseActivity {

    private static final String TAG = RemoteVideoPlayBackActivity.class.getSimpleName();
    /**
     * Static cached pool shared by every instance; executeOnExecutor with it runs tasks in
     * parallel instead of on AsyncTask's serial default, so a stop or cancel request does not wait
     * behind another request.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private SurfaceHolder surfaceHolder;

    /**
     * Hand-off queue between the P2P frame callback (producer) and VideoThread (consumer); it is
     * unbounded, so frames accumulate if decoding falls behind, and StopVideo clears it.
     */
    private LinkedBlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();
    /**
     * Fixed size handed to MediaFormat when the decoder is configured; nothing updates it from the
     * stream.
     */
    private int video_width = 352, video_height = 240;
    /**
     * True while the bottom control bar is shown; a tap on the video hides the bar when true and
     * shows it when false.
     */
    private boolean mAgainTag;
    private MediaCodec mCodec;
    /**
     * Playback position in whole seconds, taken from each frame's timestamp and forced to the full
     * duration when the stop callback arrives; it drives the seek bar and the progress timer.
     */
    private int videoTime;
    /**
     * Mirrors the remote pause state reported through message 6; a download may only start while
     * this is true.
     */
    private boolean isPause;
    /**
     * Set once the user confirms deletion; the stop callback (command 1) checks it and only then
     * sends the delete request, so playback is stopped before the recording is removed.
     */
    private boolean delete;
    private ImageView videoPlay;
    /**
     * Started once in onCreate and runs until isExit becomes true.
     */
    private VideoThread videoThrea = new VideoThread();
    /**
     * True until the first frame has configured the decoder; StopVideo sets it back so the next
     * frame rebuilds the decoder.
     */
    private boolean isFist = true;
    private static final int FULL_SCREEN_WEIGHT = 1;
    private HideHandler mHideHandler;
    private final int TIME_INTERNAL = 30;
    /**
     * what code of the once-a-second progress tick handled by MyHandler.
     */
    private static final int MSG_TIMER = 10;
    /**
     * 小视频播放控制布局
     */
    private LinearLayout video_bottom_control, ll_bottom_bar;

    /**
     * 小视频播放最大进度
     */
    private TextView videoEndTime;
    /**
     * 小视频播放当前进度
     */
    private TextView videoCurrentTime;

    /**
     * 小视频控制条
     */
    private SeekBar sbPlayProgress;
    private VideoInfo videoInfo;
    /**
     * 全屏按钮
     */
    private ImageView app_video_fullscreen;
    private RelativeLayout wLyVideo;
    private SurfaceView surfaceView;
    private int viewMode;
    /**
     * Set in onDestroy to break VideoThread's retry loop for a frame the decoder will not accept.
     */
    private boolean mbExit = false;
    /**
     * Result of the last playVieo call; the stop callback resets it.
     */
    private boolean plsyRes;
    private BaseVideoPlayTool videoTool;
    /**
     * Extra P2P clients for playback and download, created only when the device uid does not
     * contain prefix; otherwise the shared P2PUtil.mClientP2P does the work itself.
     */
    private BaseP2PTool playBackP2p, donwloadP2p;
    /**
     * Once true, VideoThread's loop ends and onPause/onResume no longer stop or restart the
     * stream.
     */
    private boolean isExit;
    /**
     * Default channel ids; initData replaces playBackId with the value from DataUtil, while
     * downloadID stays as set here.
     */
    private int playBackId = 22;
    private int downloadID = 23;
    private BuildBean buildBean;
    private ImageView ivDel;
    private ImageView ivDownload;
    private int screenWidth, screenHeight;
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    private String defaultUser = "admin";
    /**
     * Gate for initMediaCodec: set true after the views exist, false once a decoder has started,
     * and true again by StopVideo.
     */
    private Boolean isInitMediaCodec = false;
    private final String MIME_TYPE = "video/avc";
    /**
     * Defaults to H.264; initMediaCodec may switch it to H.265 from the first byte of the first
     * frame header.
     */
    private String mimeType = "video/avc";
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    private TextView mSize;
    private TextView mSpeed;
    private AlertDialog DownloadDialog;
    /**
     * Opened by message 5 when a download starts, written by downloadData, closed on the
     * end-of-file packet or by message 9.
     */
    private FileOutputStream outStream;
    private File file;
    private String filePath;
    /**
     * When the device uid contains this string, the shared client is used directly and header
     * fields are read with Utils.byteArrayToInt instead of Utils.vtolh.
     */
    private static String prefix = "PPCS";
    private DownLoadProgressbar mProgress;
    private LayoutInflater inflater;
    /**
     * Sequence number the next download packet must carry; reset to 0 before each download.
     */
    private int lastIndex;
    /**
     * Payload length of the latest packet; allSize is the total size the packets report and
     * sumData the payload bytes received so far.
     */
    private double count;
    private float allSize, sumData;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * handlerUtil only carries the progress tick; myHandle receives every network result, and
     * handler times out the delete dialog.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    Handler handler = new Handler();
    MyHandle myHandle = new MyHandle();
    BuildBean backDialog;


    /**
     * @param context 上下文
     */
    public static void startActivityForResult(Context context, VideoInfo data, int requestCode) {
        // The context is cast to Activity, so any other Context throws ClassCastException; after a
        // successful delete the recording comes back as a RESULT_OK result under the same
        // "EXTRA_DATA" key.
        Intent intent = new Intent(context, RemoteVideoPlayBackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", data);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_play_back);
        // Keeps the display on for the whole time the screen is shown, not only while frames play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Equal width and height counts as landscape.
        if (metrics.heightPixels > metrics.widthPixels) {
            viewMode = MODE_PORTRAIT;
        } else {
            viewMode = MODE_LANDSPACE;
        }
        // Connected here so finished downloads can be scanned into the media store; onDestroy
        // disconnects it.
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        // Views must exist before initData, which writes to videoEndTime and sbPlayProgress and
        // reads videoInfo.
        init();
        initData();
        // The decoding thread starts immediately but only sleeps until both frames and a decoder
        // exist.
        videoThrea.start();
    }

    @Override
    public void initView() {
        wLyVideo = findViewById(R.id.ly_video);
        surfaceView = findViewById(R.id.video_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setOnClickListener(onClickListener);
        ImageView tv_left = findView(R.id.tv_left);
        tv_left.setOnClickListener(onClickListener);
        video_bottom_control = findViewById(R.id.video_bottom_control);
        ll_bottom_bar = findViewById(R.id.ll_bottom_bar);
        ivDownload = findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(onClickListener);
        ivDel = findViewById(R.id.iv_del);
        ivDel.setOnClickListener(onClickListener);
        videoEndTime = findViewById(R.id.app_video_endTime);
        videoCurrentTime = findViewById(R.id.app_video_currentTime);
        sbPlayProgress = findViewById(R.id.app_video_seekBar);
        // Progress is measured in seconds because initData sets the maximum to the recording
        // duration.
        sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The progress dialog stays up until the device acknowledges the seek with command
                // 6.
                DialogMaker.showProgressDialog(RemoteVideoPlayBackActivity.this,
                        getString(R.string.str_submitting));
                Log.i(TAG, "onProgressChanged=" + seekBar.getProgress());
                // Sends command 6 with the released bar position as the seek target in seconds.
                startPlayVideoReq(6, playBackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), seekBar.getProgress());

            }
        });
        videoPlay = findViewById(R.id.app_video_play);
        videoPlay.setOnClickListener(onClickListener);
        app_video_fullscreen = findViewById(R.id.app_video_fullscreen);
        app_video_fullscreen.setOnClickListener(onClickListener);
        // Lets the first received frame configure the decoder now that the surface holder is
        // known.
        isInitMediaCodec = true;
    }

    @Override
    public void initData() {
        mHideHandler = new HideHandler();
        mAgainTag = true;
        // Arms the 8-second timer that slides the bottom bar away.
        startHideTimer();
        backDialog = DialogUIUtils.showLoading(RemoteVideoPlayBackActivity.this, getResources().getString(R.string.str_video_loading_tips), false, true, false, true);
        backDialog.show();
        // Fallback: the loading dialog is dismissed after 30 seconds even if no start or pause
        // reply ever arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUIUtils.dismiss(backDialog);
            }
        }, 30000);
        inflater = LayoutInflater.from(this);
        // The code below reads videoInfo without a null check, so the caller must supply this
        // extra.
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("EXTRA_DATA");
        Log.d("视频播放需要的数据", "点击" + videoInfo);
        // Downloads go to RECORD_FILE_PATH/<uid>/DownLoad/; the folder is created if missing and
        // the mkdirs result is not checked.
        filePath = Config.RECORD_FILE_PATH + File.separator +
                P2PUtil.mClientP2P.getUid() + File.separator + "DownLoad" + File.separator;
        isFolderExists(filePath);
        playBackId = DataUtil.getInstance().getPlayBackId();//信道
        // Returning false removes the idle handler, so the start request (command 16) is sent
        // exactly once, after the main queue first runs idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                startPlayVideoReq(16, playBackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);//开始播放

                return false;
            }
        });
        // Duration is in seconds, e.g. 125 gives minutes 2 and seconds 5, while 45 gives 0 and 45.
        videoEndTime.setText(videoInfo.getDuration() / 60 != 0 ? String.format(RemoteVideoPlayBackActivity.this.getString(R.string.str_time_format), videoInfo.getDuration() / 60, videoInfo.getDuration() % 60) :
                String.format(RemoteVideoPlayBackActivity.this.getString(R.string.str_time_format), 0, videoInfo.getDuration()));
        // Makes seek bar units equal to seconds of the recording.
        sbPlayProgress.setMax(videoInfo.getDuration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Orientation reported by the system decides viewMode here; zoom only requests the change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {// 竖屏

            viewMode = MODE_PORTRAIT;
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (viewMode == MODE_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = getWindow().getDecorView();
                // In portrait the content is laid out under a transparent status bar with dark
                // status icons on API 21+, or a translucent one on API 19-20.
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Portrait video height is width/1.8, e.g. 1080 px wide gives 600 px high.
            android.widget.RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (screenWidth / 1.8));
            surfaceView.setLayoutParams(videoViewParams);

            video_bottom_control.setVisibility(View.VISIBLE);
        } else {

            // Immersive sticky mode hides status and navigation bars until the user swipes them
            // in.
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // screenWidth was measured in onCreate; when the screen opened in portrait that is the
            // short side, which in landscape equals the full height.
            android.widget.RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    screenWidth);
            surfaceView.setLayoutParams(videoViewParams);
            video_bottom_control.setVisibility(View.GONE);

        }

    }

    private void init() {
        initView();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void zoom() {
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }
    }

    private void showPlayTime() {
        // Both views use seconds, e.g. videoTime 75 shows minute 1 and second 15.
        sbPlayProgress.setProgress(videoTime);
        videoCurrentTime.setText(
                String.format(getString(R.string.str_time_format), videoTime / 60, videoTime % 60));

    }

    private void videDownload() {
        // The dialog starts from the field defaults max 100 and current 0; message 8 replaces them
        // with real byte counts, and the speed label stays hidden.
        View view = inflater.inflate(R.layout.video_donwload_progressbar, null);
        mProgress = view.findViewById(R.id.dp_game_progress);
        mProgress.setMaxValue(max);
        mProgress.setCurrentValue(current);
        mSize = view.findViewById(R.id.tv_size);
        mSpeed = view.findViewById(R.id.tv_speed);
        mSize.setText(current + "MB/" + max + "MB");
        mSpeed.setText(speed + "KB/s");
        mSpeed.setVisibility(View.GONE);
        DownloadDialog = new AlertDialog.Builder(RemoteVideoPlayBackActivity.this).setCancelable(false).setTitle(R.string.str_video_donwload)
                .setView(view).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadDialog.dismiss();
                        new AlertDialog.Builder(RemoteVideoPlayBackActivity.this).setTitle(R.string.str_remind).setMessage(R.string.str_video_download_cancel_tips).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getCreateDate(), 1).executeOnExecutor(FULL_TASK_EXECUTOR);
                            }
                        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadDialog.show();
                            }
                        }).show();
                    }
                }).create();
        DownloadDialog.show();
        DownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDialog.dismiss();

            }
        });
        // Flag 0 requests the download; its callback posts message 5, which creates the output
        // file and starts receiving packets.
        new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getCreateDate(), 0).executeOnExecutor(FULL_TASK_EXECUTOR);


    }


    /**
     * Arguments are passed on in a different order: width goes to the task's type, height to
     * duration, and type becomes the command number (16 start, 0 pause/resume, 1 stop, 6 seek).
     */
    private void startPlayVideoReq(int type, int channelId, String date, int width, int height, int time) {
        new StartPlayVideoTask(date, channelId, width, height, type, time).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void deleteRemoteRecordingReq(int id) {
        // The delete request does not need the player; its callback posts message 4 only on
        // success.
        new DeleteRemoteRecordingTask(id).executeOnExecutor(FULL_TASK_EXECUTOR);//删除

    }


    /**
     * Returns true when the folder already exists or was created, false if mkdirs fails.
     */
    private static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        if (!file.exists()) {
            if (file.mkdirs()) {

                return true;
            } else {

                return false;
            }
        }
        return true;
    }

    /**
     * Little-endian encoding, lowest byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}; used
     * to send the recording id in the delete request.
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }


    /**
     * flag selects the download command: 0 start, 1 cancel, 2 sent after a completed download; the
     * callback handles replies only for 0 and 1.
     */
    private class VideoDownloadReqTask extends AsyncTask<Void, Integer, Integer> {

        int type;
        int duration;
        int channelId;
        String time;
        int flag;

        public VideoDownloadReqTask(int type, int duration, int channelId, String time, int flag) {
            this.type = type;
            this.duration = duration;
            this.channelId = channelId;
            this.time = time;
            this.flag = flag;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Without a shared client no request is sent and no callback arrives.
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.videoDownload(time, type, duration,
                        channelId, flag, videoDownloadListener);
            }
            return null;
        }
    }

    VideoDownloadListener videoDownloadListener = new VideoDownloadListener() {
        @Override
        public void videoDownloadReqCallBack(int result, int flag) {

            Log.e("videoDownload", result + " flag " + flag);
            // Start replies go to message 5 and cancel replies to message 9, both carrying the
            // device result in arg1.
            switch (flag) {
                case 0://开始下载
                    Message message = myHandle.obtainMessage();
                    message.what = 5;
                    message.arg1 = result;
                    message.sendToTarget();
                    break;
                case 1://取消下载
                    Message message1 = myHandle.obtainMessage();
                    message1.what = 9;
                    message1.arg1 = result;
                    message1.sendToTarget();
                    break;

            }
        }

        @Override
        public void downloadData(byte[] data) {

            try {
                byte[] bf = new byte[4];
                System.arraycopy(data, 0, bf, 0, bf.length);
                // The uid decides which Utils routine turns the four header bytes into an int.
                if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                    allSize = Utils.byteArrayToInt(bf);
                } else {
                    allSize = Utils.vtolh(bf);
                }

                byte[] index = new byte[4];
                System.arraycopy(data, 4, index, 0, index.length);
                int currIndex;
                if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                    currIndex = Utils.byteArrayToInt(index);
                } else {
                    currIndex = Utils.vtolh(index);
                }

                // Any gap aborts the whole download: after packets 0 and 1, a packet numbered 3
                // fails against the expected 2 and triggers downloadError.
                if (currIndex != lastIndex) {
                    Log.e(TAG, "丢包:" + currIndex);
                    videoDownloadListener.downloadError(-1);
                    return;
                } else {
                    // Next expected index is this one plus one.
                    lastIndex = currIndex;
                    lastIndex = lastIndex + 1;
                }

                byte[] count1 = new byte[4];
                System.arraycopy(data, 8, count1, 0, count1.length);
                if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                    count = Utils.byteArrayToInt(count1);
                } else {
                    count = Utils.vtolh(count1);
                }
                sumData += count;
                // UI fields may only be touched on the main thread, so the progress refresh goes
                // through message 8.
                Message message = myHandle.obtainMessage();
                message.what = 8;
                message.sendToTarget();
                int endFlag = Utils.byteToint(data[14]);
                Log.e("count", count + " allSize:" + allSize + " sumData :" + sumData + " data:" + data.length + " endflag:" + endFlag);
                // If the declared length exceeds what follows the 16-byte header, arraycopy throws
                // and the catch below fails the download.
                byte[] bt = new byte[(int) count];
                System.arraycopy(data, 16, bt, 0, bt.length);
                outStream.write(bt);

                // End flag 1 marks the last packet: the file is closed before success is reported,
                // so message 7 scans a complete file.
                if (endFlag == 1) {
                    outStream.close();
                    videoDownloadListener.downloadSuccess(endFlag);
                }
            } catch (Exception E) {
                videoDownloadListener.downloadError(-1);
                E.printStackTrace();
            }
        }

        @Override
        public void downloadError(int result) {
            Message message = myHandle.obtainMessage();
            message.what = 9;
            message.sendToTarget();
        }

        @Override
        public void downloadSuccess(int result) {
            Message message = myHandle.obtainMessage();
            message.what = 7;
            message.sendToTarget();
        }
    };

    private class StartPlayVideoTask extends AsyncTask<Void, Integer, Boolean> {
        String time;
        int channelId;
        int type;
        int duration;
        int command;
        int seekTime;

        public StartPlayVideoTask(String time, int channelId, int type, int duration, int command, int seekTime) {
            this.time = time;
            this.channelId = channelId;
            this.type = type;
            this.duration = duration;
            this.command = command;
            this.seekTime = seekTime;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                // The reply callback runs off the main thread; apart from the stop case, work is
                // handed to myHandle.
                P2PUtil.mClientP2P.remotePlayBackStart(command, channelId, time, type, duration, seekTime, new RemotePlayBackListener() {
                    @Override
                    public void remotePlayBack(int command, int result) {
                        Log.e(TAG, "command:" + command + " result:" + result);
                        switch (command) {
                            case 16://开始播放
                                // Start replies: non-negative means accepted (message 1), -1
                                // failed (message 2), -2 channel busy (message 3); other negative
                                // values are ignored.
                                if (result >= 0) {
                                    Message message = myHandle.obtainMessage();
                                    message.what = 1;
                                    message.sendToTarget();
                                } else if (result == -1) {
                                    Message message = myHandle.obtainMessage();
                                    message.what = 2;
                                    message.sendToTarget();
                                } else if (result == -2) {
                                    Message message = myHandle.obtainMessage();
                                    message.what = 3;
                                    message.sendToTarget();
                                }

                                break;
                            // One command toggles pause and resume; a result above 0 means
                            // playing, anything else paused.
                            case 0://暂停播放、继续播放
                                Log.e("收到暂停", String.valueOf(command));
                                Message message = myHandle.obtainMessage();
                                message.what = 6;
                                message.arg1 = result;
                                message.sendToTarget();
                                break;
                            // Stop reply: the position jumps to the end, the decoder is released,
                            // a pending deletion is sent now, and after a back press the screen
                            // finishes here.
                            case 1:
                                videoTime = videoInfo.getDuration();
                                closeDecoder();
                                Log.e("收到stop", String.valueOf(command));
                                plsyRes = false;
                                if (delete) {
                                    deleteRemoteRecordingReq(videoInfo.getId());
                                }
                                if (brackMark)
                                    finish();// 播放完毕,关闭当前界面
                                break;
                            case 6:
                                // Seek acknowledged; closes the dialog opened when the seek bar
                                // was released.
                                DialogMaker.dismissProgressDialog();
                                break;
                            case 7:
                                Log.e("收到end", String.valueOf(command));
                                // End of recording triggers a stop request (command 1), whose
                                // reply is then handled by case 1.
                                startPlayVideoReq(1, channelId, videoInfo.getCreateDate(), videoInfo.getType()
                                        , videoInfo.getDuration(), -1);//播放完成，停止发送
                                break;
                        }
                    }
                });

            }


            return null;
        }
    }


    /**
     * Deletion has no failure branch; the 3-second runnable dismisses the waiting dialog either
     * way.
     */
    private class DeleteRemoteRecordingTask extends AsyncTask<Void, Integer, Boolean> {
        int id;

        public DeleteRemoteRecordingTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (P2PUtil.mClientP2P != null) {
                P2PUtil.mClientP2P.delRemoteRecording(0, 0, 0, toLH(id), new DelRemoteRecordingListener() {
                    @Override
                    public void delRemoteRecording(int result) {
                        if (result >= 0) {
                            Message message = myHandle.obtainMessage();
                            message.what = 4;
                            message.sendToTarget();
                        }
                    }
                });


            }
            return null;
        }
    }

    private void scanFile(String path, boolean isVideo) {
        // Downloads are always scanned as video/mp4.
        if (mMediaScannerConnection != null) {
            if (isVideo) mMediaScannerConnection.scanFile(path, "video/mp4");
            else mMediaScannerConnection.scanFile(path, "image/jpeg");
        }
    }

    /**
     * Created along with the activity, so it is bound to the main looper and every case below runs
     * on the UI thread.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Start accepted: for uids containing prefix the shared client plays back directly
                // and message 6 marks it playing; otherwise a separate client on playBackId
                // connects and p2pListener starts playback once it reports a non-negative state.
                case 1:
                    Log.e(TAG, "开始播放 playBackId " + playBackId);
                    if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                        videoTool = P2pFactory.createVideoPlayTool(P2PUtil.mClientP2P.getUid(), P2PUtil.mClientP2P, playVideoListener);
                        P2PUtil.mClientP2P.startPlayback(videoTool, playVideoListener);
                        // hasMessages keeps a single timer chain, so the position is not updated
                        // twice a second.
                        if (!handlerUtil.hasMessages(MSG_TIMER)) {
                            handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                        }
                        Message message = myHandle.obtainMessage();
                        message.what = 6;
                        message.arg1 = 1;
                        message.sendToTarget();

                    } else {


                        playBackP2p = P2pFactory.createP2PClient(P2PUtil.mClientP2P.getUid(), P2PUtil.mClientP2P.getUser(), P2PUtil.mClientP2P.getPassword(), getString(R.string.play_back));
                        playBackP2p.setChannelId(playBackId);
                        playBackP2p.setPlayBack(true);
                        playBackP2p.setSid(P2PUtil.mClientP2P.getSid());
                        playBackP2p.setClientP2pListener(p2pListener);
                        playBackP2p.start();
                    }
                    break;
                case 2:
                    DialogUIUtils.dismiss(backDialog);
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_playback_failed));
                    break;
                // Channel busy: playCode -1 blocks deletion and makes a back press finish without
                // sending a stop request.
                case 3:
                    DialogUIUtils.dismiss(backDialog);
                    isPause = true;
                    playCode = -1;
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_occupy_tips);
                    break;
                case 4:
                    DialogUIUtils.dismiss(buildBean);
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_del_success);
                    // Returns the deleted recording so the calling screen can react to the
                    // deletion.
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", videoInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 5:
                    if (msg.arg1 >= 0) {
                        // Counters are reset before the first packet so the sequence check starts
                        // at index 0.
                        lastIndex = 0;
                        sumData = 0;
                        allSize = 0;
                        count = 0;
                        // Name is the recording id plus the current epoch seconds, e.g. id 42
                        // gives "42_<seconds>.mp4" in the download folder.
                        String name = videoInfo.getId() + "_" + System.currentTimeMillis() / 1000 + ".mp4";
                        String fileName = filePath + name;
                        file = new File(fileName);
                        // The stream is only opened for a file that did not exist yet; if creation
                        // throws, outStream stays unset and the first packet fails the download.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                outStream = new FileOutputStream(file);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                            P2PUtil.mClientP2P.setVideoDownloadListener(videoDownloadListener);
                            P2PUtil.mClientP2P.startDownloadVideo();//开始下载
                        } else {
                            donwloadP2p = P2pFactory.createP2PClient(P2PUtil.mClientP2P.getUid(), P2PUtil.mClientP2P.getUser(), P2PUtil.mClientP2P.getPassword(), getString(R.string.play_back));
                            donwloadP2p.setChannelId(downloadID);
                            donwloadP2p.setPlayBack(true);
                            donwloadP2p.setSid(P2PUtil.mClientP2P.getSid());
                            // The separate download client only starts receiving after it reports
                            // a non-negative connection state.
                            donwloadP2p.setClientP2pListener(new ClientP2pListener() {
                                @Override
                                public void P2pState(String p2pName, int state) {
                                    if (state >= 0) {
                                        donwloadP2p.startDownloadVideo();//开始下载
                                    }
                                }
                            });
                            donwloadP2p.setVideoDownloadListener(videoDownloadListener);
                            donwloadP2p.start();
                        }
                    } else {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    }
                    break;
                case 6:
                    // arg1 above 0 means the device is playing: hide the loading dialog and show
                    // the pause icon.
                    if (msg.arg1 > 0) {
                        DialogUIUtils.dismiss(backDialog);
                        isPause = false;
                        videoPlay.setImageResource(R.mipmap.ic_video_pause);
                    } else {
                        isPause = true;
                        videoPlay.setImageResource(R.mipmap.selector_camera_play);
                    }
                    break;
                case 7://下载成功
                    // Flag 2 tells the device the download finished, then both client kinds stop
                    // sending.
                    new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getCreateDate(), 2).executeOnExecutor(FULL_TASK_EXECUTOR);
                    if (donwloadP2p != null) {
                        donwloadP2p.stopDownloadVideo();//关闭下载
                        donwloadP2p.stopPlayback();
                    }
                    if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                        P2PUtil.mClientP2P.stopDownloadVideo();//关闭下载
                    }
                    DownloadDialog.dismiss();
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_video_download_tips));
                    // Scanning makes the saved video visible to other media apps.
                    scanFile(file.getPath(), true);
                    break;
                case 8:
                    // Bytes to megabytes, e.g. sumData 3,145,728 shows as "3.00MB".
                    current = sumData / 1024 / 1024;
                    mSize.setText(String.format("%.2f", current) + "MB/" + String.format("%.2f", allSize / 1024 / 1024) + "MB");
                    mSpeed.setText(speed + "KB/s");
                    mProgress.setMaxValue(allSize);
                    mProgress.setCurrentValue(sumData);
                    break;
                case 9:
                    if (donwloadP2p != null) {
                        donwloadP2p.stopDownloadVideo();//关闭下载
                        donwloadP2p.stopPlayback();
                    }
                    if (P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                        P2PUtil.mClientP2P.stopDownloadVideo();//关闭下载
                    }
                    try {
                        // Removes the partial file so a failed download leaves nothing behind.
                        if (file != null && file.exists()) file.delete();
                        if (outStream != null) outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    break;
            }
        }

    }

    /**
     * Does nothing until a video tool exists, which is why onResume is a no-op before the first
     * start reply.
     */
    private void requsePlayVideo() {
        if (videoTool == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    // Runs on its own thread, off the UI thread; only a true result marks playing,
                    // starts audio and arms the progress timer.
                    plsyRes = videoTool.playVieo();
                    if (plsyRes) {
                        Message message = myHandle.obtainMessage();
                        message.what = 6;
                        message.arg1 = 1;
                        message.sendToTarget();
                        startSound();
                        if (!handlerUtil.hasMessages(MSG_TIMER))
                            handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    }

                }
            }
        }).start();
    }

    /**
     * Becomes true when the cover screenshot callback fires; until then every incoming frame
     * requests another screenshot.
     */
    private boolean isConver = false;

    private void Preview() {
        if (videoTool == null) {
            return;
        }
        // Covers are saved under RECORD_FILE_PATH/<uid>/Cover/, named with the recording id.
        String path = Config.RECORD_FILE_PATH + File.separator +
                P2PUtil.mClientP2P.getUid() + File.separator + "Cover" + File.separator;
        videoTool.screenshots(path, String.valueOf(videoInfo.getId()), new ScreenshotListener() {
            @Override
            public void screenshots(boolean bl_Screen, String filepath, String data64) {
                Log.e("截取=", bl_Screen + " 路径:" + filepath);
                isConver = true;
            }
        });
    }

    PlayVideoListener playVideoListener = new PlayVideoListener() {
        @Override
        public void playVideo(byte[] data, byte[] byteMsg, int timestamp2, int timestamp) {

            // Timestamp arrives in milliseconds, e.g. 75500 becomes 75 seconds.
            videoTime = timestamp / 1000;//接受的是毫秒，除以1000，转为秒
            // Only the first frame after start or StopVideo configures the decoder, using the
            // frame's header bytes.
            if (isFist == Boolean.TRUE) {
                isFist = false;
                RemoteVideoPlayBackActivity.this.initMediaCodec(byteMsg);

            }
            if (!isConver) {
                Preview();
            }
            // Frames are queued even while no decoder exists; VideoThread drops them until mCodec
            // is ready.
            videoBufs.add(data);
        }

        @Override
        public void playAudio(byte[] bytes) {

        }
    };

    private void initMediaCodec(byte[] data) {
        // Skipped unless initView has run and no decoder is active.
        if (isInitMediaCodec) {

            if (data.length > 0) {
                // A first header byte of 0x50 selects H.265, 0x4E selects H.264, and any other
                // value keeps the current mimeType.
                if (data[0] == 0x50) {
                    mimeType = MIME_TYPE_H265;//选择h265
                } else if (data[0] == 0x4E) {
                    mimeType = MIME_TYPE_H264;//选择h264
                }
            }
            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
                // Output goes straight to the surface, so no decoded bytes pass through this code.
                mCodec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
                mCodec.start();
                // Only reached on success; if creation fails, isFist is already false, so no
                // decoder is built until StopVideo resets the flags.
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors on stop or release are swallowed; mCodec becomes null so VideoThread waits instead of
     * decoding.
     */
    public void closeDecoder() {
        try {
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        } catch (Exception E) {

        }
    }


    private void startSound() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks only the shared client, not videoTool.
                if (P2PUtil.mClientP2P != null ) {
                    videoTool.startAudio();
                }
            }
        }).start();
    }

    /**
     * On a background thread: releases the decoder, drops queued frames, re-arms first-frame
     * setup, then stops the tool, so the next start builds a fresh decoder.
     */
    public void StopVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    closeDecoder();
                    videoBufs.clear();
                    isFist = Boolean.TRUE;
                    isInitMediaCodec = true;
                    videoTool.stopAll();
                }
            }
        }).start();
    }


    @Override
    public void onPause() {
        // Leaving the screen stops the stream unless a back press already started the exit path.
        if (!isExit)
            StopVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes an existing stream; the first start instead comes from the idle-handler request.
        if (!isExit && videoTool != null)
            requsePlayVideo();
    }

    @Override
    protected void onDestroy() {
        // isExit ends VideoThread's main loop; mbExit also breaks a frame retry in progress.
        isExit = true;
        mbExit = true;
        DialogUIUtils.dismiss(backDialog);
        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Initial values for the download dialog; message 8 replaces current with megabytes received.
     */
    private float max = 100;
    private float current = 0;
    private int speed = 100;

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait.
        if (viewMode == MODE_LANDSPACE) {
            zoom();
        } else {
            isExit = true;
            // A second back press after the stop request has been sent finishes immediately.
            if (brackMark)
                finish();

            // Normal case: show a loading dialog, send stop and tear down the clients on the pool,
            // then let the stop reply (command 1) finish the screen because brackMark is set.
            if (playCode != -1) {
                backDialog = DialogUIUtils.showLoading(RemoteVideoPlayBackActivity.this, "", false, true, false, true);
                backDialog.show();
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        startPlayVideoReq(1, playBackId, videoInfo.getCreateDate(), videoInfo.getType()
                                , videoInfo.getDuration(), -1);//停止回放
                        if (playBackP2p != null) {
                            StopVideo();
                            playBackP2p.setClientP2pListener(null);
                            playBackP2p.stopPlayback();
                        }
                        if (P2PUtil.mClientP2P != null && P2PUtil.mClientP2P.getUid().indexOf(prefix) != -1) {
                            P2PUtil.mClientP2P.stopPlayback();
                        }
                        if (donwloadP2p != null) {
                            donwloadP2p.stopDownloadVideo();//关闭下载
                            donwloadP2p.stopPlayback();
                        }
                        // Cancels the delete dialog timeout, which must not run after the screen
                        // goes away.
                        handler.removeCallbacks(runnable);
                    }
                });
                brackMark = true;
            } else {
                // Channel was busy, so there is no playback on the device to stop.
                finish();
            }
        }
    }

    public boolean onFrame(byte[] buf, int offset, int length) {
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        // Timeouts are in microseconds: waits up to 100 µs for a free input buffer and returns
        // false if none, so the caller retries the same frame.
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            // Presentation time 0 is passed; frames render as soon as they are decoded.
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        } else {
            return false;
        }
        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        // Drains every ready output buffer, rendering each to the surface; the first wait is 100
        // µs, later ones do not block, and negative status codes end the loop.
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    public class VideoThread extends Thread {
        private boolean pause = false;

        @Override
        public void run() {
            super.run();
            while (isExit == Boolean.FALSE) {

                while (pause) {
                    onPause();
                }

                byte[] data = null;
                // The size check avoids a blocking poll when the queue is empty; an empty poll
                // just sleeps 10 ms.
                if (videoBufs.size() > 0) {
                    try {
                        data = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                    }
                    if (data == null) {

                        SystemClock.sleep(10);
                        continue;
                    }
                    // A frame taken before the decoder exists is dropped, not requeued.
                    if (mCodec == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean flag = false;
                    try {
                        // A failed or refused first attempt falls into the retry loop below.
                        flag = onFrame(data, 0, data.length);

                    } catch (Exception e) {
                    }
                    // Retries every 10 ms until the decoder accepts the frame, an exception occurs
                    // (frame dropped) or the screen is destroyed.
                    while (!flag && !mbExit) {

                        try {
                            flag = onFrame(data, 0, data.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }
                } else {
                    SystemClock.sleep(10);

                }

            }
        }
    }

    /**
     * -1 after a channel-busy reply, otherwise 0; it gates deletion and the back-press stop path.
     */
    int playCode = 0;
    private ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String p2pName, int state) {
            // Used only by the separate playback client; a non-negative state means connected, and
            // the cast assumes the factory returned a TutkP2pTool.
            if (state >= 0) {
                videoTool = new TutkVideoPlayTool((TutkP2pTool) playBackP2p, playVideoListener);
                requsePlayVideo();

            }
        }
    };

    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Slides the bar down by twice its own height over 350 ms and marks it hidden so the
            // next tap shows it again.
            if (msg.what == FULL_SCREEN_WEIGHT) {
                mAgainTag = false;
                TranslateAnimation xAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 2.0f);
                xAnimation.setDuration(350);
                ll_bottom_bar.setVisibility(View.GONE);
                ll_bottom_bar.setAnimation(xAnimation);
            }
        }
    }

    /**
     * Set after a back press sends the stop request; the stop reply then finishes the screen, and
     * another back press finishes directly.
     */
    boolean brackMark = false;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left://返回
                    onBackPressed();
                    break;
                case R.id.iv_download://下载
                    // Downloads are refused while playing; the user must pause first.
                    if (!isPause) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, RemoteVideoPlayBackActivity.this.getString(R.string.str_download_pause_tips));
                        return;
                    }
                    videDownload();
                    break;
                case R.id.iv_del://删除
                    // Deletion is refused after a channel-busy reply.
                    if (playCode == -1) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_del_tips);
                        return;
                    }
                    new AlertDialog.Builder(RemoteVideoPlayBackActivity.this).setTitle(R.string.str_remind).setMessage(R.string.str_confirm_del_select_record).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion waits for playback to stop: this stop request's reply sees
                            // delete and sends the delete request; the dialog closes after 3
                            // seconds or on success.
                            delete = true;

                            startPlayVideoReq(1, playBackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                            buildBean = DialogUIUtils.showLoading(RemoteVideoPlayBackActivity.this, RemoteVideoPlayBackActivity.this.getResources().getString(R.string.str_del_tips), false, true, false, true);
                            buildBean.show();
                            handler.postDelayed(runnable, 3000);
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
                    break;
                case R.id.app_video_play://播放、暂停

                    // Pause and resume use the same command; the button icon changes only when
                    // message 6 reports the new state.
                    startPlayVideoReq(0, playBackId, videoInfo.getCreateDate(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                    break;
                case R.id.app_video_fullscreen://全屏
                    zoom();
                    break;
                case R.id.video_view://显示、隐藏播放控制条
                    // Visible bar: cancel the pending auto-hide and hide now. Hidden bar: slide it
                    // up and restart the 8-second timer.
                    if (mAgainTag) {
                        endHideTimer();
                        mHideHandler.obtainMessage(FULL_SCREEN_WEIGHT).sendToTarget();

                    } else {
                        TranslateAnimation xAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 2.0f,
                                Animation.RELATIVE_TO_SELF, 0f);
                        xAnimation.setDuration(350);
                        ll_bottom_bar.setVisibility(View.VISIBLE);
                        ll_bottom_bar.setAnimation(xAnimation);
                        startHideTimer();
                        mAgainTag = true;
                    }
                    break;
            }
        }
    };
    /**
     * Timeout for the delete dialog, posted for 3 seconds after the delete request.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DialogUIUtils.dismiss(buildBean);
        }
    };

    private static class MyHandler extends HandlerUtil<RemoteVideoPlayBackActivity> {
        public MyHandler(RemoteVideoPlayBackActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(RemoteVideoPlayBackActivity activity, Message msg) {
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_TIMER:
                    if (activity.videoTime >= activity.videoInfo.getDuration()) {
                        activity.videoPlay.setImageResource(R.mipmap.selector_camera_play);
                    } else {
                        activity.handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    }
                    activity.showPlayTime();
                    break;
                default:
                    break;
            }
        }
    }

    public void startHideTimer() {
        // Removing first keeps only one hide pending, so every restart gives a full 8 seconds.
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable, 8000);
    }

    public void endHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
    }

    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            // Hiding goes through HideHandler's message so both the timer and a tap use the same
            // animation code.
            mHideHandler.obtainMessage(FULL_SCREEN_WEIGHT).sendToTarget();
        }
    };

}
