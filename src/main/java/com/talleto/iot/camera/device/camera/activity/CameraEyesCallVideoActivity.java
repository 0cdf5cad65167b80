/*
 * Shows an incoming call from a camera device and, once answered, the device's live video. On
 * creation it rings and vibrates, starts a 30-second timeout and opens a P2P connection. Answering
 * swaps the call screen for the live view. When the connection reports success, p2pListener builds
 * videoTool; each frame it delivers goes through playVideoCallBack into videoBufs, and VideoThread
 * feeds those frames through onFrame into a MediaCodec that draws on the SurfaceView. Copies of
 * the frames go to mLocalRecording while a recording runs. Flags such as isFist, playMark and
 * isRecordShow are shared by the UI thread, the thread pool, the P2P callbacks and VideoThread,
 * and background results reach the views through MyHandler or runOnUiThread.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.adapter.MotionDetectionRlAdapter;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2pFactory;
import com.talleto.iot.camera.util.PermissionsUtils;
import com.talleto.iot.camera.view.WaveView;
import com.talleto.p2p.camera.BaseP2PTool;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.AudioTalkActionListener;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.UpdatePwdListener;
import com.talleto.p2p.tutk.utils.AVFrameHead;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.LocalRecording;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * The UI thread, VideoThread, thread-pool tasks and P2P callbacks all read and write fields of
 * this single instance. The only handoff between them built for concurrent use is the videoBufs
 * queue.
 */
public class CameraEyesCallVideoActivity extends BaseActivity {
    /**
     * This message is rescheduled every second while a recording runs, to refresh the elapsed
     * time. saveVideoRec removes it.
     */
    private static final int MSG_RECORD_TIMER = 1010;
    private BaseP2PTool p2PTool;
    private MotionDetectionRlAdapter motionDetectionRlAdapter;
    private CloudCameraVideoHorizpntalRlAdapter rlAdapter;
    private TimerTask mTask;

    private String CustomName;
    private String uid;
    private String date;
    private ImageView iv_rotate;
    private DeviceVo deviceVo;
    private Long createDate;
    private DeviceDetailVo deviceDetailVo;
    private String pwdKey;
    /**
     * A 3-second timer that hides the quick preview after a snapshot or recording. It is null when
     * no preview is pending, and snapshot() cancels it early.
     */
    private CountDownTimer countDownTimer;
    /**
     * The 30-second ringing timeout, which finishes the activity unless the answer button cancels
     * it first.
     */
    private CountDownTimer wCountDownTimer;
    private CircleImageView ivAnycon;
    private TextView wTvTimer30;

    private LayoutInflater inflater;

    private int screenWidth;
    private int screenHeight;
    /**
     * Set by QuickScreenshotZoomOutAnimator. A value of 0 means the preview shows a snapshot and 1
     * means it shows a recording; the preview's click handler uses it to choose which viewer to
     * open.
     */
    private int mSnapshotType;

    private TextView wTvTitle;
    private ImageView wTvRecord1;
    private ImageButton wImbFullScreenRecord;
    private TextView wTvRecordTime;
    private ImageView wImPlay;
    private ImageButton wImbFullScreenPlay;
    private ImageView wImSound;
    private ImageButton wImbFullScreenSound;
    private ImageView wImScreenDisplay;
    private RelativeLayout wTopRll;
    private ImageView wImVioceAnimation;
    private CheckedTextView wCtvVideoDefintionSelect;
    private RelativeLayout wRlVideoDefinition;
    private TextView wTvSuperDefinition;
    private TextView wTvFullScreenSuperDefinition;
    private TextView wTvHighDefinition;
    private TextView wTvFullScreenHighDefinition;
    private TextView wTvStandardDefinition;
    private TextView wTvFullScreenStandardDefinition;
    private LinearLayout wLyFullScreenDefinitionSelect;
    private RelativeLayout wLyVideoLinkParam;
    private ImageView wTvSnapshot1;
    private ImageButton wImbFullScreenSnapshot;
    private ImageView wQuickScreenshot;

    private RelativeLayout wRlDeviceOfflineCoverLayer;
    private TextView wTvDeviceOfflineContext;
    private TextView wTvDeviceReconnect;
    private ProgressBar wVideoProgressBar;
    private ArrayList<Snapshot> snapshots;
    private VideoInfo videoInfo;

    /**
     * Because this field is static, it refers to the view of whichever instance ran initView most
     * recently.
     */
    private static SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Wall-clock milliseconds of the last accepted snapshot, used to ignore taps that come within
     * one second of it.
     */
    private long snapShotTimeLast;
    RelativeLayout.LayoutParams layoutParams;
    private WaveView WaveView;
    private long fullBtnTimeLast;

    private ImageView wImAnyCallMessage,
            wImAnyCallStart,
            wImAnyCallStop;
    private TextView wTvAnyName,
            wTvCallTime;
    private Button wBtVoice1, wBtnFullScreenVoice;
    private RelativeLayout wRlModeLandspace, wRlSurfaceView, wRlAnyCallMessage, wRlAnyCallStart, wRlAnyImv;

    /**
     * Seconds since the call was answered. freshTime increments it once per timer tick.
     */
    int time;
    DecimalFormat decimalFormat;

    CheckedTextView wCtvFullScreenVideoDefintionSelect;

    LinearLayout wLyAnyTitle, wLyFullScreenVoice, wLyAnyCallSnopt, wLyRightFullScreenFunctionBtn, wLyAnyCallVideo;

    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    /**
     * Follows the orientation the system reports in onConfigurationChanged, not the orientation
     * last requested by screenDisplay.
     */
    private int viewMode = MODE_PORTRAIT;
    /**
     * Set only in onDestroy. It ends the VideoThread loop and stops onPause from calling
     * StopVideo.
     */
    private boolean isExit = false;
    /**
     * While true, incoming frames are dropped until a suitable first frame arrives, which then
     * triggers decoder setup. It is set back to true when the surface is recreated and when
     * playback is started or stopped.
     */
    private boolean isFist = true;
    /**
     * Armed by surfaceCreated. initMediaCodec only builds a decoder while this is true, and clears
     * it after the decoder starts successfully.
     */
    private Boolean isInitMediaCodec = false;
    private boolean isAdmin;
    /**
     * Holds "super", "high" or "standard". In this class it is only read by
     * setideoDefinitionStatus, which colours the matching labels.
     */
    private String mVideoDefinitionStatus = "high";

    /**
     * Starts as AVC and is replaced in initMediaCodec according to the first byte of the frame
     * header.
     */
    private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    private MediaCodec mCodec;
    /**
     * These dimensions are only used to build the MediaFormat passed to configure().
     */
    private int video_width = 352;
    private int video_height = 198;

    private boolean isSoundShow;
    /**
     * Becomes true only after videoTool.playVieo succeeds and is cleared by StopVideo. snapshot,
     * record and the talk buttons do nothing while it is false.
     */
    private boolean playMark = false; // 播放或者停止状态

    /**
     * A handler whose handleMessage receives the activity and ignores messages once the activity
     * is null or finishing. Worker threads post UI work through it.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    /**
     * An unbounded queue of raw frames passed from the P2P callback to VideoThread. It is cleared
     * on resume and whenever playback restarts, so old frames are never decoded after a gap.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();
    /**
     * The device password used for the P2P login. initData may replace it with a cached password
     * or the owner's stored one, and the password dialogs overwrite it with what the user typed.
     */
    private String pwd = "antsmartlife365";
    private List<MotionDetectionVideoBean> mMotionDetectionVideoList = new ArrayList<>();

    /**
     * These static views show link statistics and keep pointing at the views of the last instance
     * that ran initView.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvLinkQuality,
            wTvSignalStrength,
            wTvFps, wTvNetworkMode;
    private String defaultUser = "admin";
    private BaseVideoPlayTool videoTool;
    /**
     * The stream time of the latest video frame in seconds (videoSwitch / 1000). startTime holds
     * this value as it was when a recording began, and their difference is the recording length.
     */
    private int videoTime;
    private int startTime;
    private View wViewStatusBar;
    /**
     * isRecordShow is true while a recording is active. isRecordVideoFirst becomes true once a
     * video frame has been seen during that recording, and audio frames are only recorded after
     * that.
     */
    private boolean isTalkShow, isRecordShow, isRecordVideoFirst;
    /**
     * These values are passed, together with the tool's sample rate, to
     * mLocalRecording.setAudioEnvironment on the first audio frame.
     */
    private int Audiochannels = 1;
    private int Audiobitrate = 16;
    /**
     * Guards the one-time audio setup in playAudio, which starts talk mode and configures the
     * recorder.
     */
    private boolean isInitAudioEnvironment;
    private int mUpY;

    String galleryPath;
    String videoFileName;
    String strPath = null;
    /**
     * Receives every I-frame through setParserBuffer and, while recording, every video and audio
     * frame. It writes the .mp4 files.
     */
    private LocalRecording mLocalRecording = new LocalRecording();
    /**
     * The codec byte found by initMediaCodec (0x50 or 0x4e), or 0 before any stream header has
     * been read. startRecording passes it to the recorder.
     */
    private int mRecvVideoCodec = 0;
    MediaPlayer shootMP = null;

    /**
     * Neither callback does anything. onTouchListener checks the RECORD_AUDIO permission again
     * itself, so the result of the request is never used.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void forbitPermissons(int requestCode) {

        }

        @Override
        public void passPermissons(int requestCode) {

        }
    };

    /**
     * The decoder feed thread. onCreate starts it, and it loops until isExit becomes true.
     */
    VideoThread videoThrea = new VideoThread();
    /**
     * Used by both hold-to-talk buttons. Each touch event asks for the RECORD_AUDIO permission,
     * and the listener consumes the event only when playback is running and the permission is
     * granted; -1 is PackageManager.PERMISSION_DENIED.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PermissionsUtils.getInstance().chekPermissions(CameraEyesCallVideoActivity.this, new String[]{"android.permission.RECORD_AUDIO"}, permissionsResult, 999);
            if (playMark != Boolean.TRUE) {
                return false;
            }

            int RecordPermission = ContextCompat.checkSelfPermission(CameraEyesCallVideoActivity.this, "android.permission.RECORD_AUDIO");
            if (RecordPermission == -1) {
                return false;
            }
            return true;
        }
    };

    /**
     * Message codes handled by MyHandler. Workers use them to show toasts or change views on the
     * main thread.
     */
    private static final int MSG_SOUND_CHECK = 200;
    private static final int MSG_VIDEO_INPUT_PWD = 1002;
    private static final int MSG_START_RECORD_TIME = 1005;
    private static final int MSG_ABLE_RECOR = 1004;
    private static final int MSG_PLAY_FAIL = 1001;
    private static final int MSG_SOUND_NO = 201;
    private static final int MSG_START_TALK = 100;
    private static final int MSG_IOTYPE_ERROR = 1003;

    /**
     * One listener serves every button and dispatches on the view id. The portrait and full-screen
     * versions of a control share a case, so both always change together.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quick_screenshot:
                    // A tap on the preview opens the last recording (type 1) or the single-item
                    // snapshot list (type 0), then hides the preview.
                    if (mSnapshotType == 1) {
                        CloudCameraCloudVideoPlayActivity.start(CameraEyesCallVideoActivity.this, videoInfo,
                                getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        SnapshotLocalActivity.startInfo(CameraEyesCallVideoActivity.this, snapshots, 0,
                                2, 16);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.tv_device_reconnect:
                    // Restarts P2P with the current credentials. The outcome arrives in
                    // p2pListener, which hides the progress bar again.
                    p2PTool.start();
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;

                case R.id.im_any_call_stop:
                case R.id.tv_left:
                    finish();
                    break;
                // Answering the call: show the live view, start the call clock, request playback
                // and sound, cancel the 30-second timeout so it cannot close the activity, report
                // the answer to the server, and silence the ringtone and vibration.
                case R.id.im_any_call_start:
                    wRlAnyCallMessage.setVisibility(View.GONE);
                    wRlAnyCallStart.setVisibility(View.GONE);
                    wRlAnyImv.setVisibility(View.GONE);
                    wLyAnyCallSnopt.setVisibility(View.VISIBLE);
                    wLyAnyCallVideo.setVisibility(View.VISIBLE);
                    wRlSurfaceView.setVisibility(View.VISIBLE);
                    wLyAnyTitle.setVisibility(View.VISIBLE);
                    timer();
                    // requestPlayVideo returns early if p2pListener has not yet built videoTool,
                    // so answering before the connection is up shows the live area without video.
                    requestPlayVideo();
                    openSpeaker();
                    wCountDownTimer.cancel();
                    callStart();
                    mediaplayerStop();
                    break;
                case R.id.iv_cloud_camera_save:
                    ValueAddedServicesBuyActivity.start(CameraEyesCallVideoActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.iv_right:
                    CameraSettingActivity.startActivityForResult(CameraEyesCallVideoActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ctv_video_duration_select:
                    // The checked state of the toggle mirrors whether the definition panel is
                    // visible; the highlighted entry is then refreshed.
                    if (wCtvVideoDefintionSelect.isChecked()) {
                        wCtvVideoDefintionSelect.setChecked(false);
                        wRlVideoDefinition.setVisibility(View.GONE);
                    } else {
                        wCtvVideoDefintionSelect.setChecked(true);
                        wRlVideoDefinition.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.ctv_full_screen_video_defintion_select:
                    if (wCtvFullScreenVideoDefintionSelect.isChecked()) {
                        wCtvFullScreenVideoDefintionSelect.setChecked(false);
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    } else {
                        wCtvFullScreenVideoDefintionSelect.setChecked(true);
                        wLyFullScreenDefinitionSelect.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                // Play/pause. Resuming clears videoBufs so decoding restarts from live frames
                // instead of the backlog, and playVideoCallBack stops queueing frames while the
                // thread is paused.
                case R.id.im_play:
                case R.id.imb_full_screen_play:
                    if (wImPlay.isSelected() || wImbFullScreenPlay.isSelected()) {
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        wImPlay.setSelected(false);
                        wImbFullScreenPlay.setSelected(false);
                    } else {
                        videoThrea.pauseThread();
                        wImPlay.setSelected(true);
                        wImbFullScreenPlay.setSelected(true);
                    }
                    // While paused, the snapshot buttons are marked selected, which the snapshot
                    // case treats as blocked. The record buttons' enabled state flips on every
                    // press.
                    wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);
                    wTvSnapshot1.setEnabled(wImPlay.isSelected() ? false : true);
                    wImbFullScreenSnapshot.setSelected(wImbFullScreenSnapshot.isSelected() ? false : true);
                    wTvRecord1.setEnabled(wTvRecord1.isEnabled() ? false : true);
                    wImbFullScreenRecord.setEnabled(wImbFullScreenRecord.isEnabled() ? false : true);
                    break;
                case R.id.iv_snapshot1:
                case R.id.imb_full_screen_snapshot:
                case R.id.ly_any_call_snopt:
                    // The selected state also blocks taps for the 500 ms that snapshot() keeps it
                    // set after each capture.
                    if (!(wImbFullScreenSnapshot.isSelected() || wTvSnapshot1.isSelected())) {
                        snapshot();
                    }
                    break;
                case R.id.iv_record1:
                case R.id.imb_full_screen_record:
                case R.id.ly_any_call_video:
                    record();
                    break;
                // Every id in this group only toggles the orientation. Tapping a definition entry
                // does not change mVideoDefinitionStatus.
                case R.id.im_screen_display:
                case R.id.imb_full_screen_display:
                case R.id.tv_super_definition:
                case R.id.tv_high_definition:
                case R.id.tv_standard_definition:
                    screenDisplay();
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Colours the portrait and full-screen labels of the current definition in the theme colour
     * and the other four in white. Any value outside the three cases leaves the colours unchanged.
     */
    private void setideoDefinitionStatus() {
        switch (mVideoDefinitionStatus) {
            case "super":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                break;
            case "high":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                break;
            case "standard":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }

    /**
     * Tells the server which call was answered, sending the message id from the DeviceVo. The
     * response is parsed as a BaseVo and only logged when its code is 200. Errors are ignored.
     */
    private void callStart() {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", deviceVo.getMsgId());
        // Nothing is sent when DataUtil.getLoginMode reports true, even though the request body
        // has already been built.
        if (DataUtil.getLoginMode(this)) return;

        HttpUtil.getInstance().post("https://api.camera-vendor.example/api/message/answer", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object json) {
                BaseVo baseVo = (BaseVo) json;
                if (200 == baseVo.getCode()) {
                    Log.d("通话记录----》", "已经接听");
                }
            }

            @Override
            public void onError(String tag, Exception e) {

            }
        });
    }


    /**
     * Order matters here. Ringing starts first; initView must create the views before
     * deviceDetailVo is built from the intent's DeviceVo; initData then needs both. After that the
     * decoder thread, the notification cancel and the 30-second timeout start. EXTRA_DATA must
     * hold a DeviceVo, as start() supplies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_eyes_call_video);
        // A ringtone failure is caught so that it cannot stop the activity from opening.
        try {
            defaultCallMediaPlayer();
        } catch (Exception E) {
            E.printStackTrace();
        }
        MyApplication.getInstance().addActivity(this);
        // Today's date as eight digits (year, month, day) is stored in date, which nothing else in
        // this class reads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        date = formatter.format(curDate);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        initView();

        deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setUid(deviceVo.getUid());
        deviceDetailVo.setType(deviceVo.getType());
        deviceDetailVo.setNumber(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setPid(deviceVo.getPid());
        deviceDetailVo.setTid(deviceVo.getId());
        deviceDetailVo.setVersion(deviceVo.getVersion());

        // AP devices log in with the built-in default password. Other devices copy the owner id
        // and both passwords from the DeviceVo.
        if (deviceVo.isAp()) {
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setAp(true);
            Log.d("pid------->", (deviceVo.getPid() + ""));
        } else {
            deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
            deviceDetailVo.setAdminId(deviceVo.getUserId());
            deviceDetailVo.setPassword(deviceVo.getPassword());
            deviceDetailVo.setDefaultPwd(deviceVo.getDefaultPwd());
        }

        String deviceName = deviceDetailVo.getDeviceName();
        wTvTitle.setText(deviceName);
        wTvAnyName.setText(deviceName);
        // These two views are looked up here instead of in initView, and must exist before
        // initData starts the wave animation.
        WaveView = (WaveView) this.findViewById(R.id.wave_view);
        wTvTimer30 = (TextView) this.findViewById(R.id.tv_timer_30);
        initData();
        videoThrea.start();
        NotificationManager manager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification with id 2 that this app has posted.
        manager2.cancel(2);
        countDownTimer();
    }

    /**
     * Looks up and wires the views, sizes the video area, restores the sound icon state and
     * disables the controls until playback starts.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics includes the system bars, so screenWidth is the full physical width in
        // the orientation the activity starts in.
        getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        screenWidth = realDisplayMetrics.widthPixels;
        screenHeight = realDisplayMetrics.heightPixels;

        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView wImbSet = (ImageView) findView(R.id.iv_right);
        wImbSet.setImageResource(R.mipmap.ic_camera_setting);
        wImbSet.setVisibility(View.VISIBLE);
        wImbSet.setOnClickListener(onClickListener);

        wTopRll = (RelativeLayout) findViewById(R.id.top_rll);

        wImVioceAnimation = (ImageView) findViewById(R.id.im_vioce_animation);
        wImVioceAnimation.setBackgroundResource(R.drawable.vioce_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) wImVioceAnimation.getBackground();
        frameAnimation.start();

        iv_rotate = (ImageView) findView(R.id.iv_rotate);
        iv_rotate.setOnClickListener(onClickListener);

        wTvLinkQuality = (TextView) findViewById(R.id.tv_link_quality);
        wTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        wTvFps = (TextView) findViewById(R.id.tv_fps);
        wTvNetworkMode = (TextView) findViewById(R.id.tv_network_mode);
        wLyVideoLinkParam = (RelativeLayout) findViewById(R.id.ly_video_link_param);
        wViewStatusBar = findViewById(R.id.view_status_bar);

        wImPlay = (ImageView) findView(R.id.im_play);
        wImbFullScreenPlay = (ImageButton) findView(R.id.imb_full_screen_play);

        wImSound = (ImageView) findViewById(R.id.im_sound);
        wImbFullScreenSound = (ImageButton) findViewById(R.id.imb_full_screen_sound);

        wImScreenDisplay = (ImageView) findViewById(R.id.im_screen_display);
        ImageButton wImbFullScreenDisplay = (ImageButton) findViewById(R.id.imb_full_screen_display);

        wCtvVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_video_duration_select);
        wRlVideoDefinition = (RelativeLayout) findViewById(R.id.rl_video_definition);
        wLyFullScreenDefinitionSelect = (LinearLayout) findViewById(R.id.ly_full_screen_definition_select);

        wTvSuperDefinition = (TextView) findViewById(R.id.tv_super_definition);
        wTvFullScreenSuperDefinition = (TextView) findViewById(R.id.tv_full_screen_super_definition);
        wTvHighDefinition = (TextView) findViewById(R.id.tv_high_definition);
        wTvFullScreenHighDefinition = (TextView) findViewById(R.id.tv_full_screen_high_definition);
        wTvStandardDefinition = (TextView) findViewById(R.id.tv_standard_definition);
        wTvFullScreenStandardDefinition = (TextView) findViewById(R.id.tv_full_screen_standard_definition);

        wTvSnapshot1 = (ImageView) findViewById(R.id.iv_snapshot1);
        wImbFullScreenSnapshot = (ImageButton) findViewById(R.id.imb_full_screen_snapshot);
        wTvRecord1 = (ImageView) findViewById(R.id.iv_record1);
        wImbFullScreenRecord = (ImageButton) findViewById(R.id.imb_full_screen_record);
        wBtVoice1 = (Button) findViewById(R.id.bt_voice1);//长按说话的按钮
        wBtnFullScreenVoice = (Button) findViewById(R.id.btn_full_screen_voice);//横屏长按说话的按钮
        wRlModeLandspace = (RelativeLayout) findViewById(R.id.rl_mode_landspace);//横屏显示的布局
        wRlModeLandspace.setVisibility(View.GONE);
        wLyFullScreenVoice = (LinearLayout) findViewById(R.id.ly_full_screen_voice);//横屏布局中的话筒区域
        wCtvFullScreenVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_full_screen_video_defintion_select);//横屏布局中的分辨率区域
        wLyRightFullScreenFunctionBtn = (LinearLayout) findViewById(R.id.ly_right_full_screen_function_btn);//横屏布局中右侧的功能按钮


        wImPlay.setOnClickListener(onClickListener);
        wImbFullScreenPlay.setOnClickListener(onClickListener);
        wImScreenDisplay.setOnClickListener(onClickListener);
        wImbFullScreenDisplay.setOnClickListener(onClickListener);
        wImSound.setOnClickListener(onClickListener);
        wImbFullScreenSound.setOnClickListener(onClickListener);
        wCtvVideoDefintionSelect.setOnClickListener(onClickListener);
        wTvSuperDefinition.setOnClickListener(onClickListener);
        wTvFullScreenSuperDefinition.setOnClickListener(onClickListener);
        wTvHighDefinition.setOnClickListener(onClickListener);
        wTvFullScreenHighDefinition.setOnClickListener(onClickListener);
        wTvStandardDefinition.setOnClickListener(onClickListener);
        wTvFullScreenStandardDefinition.setOnClickListener(onClickListener);
        wTvSnapshot1.setOnClickListener(onClickListener);
        wImbFullScreenSnapshot.setOnClickListener(onClickListener);
        wTvRecord1.setOnClickListener(onClickListener);
        wImbFullScreenRecord.setOnClickListener(onClickListener);
        wBtVoice1.setOnTouchListener(onTouchListener);
        wBtnFullScreenVoice.setOnTouchListener(onTouchListener);
        wCtvFullScreenVideoDefintionSelect.setOnClickListener(onClickListener);

        wTvRecordTime = (TextView) findView(R.id.tv_record_time);
        surfaceView = (SurfaceView) findViewById(R.id.cloud_camera_surfaceView);
        wQuickScreenshot = (ImageView) findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);

        wRlDeviceOfflineCoverLayer = (RelativeLayout) findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext = (TextView) findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect = (TextView) findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);
        wVideoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);

        surfaceHolder = surfaceView.getHolder();
        // A new surface re-arms decoder creation for the next suitable frame. Destroying the
        // surface stops and releases the codec; the catch also covers a codec that was never
        // created.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isInitMediaCodec = true;
                isFist = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception e) {

                }
            }
        });
        // The saved sound preference decides the initial icon state after 100 ms: a non-empty
        // value marks sound on, an empty one marks it off.
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(CameraEyesCallVideoActivity.this))) {
            handlerUtil.sendEmptyMessageDelayed(MSG_SOUND_CHECK, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(MSG_SOUND_NO, 100);
        }

        // The video height is the width divided by 1.8; for example, a width of 1080 gives
        // (int)(1080 / 1.8) = 600 px. The offline cover and the preview share these same params.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ((double) screenWidth / 1.8));
        surfaceView.setLayoutParams(layoutParams);
        wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
        wQuickScreenshot.setLayoutParams(layoutParams);

        // Playback controls stay disabled until requestPlayVideo enables them on the UI thread.
        wTvSnapshot1.setEnabled(false);
        wImbFullScreenSnapshot.setEnabled(false);
        wTvRecord1.setEnabled(false);
        wImbFullScreenRecord.setEnabled(false);
        wImPlay.setEnabled(false);
        wImSound.setEnabled(false);
        wCtvVideoDefintionSelect.setEnabled(false);
        wImScreenDisplay.setEnabled(false);

        motionDetectionRlAdapter = new MotionDetectionRlAdapter(this, mMotionDetectionVideoList);
        motionDetectionRlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                int tetPosition = 0;
                ArrayList<Snapshot> photoList = new ArrayList<>();
                for (int i = 0; i < mMotionDetectionVideoList.size(); i++) {
                    MotionDetectionVideoBean bean = mMotionDetectionVideoList.get(i);
                    // The loop keeps the last match. With tids [7, 9, 7] and position 0 tapped,
                    // tetPosition ends as 2.
                    if (bean.getTid() == mMotionDetectionVideoList.get(position).getTid())
                        tetPosition = i;
                    Snapshot photo = new Snapshot();
                    photo.setDateTime(bean.getCreateDate() / 1000 + "");//返回的是秒
                    photo.setUid(null);
                    photo.setFileName(null);
                    photo.setPath(bean.getAttach());
                    photo.setTid(bean.getTid());
                    photo.setRemark(bean.getRemark());
                    photoList.add(photo);
                }
                SnapshotLocalActivity.start(CameraEyesCallVideoActivity.this, photoList, tetPosition, 1, 16);
            }
        });


        wLyAnyCallSnopt = (LinearLayout) findViewById(R.id.ly_any_call_snopt);
        wLyAnyCallVideo = (LinearLayout) findViewById(R.id.ly_any_call_video);
        wRlAnyCallMessage = (RelativeLayout) findViewById(R.id.rl_any_call_message);
        wRlAnyCallStart = (RelativeLayout) findViewById(R.id.rl_any_call_start);
        wImAnyCallStop = (ImageView) findViewById(R.id.im_any_call_stop);
        wImAnyCallMessage = (ImageView) findViewById(R.id.im_any_call_message);
        wImAnyCallStart = (ImageView) findViewById(R.id.im_any_call_start);
        wRlSurfaceView = (RelativeLayout) findViewById(R.id.rl_surface_view);
        wRlAnyImv = (RelativeLayout) findViewById(R.id.rl_any_imv);
        wLyAnyTitle = (LinearLayout) findViewById(R.id.ly_any_title);
        wTvAnyName = (TextView) findViewById(R.id.tv_any_name);
        wTvCallTime = (TextView) findViewById(R.id.tv_call_time);

        wLyAnyCallSnopt.setOnClickListener(onClickListener);
        wLyAnyCallVideo.setOnClickListener(onClickListener);
        wImAnyCallStop.setOnClickListener(onClickListener);
        wImAnyCallMessage.setOnClickListener(onClickListener);
        wImAnyCallStart.setOnClickListener(onClickListener);
        ivAnycon = (CircleImageView) findViewById(R.id.iv_any_icon);
    }

    /**
     * Starts the call wave animation, chooses the login password, creates and starts the P2P
     * client, and loads the user's portrait.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        WaveView.setDuration(3000);
        WaveView.setStyle(Paint.Style.STROKE);
        WaveView.setSpeed(300);
        WaveView.setColor(getResources().getColor(R.color.white));
        WaveView.setInterpolator(new AccelerateInterpolator(1.2f));
        WaveView.start();

        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL);
        new LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL);
        CustomName = deviceVo.getDeviceName();
        uid = deviceVo.getSn();
        // For non-AP devices the cache key is deviceNo + "_" + tid, e.g. "A1_5". A cached password
        // wins. An owner with no cache uses the stored password, and everyone else keeps the
        // default. AP devices use the deviceNo alone as the key.
        if (!deviceDetailVo.isAp()) {
            pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
            Log.e("pwdKey", pwdKey);
            String deviceCache = DataUtil.getInstance().getDeviceCache(this, pwdKey);
            if (StringUtils.isNotBlank(deviceCache)) {
                pwd = deviceCache;
            }
            // isAdmin is true only when the device's admin id equals the logged-in user's id.
            // p2pListener uses it to decide whether to force a password change.
            if (deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                isAdmin = true;
                if (StringUtils.isBlank(deviceCache))
                    pwd = deviceDetailVo.getPassword();
            }
        } else {
            pwdKey = deviceDetailVo.getDeviceNo();
        }

        // The connection starts here, while the phone is still ringing, so p2pListener may report
        // a state before the call is answered.
        p2PTool = P2pFactory.createP2PClient(uid, defaultUser, pwd, CustomName);
        p2PTool.setClientP2pListener(p2pListener);
        p2PTool.setUpdatePwdListener(updatePwdCallBack);
        p2PTool.start();
        inflater = LayoutInflater.from(this);
        // Devices of type 1 hide the rotate button.
        if (deviceDetailVo.getType() == 1) {
            iv_rotate.setVisibility(View.GONE);
        }
        AccountInfo accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // The portrait is only loaded when the view's tag differs from the account's portrait URL;
        // a null tag counts as an empty string.
        if (!StrUtil.nullToStr(ivAnycon.getTag()).equals(accountInfo.getPortrait())) {
            ImageLoader.getInstance().displayImage(accountInfo.getPortrait(), ivAnycon, ImageLoaderUtil.getPortraitImageOption());
        }
    }

    /**
     * Sets viewMode and the fullscreen window flag from the new orientation, then resizes the
     * video area and switches between portrait and landscape chrome.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            viewMode = MODE_PORTRAIT;
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (viewMode == MODE_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                this.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // Portrait uses the same width / 1.8 height as initView.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ((double) screenWidth / 1.8));

            surfaceView.setLayoutParams(layoutParams);
            wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
            wQuickScreenshot.setLayoutParams(layoutParams);
            wLyVideoLinkParam.setVisibility(View.VISIBLE);

            wTopRll.setVisibility(View.VISIBLE);
            wRlModeLandspace.setVisibility(View.GONE);
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Landscape uses screenWidth as the height. That value was measured once in initView,
            // so if the activity started in portrait it is the short side of the screen, which is
            // the full landscape height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
            surfaceView.setLayoutParams(layoutParams);
            wQuickScreenshot.setLayoutParams(layoutParams);
            wLyVideoLinkParam.setVisibility(View.GONE);
            wViewStatusBar.setVisibility(View.GONE);
            wTopRll.setVisibility(View.GONE);
            wRlVideoDefinition.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the intent that carries the DeviceVo in EXTRA_DATA. With CLEAR_TOP and SINGLE_TOP, an
     * instance already on top of the task receives the intent instead of a new one being created.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, CameraEyesCallVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    /**
     * A successful result for request code 10 replaces deviceDetailVo with the one returned in
     * EXTRA_DATA.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    /**
     * Decodes one encoded frame. It waits up to 100 µs for an input buffer and returns false when
     * none is free, so VideoThread can retry. The frame is queued with timestamp 0 and no flags,
     * then every ready output buffer is drained and rendered to the surface.
     */
    public boolean onFrame(byte[] frame, int offset, int length) {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(frame, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        } else {
            return false;
        }
        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        // Status codes such as format-changed are negative and end the drain loop. Only the first
        // dequeue waits; later ones use a timeout of 0.
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    /**
     * Replaces only the password in the client config, keeping uid and user, and restarts the
     * connection. The result comes back through p2pListener.
     */
    private void connect(String pwd) {
        p2PTool.modifConfig(p2PTool.getUid(), p2PTool.getUser(), pwd);
        p2PTool.start();
    }

    /**
     * Forces the owner to set a new device password. The positive button's listener is attached
     * after show(), so a failed check keeps the dialog open. Accepted input is non-empty, matches
     * the confirmation, is not "123456", and is 6 to 12 characters after trimming.
     */
    private void updatedefaultPwd() {
        View dialogView = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd1 = (EditText) dialogView.findViewById(R.id.et_pwd_1);
        final EditText etPwd2 = (EditText) dialogView.findViewById(R.id.et_pwd_2);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_set_pwd)
                .setView(dialogView)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd1.getText().toString().trim();
                String ensurePwd = etPwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }
                if (!pwd.equals(ensurePwd)) {
                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                    return;
                }
                if (pwd.equals("123456")) {
                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_pwd_easy);
                    return;
                }
                // Both bounds are inclusive: "abc12" (5 characters) gets the tips toast, while
                // "abc123" passes.
                if (pwd.length() >= 6 && pwd.length() <= 12) {
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The device update sends the cached password as the old one together
                            // with the new pwd. updatePwdCallBack receives the result.
                            String deviceCache = DataUtil.getInstance().getDeviceCache(CameraEyesCallVideoActivity.this, pwdKey);
                            p2PTool.updatePassWord(deviceCache, pwd);
                        }
                    });

                    dialog.dismiss();
                    return;
                }
                ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_pwd_tips);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // Cancel and the first back press both finish the activity, so the live view cannot be
        // used without a new password.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Asks for the device password after the connection reports state -1, then reconnects with the
     * trimmed value. The dialog cannot be cancelled, and Cancel finishes the activity.
     */
    private void reconnect() {
        View dialogView = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) dialogView.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.str_check_pwd)
                .setView(dialogView)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }
                connect(pwd.trim());
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing before p2pListener has built videoTool. Otherwise it starts sound playback and,
     * 100 ms later, MSG_SOUND_CHECK marks the sound icons on and saves "1" as the preference.
     */
    private void openSpeaker() {
        if (videoTool == null) {
            return;
        }

        videoTool.startPlaySound();
        isSoundShow = true;
        handlerUtil.sendEmptyMessageDelayed(MSG_SOUND_CHECK, 100);
    }

    /**
     * Runs on the worker in requestPlayVideo. Any non-zero return code is shown in a toast through
     * MSG_START_TALK.
     */
    private void startSound() {
        int ret = videoTool.startAudio();
        if (ret != 0) {
            Message msg = Message.obtain();
            msg.what = MSG_START_TALK;
            msg.arg1 = ret;
            handlerUtil.sendMessage(msg);
        }
    }

    private void closeSound() {
        if (videoTool != null) videoTool.stopAudio();
    }

    /**
     * Called on the first audio frame. A negative start result is reported through MSG_START_TALK
     * with the code in arg1.
     */
    private void startTalk() {
        isTalkShow = true;
        videoTool.startAudioTalk(new AudioTalkActionListener() {
                    @Override
                    public void startRet(int result) {
                        if (result < 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_START_TALK;
                            msg.arg1 = result;
                            handlerUtil.sendMessage(msg);
                        }
                    }
                }
        );
    }

    private void stopTalk() {
        isTalkShow = false;
        videoTool.stopAudioTalk(new AudioTalkActionListener() {
            @Override
            public void startRet(int result) {

            }
        });
    }

    /**
     * Requests the opposite of the current viewMode. viewMode only changes when
     * onConfigurationChanged runs, so two quick calls request the same orientation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void screenDisplay() {
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Takes a still frame. The guards require a video tool, active playback and at least one
     * second since the last accepted snapshot; taps at 10,000 ms and 10,600 ms keep only the
     * first. Capture runs on the thread pool, and the result is handled on the main thread through
     * handlerUtil.
     */
    private void snapshot() {
        if (videoTool == null) {
            return;
        }

        if (playMark != Boolean.TRUE) {
            return;
        }

        if ((System.currentTimeMillis() - snapShotTimeLast) < 1000L) {
            return;
        }
        // Resets and cancels a preview that is still showing, so the new preview animation starts
        // from full size.
        wQuickScreenshot.setVisibility(View.GONE);
        if (null != countDownTimer) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);
            countDownTimer.cancel();
            countDownTimer = null;
        }

        wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);
        snapShotTimeLast = System.currentTimeMillis();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Snapshots go to RECORD_FILE_PATH/uid/Snapshot/, and the file name is the current
                // time in milliseconds.
                String path = Config.RECORD_FILE_PATH + File.separator + uid + File.separator + "Snapshot" + File.separator;
                String fileName = String.valueOf(System.currentTimeMillis());
                videoTool.screenshots(path, fileName, new ScreenshotListener() {
                    @Override
                    public void screenshots(boolean res, final String filePath, final String filename) {
                        handlerUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                if (res) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String createDate = sdf.format(new Date());
                                    SnapshotInfo snapshotInfo = new SnapshotInfo(filename, filePath, p2PTool.getUid(), createDate, p2PTool.getName());
                                    // On success the file is recorded in the snapshot table, the
                                    // shutter sound plays, the preview loads the file without a
                                    // disk cache and shrinks into the corner as type 0, and
                                    // snapshots becomes a one-item list for the viewer.
                                    new SnapshotTableImpl(CameraEyesCallVideoActivity.this).insertSnapshot(snapshotInfo);
                                    shootSound();
                                    Glide.with(CameraEyesCallVideoActivity.this)
                                            .setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).error(R.color.transparent).placeholder(R.color.transparent))//设置错误图片
                                            .load("file://" + filePath)
                                            .into(wQuickScreenshot);
                                    QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);
                                    snapshots = new ArrayList<>();
                                    snapshotInfo.setPath("file://" + filePath);
                                    Snapshot photo = new Snapshot();
                                    photo.setDateTime(snapshotInfo.getCreateDate());
                                    photo.setUid(snapshotInfo.getUid());
                                    photo.setFileName(snapshotInfo.getFileName());
                                    photo.setPath(snapshotInfo.getPath());
                                    snapshots.add(photo);
                                } else {
                                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, getString(R.string.str_device_videos_picture_error));
                                }
                            }
                        });
                    }

                });
            }
        });
        // Flips the snapshot button back after 500 ms; the selected state in between blocks the
        // button's click case.
        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);
            }
        }, 500);
    }

    /**
     * Broadcasts a media-scan request so the new file appears in media queries.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 录像
     */
    private void record() {
        if (videoTool == null) {
            return;
        }

        if (playMark != Boolean.TRUE) {
            return;
        }

        int record_Time_Single = videoTime - startTime;
        if (isRecordShow && record_Time_Single < 5) {//最少是5s
            ToastUtil.showToast(CameraEyesCallVideoActivity.this, getString(R.string.srt_device_video_record));
            return;
        }
        isRecordShow = !isRecordShow;

        if (isRecordShow == Boolean.TRUE) {
            isRecordVideoFirst = false;
            isRecordShow = true;
            galleryPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid()
                    + File.separator + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            videoFileName = System.currentTimeMillis() + ".mp4";
            strPath = galleryPath + videoFileName;
            // Starting writes to RECORD_FILE_PATH/uid/Record/<ms>.mp4 on the thread pool. Only
            // when the recorder starts does MSG_START_RECORD_TIME show the timer and set
            // startTime, 100 ms later.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (startRecording(strPath, true)) {
                        handlerUtil.sendEmptyMessageDelayed(MSG_START_RECORD_TIME, 100);
                    }
                }
            });
        } else {
            isRecordShow = false;
            isRecordShow = Boolean.FALSE;
            wTvRecordTime.setVisibility(View.GONE);
            if (strPath != null) {
                scanFile(CameraEyesCallVideoActivity.this, strPath);
            }
            ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_video_recording_success_tips);
            // Stopping saves the database row, closes the file, keeps videoInfo for the preview
            // tap, and shows a thumbnail as a type 1 preview. Any exception in this sequence is
            // only printed.
            try
            {
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setUid(p2PTool.getUid());
                Bitmap videoThumb = getVideoThumb(strPath, record_Time_Single);
                wQuickScreenshot.setImageBitmap(videoThumb);
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Both record buttons flip their selected state each time a call gets past the guards
        // above.
        wTvRecord1.setSelected(wTvRecord1.isSelected() ? false : true);
        wImbFullScreenRecord.setSelected(wImbFullScreenRecord.isSelected() ? false : true);
    }

    /**
     * 获取录像图片
     *
     * @param videoPath          录像文件路径
     * @param record_Time_Single 录像时长（秒）
     * @return Bitmap
     */
    public static Bitmap getVideoThumb(String videoPath, int record_Time_Single) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        return media.getFrameAtTime((record_Time_Single - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Inserts a row for the finished recording. The duration is videoTime - startTime; for
     * example, 130 - 100 = 30 seconds. The .jpg path is only stored, not written here. It then
     * resets startTime and stops the per-second timer.
     */
    public void saveVideoRec(String fileName) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String createDate = formatter.format(curDate);
        String curDateFile = System.currentTimeMillis() + "";
        String imageFileName = curDateFile + ".jpg";
        String imagePath = galleryPath + imageFileName;//落地图片的路径

        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(strPath);
        videoInfo.setUid(p2PTool.getUid());
        videoInfo.setCreateDate(createDate);
        videoInfo.setFileName(fileName);
        videoInfo.setDeviceName(deviceDetailVo.getDeviceName());
        int record_Time_Single = videoTime - startTime;
        videoInfo.duration = record_Time_Single;
        videoInfo.setImageFilePath(imagePath);
        Log.e("录像时长:", String.valueOf(record_Time_Single));
        VideoRecordingTableImpl videoRecordingTable = new VideoRecordingTableImpl(this);
        videoRecordingTable.insertVideo(videoInfo);
        startTime = 0;
        wTvRecordTime.setVisibility(View.GONE);
        handlerUtil.removeMessages(MSG_RECORD_TIMER);
    }

    /**
     * The codec passed in is the byte found when the decoder was first set up, or 0 if no stream
     * header had been read yet.
     */
    public boolean startRecording(String path, boolean bSupportAudio) {
        return mLocalRecording.startRecording(mRecvVideoCodec, path, bSupportAudio);
    }

    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }

    /**
     * Plays the system camera-click sound only when the notification stream volume is not zero.
     * The player is created once and reused, and any exception is ignored.
     */
    public void shootSound() {
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume != 0) {
                if (shootMP == null)
                    shootMP = MediaPlayer.create(getApplication(),
                            Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null)
                    shootMP.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * In landscape, back returns to portrait. In portrait it stops the stream and closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (viewMode == MODE_LANDSPACE) {
            screenDisplay();
        } else {
            StopAll();
        }
    }

    /**
     * Sends stopAll to the thread pool, then blocks the calling thread for 500 ms before finish(),
     * so the stop request has started first.
     */
    public void StopAll() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    videoTool.stopAll();
                }
            }
        });
        SystemClock.sleep(500);
        finish();
    }

    /**
     * Runs from onPause whenever onDestroy has not yet set isExit, which includes pausing on the
     * way to finishing. It saves an active recording, wakes a paused VideoThread, clears the
     * playback flags, and stops the stream on a worker with the queue emptied and isFist reset, so
     * the next playback waits for a new first frame.
     */
    public void StopVideo() {
        if (isRecordShow) {
            stopRecording();
            saveVideoRec(videoFileName);
            ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_video_recording_success_tips);
        }

        if (wImPlay.isSelected()) {
            videoThrea.resumeThread();
            wImPlay.setSelected(false);
            wImbFullScreenPlay.setSelected(false);
            wTvSnapshot1.setEnabled(wImPlay.isSelected() ? false : true);
        }

        isTalkShow = false;
        isRecordShow = false;
        isSoundShow = false;
        playMark = false;
        initVideoStatus();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    videoBufs.clear();
                    isFist = true;
                    videoTool.stopAll();
                }
            }
        });
    }

    /**
     * Hides the record timer and unselects the record buttons when no recording is active, and
     * marks the sound icons selected (off) when sound is not playing.
     */
    private void initVideoStatus() {
        if (isRecordShow) {
            wTvRecordTime.setVisibility(View.VISIBLE);
        } else {
            wTvRecordTime.setVisibility(View.GONE);
            wTvRecord1.setSelected(false);
            wImbFullScreenRecord.setSelected(false);
        }

        if (!isSoundShow) {
            wImSound.setSelected(true);
            wImbFullScreenSound.setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isExit) {
            StopVideo();
        }
    }

    /**
     * isExit is set first so that VideoThread leaves its loop. Then the P2P client, the ringing
     * and the call clock stop, and the app's activity list drops this instance.
     */
    @Override
    protected void onDestroy() {
        isExit = true;
        if (p2PTool != null) {
            p2PTool.stop();
        }
        mediaplayerStop();
        destoryTimer();
        MyApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Chooses HEVC when the header's first byte is 0x50 and AVC when it is 0x4e, keeping the
     * previous mimeType otherwise. It then builds and starts a decoder that renders to the
     * surface. The caller clears isFist regardless of the result, so a failed setup is not retried
     * until the surface is recreated or playback restarts.
     */
    private void initMediaCodec(byte[] bytes) {
        if (!isInitMediaCodec) {
            return;
        }
        if (bytes.length > 0) {
            if (bytes[0] == 0x50) {
                mimeType = MIME_TYPE_H265;
                mRecvVideoCodec = 0x50;
            } else if (bytes[0] == 0x4e) {
                mimeType = MIME_TYPE_H264;
                mRecvVideoCodec = 0x4e;
            }
        }
        try {
            mCodec = MediaCodec.createDecoderByType(mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
            mCodec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
            mCodec.start();
            isInitMediaCodec = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides the voice animation started in initView; nothing in this class shows it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        wImVioceAnimation.setVisibility(View.GONE);
    }

    /**
     * Main-thread message handler. Every case reads or changes views of the activity passed in,
     * and messages arriving after finish() are ignored.
     */
    private static class MyHandler extends HandlerUtil<CameraEyesCallVideoActivity> {
        public MyHandler(CameraEyesCallVideoActivity activity) {
            super(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(final CameraEyesCallVideoActivity activity, Message msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            int failurePrompt = R.string.play_failure_reminder;
            switch (msg.what) {
                // A failed playVieo ends the call screen after the toast.
                case MSG_PLAY_FAIL:
                    Toast.makeText(activity, failurePrompt, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case MSG_IOTYPE_ERROR:
                    Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + msg.arg1,
                            Toast.LENGTH_LONG).show();
                    break;
                case MSG_START_TALK:
                    ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                    break;
                case MSG_VIDEO_INPUT_PWD:
                    activity.finish();
                    break;
                case MSG_SOUND_CHECK:
                    activity.wImSound.setSelected(false);
                    activity.wImbFullScreenSound.setSelected(false);
                    DataUtil.getInstance().openVideoSound(activity, "1");
                    break;
                case MSG_SOUND_NO:
                    activity.wImSound.setSelected(true);
                    activity.wImbFullScreenSound.setSelected(true);
                    DataUtil.getInstance().removeVideoSound(activity);
                    break;
                case MSG_ABLE_RECOR:
                    activity.wTvRecord1.setEnabled(true);
                    activity.wImbFullScreenRecord.setEnabled(true);
                    break;
                case MSG_START_RECORD_TIME:
                    activity.wTvRecordTime.setVisibility(View.VISIBLE);
                    activity.wTvRecordTime.setText(R.string.str_start_time);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    // startTime is taken when this message runs, 100 ms after the recorder starts,
                    // from the latest frame's stream time.
                    activity.startTime = activity.videoTime;
                    break;
                case MSG_RECORD_TIMER:
                    int recordTime = activity.videoTime - activity.startTime;
                    // Formats minutes and seconds of the recording; 75 seconds shows as "01:15".
                    String format = String.format(Locale.getDefault(), "%02d:%02d", (recordTime / 60), (recordTime % 60));
                    activity.wTvRecordTime.setText(format);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    break;
            }
        }
    }

    /**
     * 请求播放视屏
     */
    private void requestPlayVideo() {
        wVideoProgressBar.setVisibility(View.VISIBLE);
        if (videoTool == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                }
            });
            Log.e("videoTool", "null");
            return;
        }

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (p2PTool != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wTvSnapshot1.setEnabled(true);
                            wImbFullScreenSnapshot.setEnabled(true);
                            wTvRecord1.setEnabled(true);
                            wImbFullScreenRecord.setEnabled(true);
                            wImPlay.setEnabled(true);
                            wImSound.setEnabled(true);
                            wCtvVideoDefintionSelect.setEnabled(true);
                            wImScreenDisplay.setEnabled(true);
                        }
                    });
                    videoBufs.clear();
                    isFist = true;
                    if (videoTool.playVieo() == Boolean.FALSE) {
                        handlerUtil.sendEmptyMessage(MSG_PLAY_FAIL);
                    } else {
                        playMark = true;
                        startSound();
                    }
                }
            }
        });
    }

    /**
     * Pulls frames from videoBufs and decodes them. pauseThread only sets the flag; the loop then
     * parks on the lock until resumeThread clears the flag and calls notifyAll, and the inner
     * while checks the flag again after every wake-up.
     */
    public class VideoThread extends Thread {
        private final Object lock = new Object();
        private boolean pause = false;

        void pauseThread() {
            this.pause = true;
        }

        void resumeThread() {
            this.pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        void onPause() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            super.run();
            while (isExit == Boolean.FALSE) {
                while (pause) {
                    onPause();
                }
                if (videoBufs.size() > 0) {
                    byte[] buf = null;
                    try {
                        // The size check and the 10 ms poll together keep the loop from spinning
                        // while the queue is empty.
                        buf = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (buf == null) {
                        SystemClock.sleep(10);
                        continue;
                    }

                    // A frame taken before a decoder exists is discarded, not put back.
                    if (mCodec == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean success = false;
                    try {
                        success = onFrame(buf, 0, buf.length);
                    } catch (Exception e) {
                    }
                    // A false return (no free input buffer) is retried every 10 ms. An exception
                    // ends the retries and the frame is lost.
                    while (!success) {
                        try {
                            success = onFrame(buf, 0, buf.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }

                    // The first frame handed to the decoder hides the loading indicator.
                    if (wVideoProgressBar.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wVideoProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Receives each frame from the P2P tool. It records the stream time, drops frames until a
     * suitable first frame sets up the decoder, passes copies to the recorder, and queues the
     * original for VideoThread unless playback is paused.
     */
    private final PlayVideoListener playVideoCallBack = new PlayVideoListener() {
        @Override
        public void playVideo(byte[] bytesFrame, byte[] tagHead, int headTag, int videoSwitch) {
            byte cHeader = tagHead[2];
            videoTime = videoSwitch / 1000;//单位换算
            // Until the decoder is set up, a frame whose fifth byte is neither 0x67 nor 0x40 is
            // dropped, so decoding starts from a frame of that kind.
            if (true == isFist && !(bytesFrame[4] == (byte) 0x67 || bytesFrame[4] == (byte) 0x40)) {
                return;
            }
            if (true == isFist) {
                // 初始化解码器
                initMediaCodec(tagHead);
                isFist = false;
            }

            byte[] tmp_data;
            tmp_data = new byte[bytesFrame.length];
            System.arraycopy(bytesFrame, 0, tmp_data, 0, tmp_data.length);

            AVFrameHead tmpAVFrameHead = new AVFrameHead(tagHead);
            // Every I-frame is handed to the recorder's parser whether or not a recording is
            // running.
            if (true == tmpAVFrameHead.isIFrame()) {
                mLocalRecording.setParserBuffer(tmp_data);
            }
            if (isRecordShow) {
                try {
                    // Marks that video has been seen in this recording; audio frames are only
                    // recorded after this.
                    if (!isRecordVideoFirst) {
                        isRecordVideoFirst = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (true == mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(tmp_data, tmp_data.length, tmpAVFrameHead.isIFrame());
                }
            }

            try {
                if (!videoThrea.pause) {
                    // put on this unbounded queue does not block, so the callback thread never
                    // waits on decoding.
                    videoBufs.put(bytesFrame);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void playAudio(byte[] bytesFrame) {
            // The first audio frame starts talk mode and sets the recorder's audio format, and
            // only once per instance.
            if (false == isInitAudioEnvironment) {
                startTalk();//语音播放按键打开
                mLocalRecording.setAudioEnvironment(videoTool.getSampleRate(), Audiochannels, Audiobitrate);
                isInitAudioEnvironment = true;
            }
            if (isRecordShow && isRecordVideoFirst) {
                byte[] audio_data;
                audio_data = bytesFrame;
                if (null != audio_data) {
                    try {
                        // Audio is written only while recording and only after a video frame has
                        // been recorded in it; 40 is passed to the recorder unchanged.
                        mLocalRecording.recodeAudioFrame(audio_data, audio_data.length, 40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Called when the device reports the result of a password change. A result of 0 sends the new
     * pwd to the server, and any other value shows a failure toast.
     */
    private UpdatePwdListener updatePwdCallBack = new UpdatePwdListener() {
        @Override
        public void updatePassWordResult(final int result) {
            DialogMaker.dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @SuppressLint("StringFormatInvalid")
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                    if (result == 0) {
                        submit(pwd);
                    } else {
                        ToastUtil.showToast(CameraEyesCallVideoActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    /**
     * Saves the new password on the server. On a 200 code it updates deviceDetailVo and the client
     * config, restarts playback and caches the password under pwdKey. Nothing is sent when
     * DataUtil.getLoginMode is true.
     */
    private void submit(String password) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("password", password);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        if (DataUtil.getLoginMode(this)) return;

        HttpUtil.getInstance().post("https://api.camera-vendor.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object json) {
                BaseVo baseVo = (BaseVo) json;
                if (200 == baseVo.getCode()) {
                    deviceDetailVo.setPassword(password);
                    p2PTool.modifConfig(p2PTool.getUid(), p2PTool.getUser(), password);
                    requestPlayVideo();
                    DataUtil.getInstance().addDeviceCache(CameraEyesCallVideoActivity.this, pwdKey, password);
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Handles connection states. A state of 0 or more means connected: the offline cover is
     * hidden, videoTool is built, and the working password is cached. -1 asks for the password.
     * Any other negative value stops the client and shows the offline cover, with a device-offline
     * message for -2.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {

        @Override
        public void P2pState(String user, int state) {
            Log.e("state", String.valueOf(state));
            if (state >= 0) {
                DialogMaker.dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    }
                });
                // 在P2P建立的情况下，开启视频回调
                videoTool = P2pFactory.createVideoPlayTool(user, p2PTool,
                        playVideoCallBack);
                DataUtil.getInstance().addDeviceCache(CameraEyesCallVideoActivity.this, pwdKey, pwd);
                // An owner of a non-AP device who connected with the built-in default password
                // must choose a new one before continuing.
                if (!deviceDetailVo.isAp() && "antsmartlife365".equals(pwd) && isAdmin == true) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wVideoProgressBar.setVisibility(View.GONE);
                        }
                    });
                    updatedefaultPwd();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });

                DialogMaker.dismissProgressDialog();
                if (state == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        }
                    });
                    reconnect();
                } else {
                    if (state < 0) {
                        if (p2PTool != null)
                            p2PTool.stop();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                                if (state == -2) {
                                    ToastUtil.showToast(CameraEyesCallVideoActivity.this, getString(R.string.device_offline_toast));
                                    wTvDeviceOfflineContext.setText(getString(R.string.device_offline));
                                } else {
                                    wTvDeviceOfflineContext.setText(getString(R.string.unknown_error));
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Passes permission results on to PermissionsUtils, which calls permissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    //快照提示框放大动画
    private void QuickScreenshotZoomOutAnimator(final ImageView screenshotFrameLayout, int type) {
        mSnapshotType = type;
        screenshotFrameLayout.setVisibility(View.VISIBLE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "scaleX", 0.3f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "scaleY", 0.3f);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "translationX", -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "translationY", (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet animatorSet = new AnimatorSet();
        // before() runs both translations together after the two scale animations, so the whole
        // sequence takes 600 ms.
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).before(translationXAnimator).before(translationYAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                QuickScreenshotZoomAnimator(screenshotFrameLayout);
                screenshotFrameLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    //快照提示框缩小动画
    private void QuickScreenshotZoomAnimator(final ImageView screenshotFrameLayout) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "scaleX", 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "scaleY", 1);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "translationX", 1);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(screenshotFrameLayout, "translationY", 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(10);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).before(translationXAnimator).before(translationYAnimator);
        animatorSet.start();
    }


    /**
     * Only logs what it receives.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("快捷方式返回----->", "onReceive: ");
        }

    }

    private MediaPlayer mediaPlayer;
    private Ringtone ringtone;
    private Vibrator vibrator;

    /**
     * Stops whichever of the ringing outputs exist. It is called when the call is answered and in
     * onDestroy.
     */
    private void mediaplayerStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }

        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Vibrates and plays the raw beep on the music stream in a loop, but only in normal ringer
     * mode. If loading throws an IOException, the player is released and set to null, so nothing
     * plays.
     */
    private void mediaplayerStart() {
        vibrator();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean shouldPlay = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.seekTo(0);
            }
        });

        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.beep);
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setVolume(5.0f, 5.0f);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
        } catch (IOException ex) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (shouldPlay && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Starts vibration and the system default ringtone. Looping is only set on API 28 and above,
     * where Ringtone.setLooping exists. onCreate catches any exception thrown here.
     */
    @SuppressLint("NewApi")
    public void defaultCallMediaPlayer() {
        vibrator();
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
        ringtone.play();
    }

    public void vibrator() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 从下标1开始重复振动
        vibrator.vibrate(new long[]{1000, 5000}, 1);
    }

    Timer mTimer;

    /**
     * Starts the call clock on a Timer thread. The first run is immediate, so "00:00:01" appears
     * as soon as the call is answered. Each run updates the view through runOnUiThread.
     */
    private void timer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        freshTime();
                    }
                });
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    private void freshTime() {
        time++;
        wTvCallTime.setText(formatTime(time));
    }

    /**
     * Formats seconds as HH:MM:SS, padding each field to two digits; 3725 becomes "01:02:05".
     * Hours above 99 show more digits.
     */
    private String formatTime(int time) {
        if (null == decimalFormat) {
            decimalFormat = new DecimalFormat("00");
        }
        String d1 = decimalFormat.format(time / 3600); // hour
        String d2 = decimalFormat.format(time % 3600 / 60); // minute
        String d3 = decimalFormat.format(time % 60); // second
        return d1 + ":" + d2 + ":" + d3;
    }

    /**
     * Cancels and clears the call clock and its task when either has been set.
     */
    private void destoryTimer() {
        if (mTimer != null || mTask != null) {
            mTimer.cancel();
            mTask.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    /**
     * The ringing timeout shows the whole seconds left, rounded down, once per second, and
     * finishes the activity after 30 s unless the answer button cancels it.
     */
    private void countDownTimer() {

        wCountDownTimer = new CountDownTimer(30 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wTvTimer30.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }
}
