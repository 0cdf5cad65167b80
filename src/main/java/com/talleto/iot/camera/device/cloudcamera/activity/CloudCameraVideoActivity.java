/*
 * Shows live video from one P2P camera and wraps it with capture, audio, pan/tilt, lens and
 * cloud-service controls. onCreate builds a DeviceDetailVo from the intent, then initView, then
 * initData, which calls connect(pwd) on the shared P2PUtil.mClientP2P. A non-negative P2pState
 * creates a BaseVideoPlayTool. Its playVideo callback pushes encoded frames into videoBufs, and
 * VideoThread pulls them into a MediaCodec that draws on the SurfaceView. The decoder is created
 * lazily on the first parameter-set frame after surfaceCreated or StopVideo sets isFist. Worker
 * threads reach the UI through runOnUiThread or MyHandler message codes, and REST calls fetch
 * cloud-storage status, detection lists and per-user permissions.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.bean.CloudHistoryPlayBackBean;
import com.talleto.iot.camera.bean.CloudSaveStatusBean;
import com.talleto.iot.camera.bean.DeviceDetectionStatusBean;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.bean.UserPermissionBean;
import com.talleto.iot.camera.constant.DeviceInformationConstants;
import com.talleto.iot.camera.device.camera.activity.RemoteVideoActivity;
import com.talleto.iot.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.adapter.CloudViewPagerAdapter;
import com.talleto.iot.camera.main.adapter.MotionDetectionRlAdapter;
import com.talleto.iot.camera.main.fragment.CloudSaveListFragment;
import com.talleto.iot.camera.main.fragment.ImageSmartListFragment;
import com.talleto.iot.camera.device.QuicklyVoiceMessage;
import com.talleto.iot.camera.receiver.ShortcutInfoService;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.P2pFactory;
import com.talleto.iot.camera.util.PermissionsUtils;
import com.talleto.iot.camera.util.WifiUtil;
import com.talleto.iot.camera.view.CustomSurfaceView;
import com.talleto.iot.camera.view.RockerView;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.SessionInfo;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.AudioTalkActionListener;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.listener.FormatSdCardListener;
import com.talleto.p2p.listener.GetVideoSharpnessListener;
import com.talleto.p2p.listener.PTZCommandListener;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.SetTimeListener;
import com.talleto.p2p.listener.SetVideoSharpnessListener;
import com.talleto.p2p.listener.UpdatePwdListener;
import com.talleto.p2p.listener.VideoPlayStatusListener;
import com.talleto.p2p.tutk.utils.AVFrameHead;
import com.tutk.IOTC.LocalRecording;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of live-view state as fields. These fields are shared by the UI thread, the
 * P2P listener callbacks, ThreadPoolUtil tasks, the PTZ AsyncTasks and VideoThread. Widget fields
 * are assigned in initView, so nothing that touches them may run before onCreate reaches that
 * call.
 */
public class CloudCameraVideoActivity extends BaseActivity {

    /**
     * Message code handled only by HideHandler; posting it slides the landscape overlay controls
     * off screen and clears mAgainTag.
     */
    private static final int MSG_HIDE = 1;
    /**
     * Self-reposting MyHandler code that refreshes the mm:ss recording clock once a second;
     * saveVideoRec removes pending copies to stop the loop.
     */
    private static final int MSG_RECORD_TIMER = 1010;
    /**
     * Either the serialized device passed by start(), or a copy rebuilt in onCreate from the seven
     * loose extras a pinned shortcut carries.
     */
    private DeviceVo deviceVo;
    /**
     * Set by QuickScreenshotZoomOutAnimator: 1 means the floating thumbnail shows the last
     * recording and a tap opens the video player, 0 means it shows a snapshot and a tap opens
     * SnapshotLocalActivity.
     */
    private int mSnapshotType;
    /**
     * Becomes true in Preview's screenshot callback. Until that post runs, every incoming frame
     * calls Preview again, so several cover captures can be requested before the flag flips.
     */
    private boolean isCover;
    private RelativeLayout wRlModeLandspace;
    private TextView wTvStandardDefinition, wTvFullScreenStandardDefinition;
    private ImageView wImRefresh;
    private BuildBean buildBean;
    private DeviceDetailVo deviceDetailVo;
    private RelativeLayout wTopRll;
    private CheckedTextView wCtvFullScreenVideoDefintionSelect;
    private LinearLayout wLyBtVoice1;
    private Button wBtVoice1;
    /**
     * Decoder for the live stream. It is created in initMediaCodec on the frame-callback thread,
     * fed by VideoThread through onFrame, and stopped and released in surfaceDestroyed.
     */
    private MediaCodec mCodec;
    /**
     * Size used to configure the decoder when it is created; setVideoDefintion overwrites it for
     * stream channels 1, 3 and 5 before playback starts.
     */
    private int video_width = 352, video_height = 198;// 视频分辨率
    /**
     * Password handed to connect. It is replaced by a matching pid rule in onCreate, by a cached
     * per-device value in initData, or by text typed into the reconnect or change-password
     * dialogs.
     */
    private String pwd = "DEFAULT_DEVICE_PASSWORD";
    private Button wBtnFullScreenVoice;
    private ImageView wTvRecord1;
    private boolean isSoundShow = false;
    /**
     * Counts status callbacks so that sessionInfo is refreshed on every tenth one.
     */
    int second = 0;
    /**
     * Created on the first shutter sound and then reused.
     */
    MediaPlayer shootMP = null;
    private HideFullScreenWeghit hideFullScreenWeghit;
    /**
     * True while the landscape overlay is showing after a tap. A second tap hides it at once
     * instead of restarting the 3 s timer.
     */
    private boolean mAgainTag;
    /**
     * Static pool replaced on every onCreate. Running the PTZ and SD-format AsyncTasks on a cached
     * pool lets them run in parallel instead of on AsyncTask's single serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;
    private int mUpY;
    private int recordTime;
    private RelativeLayout wRlDeviceOfflineCoverLayer;
    private TextView wTvDeviceReconnect;
    private TextView wTvDeviceOfflineContext;
    private ImageView wIvPtz;
    private RelativeLayout wRlVideoDefinition;
    private LinearLayout wLyFullScreenDefinitionSelect;
    private SurfaceHolder surfaceHolder;
    private ImageView wImWifi, wImElectricity, wImCongdian;
    private String date;
    private ImageView wImCloudControlUp, wImCloudControlDown, wImCloudControlLeft, wImCloudControlRight;
    private ImageView wImCloudControlUpBc, wImCloudControlDownBc, wImCloudControlLeftBc, wImCloudControlRightBc;
    /**
     * Permission flags for shared users. Each starts true, onResume clears all three for a
     * non-admin role, and deviceUserList sets back whichever codes the server lists. Flag 2 gates
     * enabling the PTZ button and flag 4 gates the settings screen.
     */
    private boolean isPermission2 = true;
    private boolean isPermission3 = true;
    private boolean isPermission4 = true;
    private LayoutInflater inflater;
    private List<UserPermissionBean> userPermissionBeanList = new ArrayList<>();
    /**
     * Time of the last accepted tap on the video; taps that end within 100 ms of it are ignored.
     */
    private long fullBtnTimeLast;
    private TextView wTvTitle1, wTvTitle2;
    private View wTitleLine1, wTitleLine2;
    private ViewPager viewPager;
    private CloudViewPagerAdapter mCloudViewPagerAdapter;
    private List<Fragment> fragments;
    private String CustomName;
    /**
     * Pending 3 s timer that shrinks back and hides the floating thumbnail; snapshot cancels it
     * when a new capture starts.
     */
    private CountDownTimer countDownTimer;
    String galleryPath;
    /**
     * Set on the first audio packet, after LocalRecording has been given the stream's real sample
     * rate.
     */
    private boolean isInitAudioEnvironment;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Stays null until requestCloudSaveStatus sees an end time later than now. The all-video and
     * quick-review buttons do nothing while it is null.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Created by the HideFullScreenWeghit constructor, so that object must exist before the
     * surface touch listener or talk button posts hide messages.
     */
    private HideFullScreenWeghit.HideHandler mHideHandler;
    private MotionDetectionRlAdapter motionDetectionRlAdapter;
    /**
     * Preference key under which the working password is cached after each successful connection.
     * It is deviceNo + "_" + tid for cloud devices (for example "A100_42") and the bare deviceNo
     * for AP devices.
     */
    private String pwdKey;
    private CloudCameraVideoHorizpntalRlAdapter rlAdapter;
    private int screenHeight;
    private int screenWidth;
    private SessionInfo sessionInfo;
    ArrayList<Snapshot> snapshots;
    /**
     * videoTime at the moment recording began. It is set in MyHandler case 1005 and reset to 0 by
     * saveVideoRec, and recording length is videoTime - startTime.
     */
    private int startTime;
    private String uid;
    String videoFileName;
    VideoInfo videoInfo;
    /**
     * Seconds derived from the latest frame timestamp (timestamp / 1000). It drives the recording
     * clock, the 5-second minimum and the saved duration.
     */
    private int videoTime;
    private TextView wCreateShortcutTest;
    private RecyclerView wHorizontalRecyclerviewVideo;
    private ImageView wImProgress;
    private ImageView wImSound;
    private ImageView wImVioceAnimation;
    private ImageButton wImbFullScreenSound;
    private TextView wLensClose;
    private LinearLayout wLyAllIntelligentDetection;
    private LinearLayout wLyFullScreenVoice;
    private LinearLayout wLyRightFullScreenFunctionBtn;
    private RelativeLayout wLyVideoLinkParam;
    private ImageView wQuickScreenshot;
    private RelativeLayout wRlCloudSave;
    private RecyclerView wRlIntelligentDetection;
    private TextView wRlIntelligentDetectionNull;
    private RelativeLayout wRlIntelligentDetectionSave;
    private RelativeLayout wRlJoystickView;
    private TextView wTvFullScreenHighDefinition;
    private TextView wTvFullScreenSuperDefinition;
    private TextView wTvHighDefinition;
    private TextView wTvHorizontalRecyclerviewVideoNull;
    private TextView wTvLensOpen;
    private ImageView wTvRecord;
    private TextView wTvSuperDefinition;
    private TextView wTvTitle;
    private ProgressBar wVideoProgressBar;
    private ScrollView wVideoScrollView;
    private View wViewAllVideo;
    private View wViewCloudBottomLine;
    private View wViewStatusBar;
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    private int viewMode = 0;
    private boolean isExit = false;
    /**
     * Armed by surfaceCreated and cleared only after a decoder starts successfully; initMediaCodec
     * does nothing while it is false.
     */
    private Boolean isInitMediaCodec = false;
    /**
     * One of "super", "high" or "standard". It chooses which label in both resolution lists is
     * highlighted.
     */
    private String mVideoDefinitionStatus = "high";
    /**
     * Decoder MIME type. initMediaCodec switches it from the first byte of the frame header and
     * otherwise keeps the previous value.
     */
    private String mimeType = "video/avc";
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    private boolean isRecordShow = false;
    private boolean isTalkShow = false;
    /**
     * False from the start of each recording until the first video frame arrives while recording.
     * playAudio records no audio before then, so the file does not begin with sound and no
     * picture.
     */
    private boolean isRecordVideoFirst = false;
    private BaseVideoPlayTool videoTool = null;
    /**
     * True only after playVieo succeeds. Record, snapshot, audio and talk actions return early
     * while it is false, and StopVideo clears it.
     */
    private boolean playMark = false;
    private String defaultUser = "admin";
    /**
     * Unbounded hand-off between the frame callback (producer) and VideoThread (consumer). It is
     * cleared whenever playback restarts or resumes so that stale frames are not decoded against a
     * new decoder.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();
    /**
     * While true, incoming frames are dropped until one whose byte 4 is a parameter set arrives;
     * that frame creates the decoder.
     */
    private boolean isFist = true;
    private MyHandler handlerUtil = new MyHandler(this);
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    private List<MotionDetectionVideoBean> mMotionDetectionVideoList = new ArrayList<>();
    /**
     * Lets the joystick send one move command per direction until onFinish sends the stop command
     * 0 and re-arms it.
     */
    private boolean isSend = true;
    private int Audiochannels = 1;
    private int Audiobitrate = 16;
    /**
     * Value sent with the lens command; 0 opens the lens and 1 closes it.
     */
    private int mEnable = 0;
    /**
     * Lens commands are accepted only while true. PTZCommandGetReq sets it once the lens state is
     * known, and PTZCommandSetReq sets it again 10 s after each result.
     */
    private boolean isLensCmd = false;
    private boolean isLensopen = false;
    /**
     * True only for a cloud device whose admin id equals the logged-in user. Only such a user is
     * forced to replace a default password.
     */
    private boolean isAdmin = false;
    /**
     * Decode loop started at the end of onCreate; it keeps running until onDestroy sets isExit.
     */
    VideoThread videoThrea = new VideoThread();
    /**
     * Full path of the current or last recording; saveVideoRec, the media scan and the thumbnail
     * all read it.
     */
    String strPath = null;
    /**
     * MP4 writer fed with I-frames as parser buffers, recorded video frames and audio frames.
     */
    private LocalRecording mLocalRecording = new LocalRecording();
    /**
     * Header byte that chose the decoder (80 or 78), passed to LocalRecording when recording
     * starts; it stays 0 until a decoder has been created.
     */
    private int mRecvVideoCodec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole time this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cloud_camera_video);
        // A fresh pool per instance; the static field is overwritten each time the activity is
        // created.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();//返回一个ExecutorService对象
        // Today as yyyyMMdd, sent as startTime by requestAllCloudVideoListData.
        date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Long extras missing from the shortcut intent become 0 through getLongExtra's default.
        if (deviceVo == null) { // started from the desktop shortcut, which carries the device's fields one by one
            deviceVo = new DeviceVo();
            deviceVo.setDeviceName(getIntent().getStringExtra("deviceName"));
            deviceVo.setDeviceNo(getIntent().getStringExtra("deviceNo"));
            deviceVo.setPassword(getIntent().getStringExtra("password"));
            deviceVo.setSn(getIntent().getStringExtra("sn"));
            deviceVo.setId(getIntent().getLongExtra("tid", 0));
            deviceVo.setUserId(getIntent().getLongExtra("userId", 0));
            deviceVo.setVersion(getIntent().getStringExtra("version"));
        }
        // The last rule whose pid equals the device's pid wins; when none match, pwd keeps its
        // initial value.
        for (int i = 0; i < MainActivity.devicesPidRule.size(); i++) {//获取设备默认密码
            if (MainActivity.devicesPidRule.get(i).getPid().equals(deviceVo.getPid())) {
                pwd = MainActivity.devicesPidRule.get(i).getPassword();
            }
        }
        // Mirrors the list item into the detail object passed to every sub-screen. deviceNo fills
        // both number and deviceNo, and the list id becomes tid.
        deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setUid(deviceVo.getUid());
        deviceDetailVo.setType(deviceVo.getType());
        deviceDetailVo.setNumber(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setPid(deviceVo.getPid());
        deviceDetailVo.setTid(deviceVo.getId());//设置imei
        deviceDetailVo.setVersion(deviceVo.getVersion());
        // AP devices connect with the rule or default password and no owner. Cloud devices carry
        // the owner id, stored password and default-password flag from the account data.
        if (deviceVo.isAp()) {
            //默认密码
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setAp(true);
            Log.d("pid------->", "" + deviceVo.getPid());
        } else {
            deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
            //设置设备所属账号id
            deviceDetailVo.setAdminId(deviceVo.getUserId());
            //设置设备密码
            deviceDetailVo.setPassword(deviceVo.getPassword());
            //设置是否默认密码
            deviceDetailVo.setDefaultPwd(deviceVo.getDefaultPwd());
        }
        /*****初始化控件view****/
        initView();
        // Must follow initView, because initData uses the views and the pager adapter created
        // there.
        initData();
        // Starts the decode loop early; it idles in 10 ms sleeps until frames are queued.
        videoThrea.start();
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        wImElectricity = (ImageView) findView(R.id.im_electricity);
        wImWifi = (ImageView) findView(R.id.im_wifi);
        wImCongdian = (ImageView) findView(R.id.im_congdian);
        wCreateShortcutTest = findViewById(R.id.create_shortcut);
        wCreateShortcutTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createShortCut();
            }
        });
        findViewById(R.id.tv_quick_voice).setOnClickListener(new View.OnClickListener() { // the camera's voice messages (nothing else opens them)
            @Override
            public void onClick(View view) {
                QuicklyVoiceMessage.start(CloudCameraVideoActivity.this);
            }
        });
        // Real metrics include the system bars. In portrait, screenWidth is the short side and is
        // reused to size the video in both orientations.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;  // 屏幕高度（像素）
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);//返回
        wTvTitle = findViewById(R.id.tv_title);//标题
        ImageView wIvRight = (ImageView) findView(R.id.iv_right);//右边按钮
        wIvRight.setImageResource(R.mipmap.ic_camera_setting);
        wIvRight.setVisibility(View.VISIBLE);
        wIvRight.setOnClickListener(onClickListener);
        wTopRll = findViewById(R.id.top_rll);
        wImVioceAnimation = findViewById(R.id.im_vioce_animation);//麦克风讲话的动画
        wImVioceAnimation.setBackgroundResource(R.drawable.vioce_animation);
        // The mic animation starts immediately but stays hidden until the talk button is pressed.
        AnimationDrawable vioceAnimation = (AnimationDrawable) wImVioceAnimation.getBackground();
        vioceAnimation.start();
        wRlCloudSave = findViewById(R.id.rl_cloud_save);
        wViewCloudBottomLine = findViewById(R.id.view_cloud_bottom_line);
        wViewAllVideo = findViewById(R.id.view_all_video);
        wTvLinkQuality = findViewById(R.id.tv_link_quality);
        wTvSignalStrength = findViewById(R.id.tv_signal_strength);
        wTvFps = findViewById(R.id.tv_fps);
        wTvNetworkMode = findViewById(R.id.tv_network_mode);
        wLyVideoLinkParam = findViewById(R.id.ly_video_link_param);
        wHorizontalRecyclerviewVideo = findViewById(R.id.horizontal_recyclerview_video);
        wRlIntelligentDetection = findViewById(R.id.rl_intelligent_detection);
        wTvHorizontalRecyclerviewVideoNull = findViewById(R.id.tv_horizontal_recyclerview_video_null);
        wRlIntelligentDetectionNull = findViewById(R.id.tv_horizontal_recyclerview_intelligent_detection_null);
        wVideoScrollView = findViewById(R.id.video_scrollview);
        wViewStatusBar = findViewById(R.id.view_status_bar);
        ImageView wIvCloudCameraSave = findViewById(R.id.iv_cloud_camera_save);//开通云存服务
        TextView wTvQuickReviewDay = findViewById(R.id.tv_quick_review_day);//快速回看
        LinearLayout wLyAllVideo = findViewById(R.id.ly_all_video);
        wImPlay = (ImageView) findView(R.id.im_play);
        wImbFullScreenPlay = (ImageButton) findView(R.id.imb_full_screen_play);
        wImSound = findViewById(R.id.im_sound);
        wImLens = findViewById(R.id.im_lens);
        wViewLens = findViewById(R.id.view_lens);
        wImbFullScreenSound = findViewById(R.id.imb_full_screen_sound);
        wImScreenDisplay = findViewById(R.id.im_screen_display);
        ImageButton wImbFullScreenDisplay = findViewById(R.id.imb_full_screen_display);
        wCtvVideoDefintionSelect = findViewById(R.id.ctv_video_duration_select);
        wRlVideoDefinition = findViewById(R.id.rl_video_definition);
        wLyFullScreenDefinitionSelect = findViewById(R.id.ly_full_screen_definition_select);
        wTvSuperDefinition = findViewById(R.id.tv_super_definition);
        wTvFullScreenSuperDefinition = findViewById(R.id.tv_full_screen_super_definition);
        wTvHighDefinition = findViewById(R.id.tv_high_definition);
        wTvFullScreenHighDefinition = findViewById(R.id.tv_full_screen_high_definition);
        wTvStandardDefinition = findViewById(R.id.tv_standard_definition);
        wTvFullScreenStandardDefinition = findViewById(R.id.tv_full_screen_standard_definition);
        wTvSnapshot = findViewById(R.id.iv_snapshot);
        wImbFullScreenSnapshot = findViewById(R.id.imb_full_screen_snapshot);
        wTvRecord = findViewById(R.id.iv_record);
        wTvRecord1 = findViewById(R.id.iv_record_1);
        wLyBtVoice1 = findViewById(R.id.ly_bt_voice_1);
        wLyBtVoice = findViewById(R.id.ly_bt_voice);
        wImbFullScreenRecord = findViewById(R.id.imb_full_screen_record);
        wBtVoice = findViewById(R.id.bt_voice);
        wBtVoice1 = findViewById(R.id.bt_voice_1);
        wBtnFullScreenVoice = findViewById(R.id.btn_full_screen_voice);
        ImageView wImVideoData = findViewById(R.id.im_video_data);
        wRlModeLandspace = findViewById(R.id.rl_mode_landspace);
        wRlModeLandspace.setVisibility(View.GONE);
        wLyFullScreenVoice = findViewById(R.id.ly_full_screen_voice);
        wCtvFullScreenVideoDefintionSelect = findViewById(R.id.ctv_full_screen_video_defintion_select);
        wLyRightFullScreenFunctionBtn = findViewById(R.id.ly_right_full_screen_function_btn);
        /**点击监听**/
        wIvCloudCameraSave.setOnClickListener(onClickListener);
        wTvQuickReviewDay.setOnClickListener(onClickListener);
        wLyAllVideo.setOnClickListener(onClickListener);
        wImPlay.setOnClickListener(onClickListener);
        wImbFullScreenPlay.setOnClickListener(onClickListener);
        wImScreenDisplay.setOnClickListener(onClickListener);
        wImbFullScreenDisplay.setOnClickListener(onClickListener);
        wImSound.setOnClickListener(onClickListener);
        wImLens.setOnClickListener(onClickListener);
        wImbFullScreenSound.setOnClickListener(onClickListener);
        wCtvVideoDefintionSelect.setOnClickListener(onClickListener);
        wTvSuperDefinition.setOnClickListener(onClickListener);
        wTvFullScreenSuperDefinition.setOnClickListener(onClickListener);
        wTvHighDefinition.setOnClickListener(onClickListener);
        wTvFullScreenHighDefinition.setOnClickListener(onClickListener);
        wTvStandardDefinition.setOnClickListener(onClickListener);
        wTvFullScreenStandardDefinition.setOnClickListener(onClickListener);
        wImVideoData.setOnClickListener(onClickListener);
        wTvSnapshot.setOnClickListener(onClickListener);
        wImbFullScreenSnapshot.setOnClickListener(onClickListener);
        wTvRecord.setOnClickListener(onClickListener);
        wTvRecord1.setOnClickListener(onClickListener);
        wImbFullScreenRecord.setOnClickListener(onClickListener);
        // All three talk buttons share one push-to-talk touch handler that pairs press and
        // release.
        wBtVoice.setOnTouchListener(onTouchListener);
        wBtVoice1.setOnTouchListener(onTouchListener);
        wBtnFullScreenVoice.setOnTouchListener(onTouchListener);
        wCtvFullScreenVideoDefintionSelect.setOnClickListener(onClickListener);
        // Constructed here because its constructor creates mHideHandler on the UI thread.
        hideFullScreenWeghit = new HideFullScreenWeghit();
        wTvRecordTime = (TextView) findView(R.id.tv_record_time);
        surfaceView = (CustomSurfaceView) findViewById(R.id.cloud_camera_surfaceView);
        wQuickScreenshot = findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);
        wRlLensCloseBoard = findViewById(R.id.rl_lens_close_board);
        wTvLensOpen = findViewById(R.id.tv_lens_open);
        wLensClose = findViewById(R.id.lens_close);
        wTvLensOpen.setOnClickListener(onClickListener);
        ImageView wIvHumanDetection = findViewById(R.id.iv_human_detection);
        RelativeLayout wRlHumanDetection = findViewById(R.id.rl_human_detection);
        wIvHumanDetection.setOnClickListener(onClickListener);
        wRlDeviceOfflineCoverLayer = findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext = findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect = findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);
        wRlIntelligentDetectionSave = findViewById(R.id.rl_intelligent_detection_save);
        wLyAllIntelligentDetection = findViewById(R.id.ly_all_intelligent_detection);
        wLyAllIntelligentDetection.setOnClickListener(onClickListener);
        wVideoProgressBar = findViewById(R.id.video_progress_bar);
        surfaceHolder = surfaceView.getHolder();
        // Ties the decoder's life to the surface; a decoder configured for a surface that is gone
        // cannot keep rendering.
        surfaceHolder.addCallback(new SurfaceHolder.Callback()
        {// 未打开播放窗口先要创建解码
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Arms decoder creation and forces the next accepted frame to be a parameter set,
                // so a recreated surface gets a new decoder bound to it.
                isInitMediaCodec = true;
                isFist = true;// 创建新的解码
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {// 退出就要释放掉解码器
                // Any failure here, including there being no decoder yet, is swallowed so surface
                // teardown never throws.
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception e) {
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height)
            {
            }
        });

        // Restores the speaker icons from the saved preference after 100 ms: a stored value posts
        // 200 (speaker on), none posts 201 (muted).
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(this))) {
            handlerUtil.sendEmptyMessageDelayed(200, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(201, 100);
        }
        // Video box height is width / 1.8; for example, a 1080 px wide screen gives 600. The lens
        // board, offline cover and thumbnail get the same params so they exactly overlay the
        // video.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
        surfaceView.setLayoutParams(layoutParams);
        wRlLensCloseBoard.setLayoutParams(layoutParams);
        wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
        wQuickScreenshot.setLayoutParams(layoutParams);

        // Capture, play, sound and resolution controls start disabled and are enabled in
        // requestPlayVideo's stream-query callback.
        wTvSnapshot.setEnabled(false);
        wImbFullScreenSnapshot.setEnabled(false);
        wTvRecord.setEnabled(false);
        wTvRecord1.setEnabled(false);
        wImbFullScreenRecord.setEnabled(false);
        wImPlay.setEnabled(false);
        wImSound.setEnabled(false);
        wCtvVideoDefintionSelect.setEnabled(false);
        wImScreenDisplay.setEnabled(false);

        //云台控制
        wIvPtz = findViewById(R.id.iv_ptz);//云台控制
        // Stays disabled until the stream query succeeds and permission 2 is held.
        wIvPtz.setEnabled(false);
        wIvPtz.setOnClickListener(onClickListener);
        //恢复出厂设置
        wImRefresh = findViewById(R.id.im_refresh);
        // Sends PTZ command 35 and keeps a non-cancelable progress dialog up for 15 s regardless
        // of any reply.
        wImRefresh.setOnClickListener(onClickListener);
        //摇杆控制
        wRlJoystickView = findViewById(R.id.rl_joystick_view);
        rockerView = (RockerView) findViewById(R.id.joystick_view);
        wImCloudControlUp = findViewById(R.id.im_cloud_control_up);
        wImCloudControlDown = findViewById(R.id.im_cloud_control_down);
        wImCloudControlLeft = findViewById(R.id.im_cloud_control_left);
        wImCloudControlRight = findViewById(R.id.im_cloud_control_right);
        wImCloudControlUpBc = findViewById(R.id.im_cloud_control_up_bc);
        wImCloudControlDownBc = findViewById(R.id.im_cloud_control_down_bc);
        wImCloudControlLeftBc = findViewById(R.id.im_cloud_control_left_bc);
        wImCloudControlRightBc = findViewById(R.id.im_cloud_control_right_bc);
        // Returning false leaves the joystick's own touch handling in charge.
        rockerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //摇杆
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        //设置4个方向摇动
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView.Direction direction) {
                Log.d("摇动方向 : ", "" + direction);
                // Maps joystick directions to PTZ codes: up 1, down 2, left 3, right 6. The isSend
                // latch means only the first direction of a gesture is sent and highlighted.
                switch (direction) {//获取摇动的方向
                    case DIRECTION_UP:
                        //摇动为上的时候
                        if (isSend == true) {
                            isSend = false;
                            ptzCommandReq(1);
                            Log.d("摇动方向 : ", "上");
                            wImCloudControlUpBc.setVisibility(View.VISIBLE);
                            wImCloudControlUp.setBackground(getResources().getDrawable(R.drawable.cloud_control_up_selector));
                        }
                        break;
                    case DIRECTION_DOWN:
                        //摇动为下的时候
                        if (isSend == true) {
                            isSend = false;
                            ptzCommandReq(2);
                            Log.d("摇动方向 : ", "下");
                            wImCloudControlDownBc.setVisibility(View.VISIBLE);
                            wImCloudControlDown.setBackground(getResources().getDrawable(R.drawable.cloud_control_down_selector));
                        }
                        break;
                    case DIRECTION_LEFT:
                        //摇动为左的时候
                        if (isSend == true) {
                            isSend = false;
                            ptzCommandReq(3);
                            Log.d("摇动方向 : ", "左");
                            wImCloudControlLeftBc.setVisibility(View.VISIBLE);
                            wImCloudControlLeft.setBackground(getResources().getDrawable(R.drawable.cloud_control_left_selector));
                        }
                        break;
                    case DIRECTION_RIGHT:
                        //摇动为 右 的时候
                        if (isSend == true) {
                            isSend = false;
                            ptzCommandReq(6);
                            Log.d("摇动方向 : ", "右");
                            wImCloudControlRightBc.setVisibility(View.VISIBLE);
                            wImCloudControlRight.setBackground(getResources().getDrawable(R.drawable.cloud_control_right_selector));
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                // 手指离开摇杆事件
                Log.d("摇动方向 : ", "手指离开");
                // Releasing the stick always sends 0, re-arms isSend and restores all four arrows
                // to their idle images.
                ptzCommandReq(0);
                isSend = true;
                wImCloudControlUpBc.setVisibility(View.GONE);
                wImCloudControlDownBc.setVisibility(View.GONE);
                wImCloudControlLeftBc.setVisibility(View.GONE);
                wImCloudControlRightBc.setVisibility(View.GONE);
                wImCloudControlUp.setBackground(getResources().getDrawable(R.drawable.cloud_control_up));
                wImCloudControlDown.setBackground(getResources().getDrawable(R.drawable.cloud_control_down));
                wImCloudControlLeft.setBackground(getResources().getDrawable(R.drawable.cloud_control_left));
                wImCloudControlRight.setBackground(getResources().getDrawable(R.drawable.cloud_control_right));
            }
        });


        motionDetectionRlAdapter = new MotionDetectionRlAdapter(this, mMotionDetectionVideoList);
        wRlIntelligentDetection.setAdapter(motionDetectionRlAdapter);//为智能识别的list添加适配器
        motionDetectionRlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns every detection into a Snapshot so the viewer can page through all of
                // them. createDate is divided by 1000, so 1700000000123 becomes "1700000000".
                ArrayList<Snapshot> snapshots_list = new ArrayList<>();
                int startPosition = 0;
                for (int j = 0; j < mMotionDetectionVideoList.size(); j++) {
                    MotionDetectionVideoBean motionDetectionVideoBean = mMotionDetectionVideoList.get(j);
                    // startPosition ends up as the last entry sharing the tapped item's tid, which
                    // is where the viewer opens.
                    if (motionDetectionVideoBean.getTid() == (mMotionDetectionVideoList.get(i)).getTid()) {
                        startPosition = j;
                    }
                    Snapshot snapshot = new Snapshot();
                    snapshot.setDateTime(String.valueOf(motionDetectionVideoBean.getCreateDate()/1000));
                    snapshot.setUid(null);
                    snapshot.setFileName(null);
                    snapshot.setPath(motionDetectionVideoBean.getAttach());
                    snapshot.setTid(motionDetectionVideoBean.getTid());
                    snapshot.setRemark(motionDetectionVideoBean.getRemark());
                    snapshots_list.add(snapshot);
                }
                SnapshotLocalActivity.start(CloudCameraVideoActivity.this, snapshots_list, startPosition, 1, 16);
            }
        });
        //判断是否国内设备
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai") && LocaleUtils.getUserLocale(this).getLanguage().equals("zh")) {
            wRlHumanDetection.setVisibility(View.VISIBLE);
        }

        wTitleLine1 = findViewById(R.id.title_line1);
        wTitleLine2 = findViewById(R.id.title_line2);
        wTvTitle1 = findViewById(R.id.tv_title1);//全部视频
        wTvTitle2 = findViewById(R.id.tv_title2);//智能识别
        wTvTitle1.setOnClickListener(onClickListener);
        wTvTitle2.setOnClickListener(onClickListener);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps both pager fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step when the user swipes instead of tapping a title.
                if(position==0){
                    tvTitle1Status();
                }else if(position==1){
                    tvTitle2Status();
                }
            }
        });


        // The adapter starts empty; initData appends the two fragments and notifies it.
        fragments = new ArrayList<>();
        mCloudViewPagerAdapter = new CloudViewPagerAdapter(getSupportFragmentManager(),fragments,this);
        viewPager.setAdapter(mCloudViewPagerAdapter);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {

        // Type 3 devices support the lens switch, which only the owner sees. Other types hide lens
        // and PTZ controls and swap to the alternate record and voice button set.
        if (3 == deviceDetailVo.getType()) {
            if (AccountUtil.getInstance().getAccountInfo(this).getUserId() == deviceDetailVo.getAdminId()) {//设备所有者可以操作镜头 分享用户不可以
                wImLens.setVisibility(View.VISIBLE);
                wViewLens.setVisibility(View.VISIBLE);
            } else {
                wTvLensOpen.setVisibility(View.GONE);
            }
        } else {
            wTvLensOpen.setVisibility(View.GONE);
            wIvPtz.setVisibility(View.GONE);
            wTvRecord1.setVisibility(View.VISIBLE);
            wTvRecord.setVisibility(View.GONE);
            wLyBtVoice1.setVisibility(View.VISIBLE);
            wLyBtVoice.setVisibility(View.GONE);
        }
        /**横向recyclerView设置为水平滑动样式**/
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wHorizontalRecyclerviewVideo.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        wRlIntelligentDetection.setLayoutManager(layoutManager1);
        // On API 23 and later, the first touch installs a listener that records the scroll offset
        // in mUpY. Returning false keeps normal scrolling.
        wVideoScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        wVideoScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                                       int oldScrollY) {
                                mUpY = scrollY;
                            }
                        });
                    }

                }
                return false;
            }
        });

        // A tap on the video in landscape toggles the overlay controls; drags and portrait taps do
        // nothing.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            float mActionDownX;//按下得X坐标
            float mActionDownY;//按下的y坐标
            float mActionUpX;//抬起的X坐标
            float mActionUpY;//抬起的Y坐标
            Boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("点击坐标", "x---->" + event.getX() + "y---->" + event.getY());
                        mActionDownX = event.getX();
                        mActionDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Ends closer than 100 ms to the last accepted tap are ignored entirely.
                        if (System.currentTimeMillis() - fullBtnTimeLast > 100) {
                            fullBtnTimeLast = System.currentTimeMillis();
                            mActionUpX = event.getX();
                            mActionUpY = event.getY();
                            // Movement beyond 10 px on either axis counts as a drag. For example,
                            // a down at (100,100) and an up at (105,112) differ by 12 vertically,
                            // so nothing toggles.
                            if (mActionUpX > mActionDownX + 10 || mActionUpX < mActionDownX - 10
                                    || mActionUpY > mActionDownY + 10 || mActionUpY < mActionDownY - 10) {
                                isMove = true;
                            }

                            Log.d("松手坐标", "x---->" + event.getX() + "y---->" + event.getY());
                            if (isMove == false) {
                                if (viewMode == 1) {
                                    wRlModeLandspace.setVisibility(View.VISIBLE);
                                    // Relative to each view's own size: the first animation slides
                                    // up from two heights below, and the second slides in from two
                                    // widths to the right.
                                    Animation animationShow1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 2f,
                                            Animation.RELATIVE_TO_SELF, 0);
                                    animationShow1.setDuration(350);

                                    Animation animationShow2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f,
                                            Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 0,
                                            Animation.RELATIVE_TO_SELF, 0);
                                    animationShow2.setDuration(350);
                                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.VISIBLE);
                                    wLyFullScreenVoice.setVisibility(View.VISIBLE);
                                    wLyRightFullScreenFunctionBtn.setVisibility(View.VISIBLE);
                                    wCtvFullScreenVideoDefintionSelect.setAnimation(animationShow1);
                                    wLyFullScreenVoice.setAnimation(animationShow1);
                                    wLyRightFullScreenFunctionBtn.setAnimation(animationShow2);

                                    // A second tap while the overlay is up hides it at once and
                                    // cancels the pending timer. A first tap schedules the 3 s
                                    // auto-hide.
                                    if (mAgainTag) {
                                        //立即隐藏全屏控件
                                        mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
                                        hideFullScreenWeghit.endHideTimer();
                                    } else {
                                        hideFullScreenWeghit.startHideTimer();
                                        mAgainTag = true;
                                    }
                                }
                            }
                            isMove = false;
                        }
                        break;
                }
                // Returning false lets the surface view keep handling the event.
                return false;
            }
        });

        // Skipped if the activity is already finishing, since showing a dialog then would fail.
        if (!isFinishing()) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        }

        CustomName = deviceVo.getDeviceName();
        uid = deviceVo.getSn();
        // Cloud devices prefer the password cached after their last good connection over the rule
        // default. AP devices use the bare number as key and no cached value.
        if (!deviceDetailVo.isAp()) {
            pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
            Log.e("pwdKey", pwdKey);
            String devicePwdSave = DataUtil.getInstance().getDeviceCache(this, pwdKey);
            if (StringUtils.isNotBlank(devicePwdSave)) {
                pwd = devicePwdSave;
            }
        } else {
            pwdKey = deviceDetailVo.getDeviceNo();
        }
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            isAdmin = true;
        }
        // If a client is still around, it is switched to live mode, gets the password listener and
        // is told the phone's Wi-Fi IP before connect runs.
        if (P2PUtil.mClientP2P != null) {
            P2PUtil.mClientP2P.setPlayBack(false);
            P2PUtil.mClientP2P.setUpdatePwdListener(updatePwdCallBack);
            //获取局域网IP
            String localIP = WifiUtil.getInfo(this, "SYSTEM_WIFI_IPADDRESS");
            P2PUtil.mClientP2P.setLocalIP(localIP);
        }

        wTvTitle.setText(deviceDetailVo.getDeviceName());
        // Starts the P2P session; everything after a successful connection continues in
        // p2pListener.P2pState.
        connect(pwd);

        inflater = LayoutInflater.from(this);

        // Both fragments receive the same detail object built in onCreate.
        fragments.add(CloudSaveListFragment.newInstance(deviceDetailVo));
        fragments.add(ImageSmartListFragment.newInstance(deviceDetailVo));
        mCloudViewPagerAdapter.notifyDataSetChanged();
    }

    private void tvTitle1Status() {
        // Selected tab: theme color, 18 sp text and visible underline; the other tab gets 14 sp
        // gray text.
        wTvTitle1.setTextColor(getResources().getColor(R.color.color_theme));
        wTvTitle2.setTextColor(getResources().getColor(R.color.color_333333));
        wTitleLine1.setVisibility(View.VISIBLE);
        wTitleLine2.setVisibility(View.GONE);
        wTvTitle1.setTextSize(18);
        wTvTitle2.setTextSize(14);
    }

    private void tvTitle2Status() {
        wTvTitle1.setTextColor(getResources().getColor(R.color.color_333333));
        wTvTitle2.setTextColor(getResources().getColor(R.color.color_theme));
        wTitleLine1.setVisibility(View.GONE);
        wTitleLine2.setVisibility(View.VISIBLE);
        wTvTitle1.setTextSize(14);
        wTvTitle2.setTextSize(18);

    }

    private void setideoDefinitionStatus() {
        // Colors both the portrait and full-screen resolution lists so they agree; an unknown
        // status leaves the colors as they were.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Tracks the new orientation in viewMode and toggles the window's full-screen flag to
        // match.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            viewMode = MODE_PORTRAIT;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (viewMode == MODE_PORTRAIT) {
            // Portrait: API 21 and later draw under a transparent status bar with dark icons; API
            // 19 and 20 fall back to a translucent status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.TRANSPARENT);//将状态栏设置为透明色
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Restores the width / 1.8 video box on the surface and all three overlays, then shows
            // the link stats and title bar again.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
            surfaceView.setLayoutParams(params);
            wRlLensCloseBoard.setLayoutParams(params);
            wRlDeviceOfflineCoverLayer.setLayoutParams(params);
            wQuickScreenshot.setLayoutParams(params);
            wLyVideoLinkParam.setVisibility(View.VISIBLE);
            wTopRll.setVisibility(View.VISIBLE);
            wRlModeLandspace.setVisibility(View.GONE);
        } else if (viewMode == MODE_LANDSPACE) {
            // Landscape hides navigation and status bars in sticky immersive mode. The video spans
            // the portrait height by the portrait width, which is the full landscape screen.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth);
            surfaceView.setFatherW_H(screenHeight, screenWidth);
            surfaceView.setLayoutParams(params);
            wRlLensCloseBoard.setLayoutParams(params);
            wQuickScreenshot.setLayoutParams(params);
            wLyVideoLinkParam.setVisibility(View.GONE);
            wViewStatusBar.setVisibility(View.GONE);
            wTopRll.setVisibility(View.GONE);
            wRlVideoDefinition.setVisibility(View.GONE);
        }
    }

    public static void start(Context context, DeviceVo deviceVo) {
        Intent starter = new Intent(context, CloudCameraVideoActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance on top of the stack
        // instead of stacking a second live view.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(starter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is used by the settings and purchase screens; a successful result
        // replaces the detail object with the returned copy.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            }
        }
    }

    /**
     * Feeds one encoded frame to the decoder and renders whatever output is ready. It returns
     * false without consuming the frame when no input slot frees up, so VideoThread retries it.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        // Waits at most 100 microseconds for a free input slot.
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            // Presentation time is always 0; frames are shown in arrival order as they are
            // drained.
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        } else {
            return false;
        }

        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // The first drain waits 100 µs, and later ones use timeout 0. The loop releases every
        // ready output with render=true, so each decoded frame goes straight to the surface.
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

        return true;
    }

    /**
     * Saves a password the camera has already accepted to the server's device-update endpoint. On
     * code 200 it updates the detail object, reconfigures the P2P client, restarts playback and
     * caches the password under pwdKey.
     */
    private void submit(final String pwd) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        String url = "https://camera-cloud.example/api/device/update";
        RequestDataBase params = new RequestDataBase(this);
        params.put("password", pwd);
        params.put("deviceNo", deviceVo.getDeviceNo());
        HttpUtil.getInstance().post(url, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    deviceDetailVo.setPassword(pwd);
                    P2PUtil.mClientP2P.modifConfig(P2PUtil.mClientP2P.getUid(), P2PUtil.mClientP2P.getUser(), pwd);
                    requestPlayVideo();
                    DataUtil.getInstance().addDeviceCache(CloudCameraVideoActivity.this, pwdKey, pwd);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the spinner is cleared on network failure; the camera keeps the new
                        // password.
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Stops the stream on a pool thread, then blocks the calling thread for 500 ms before
     * finishing, giving that stop a head start.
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
     * Used when leaving the screen or closing the lens. It saves any running recording, un-pauses
     * the decode loop, resets all stream flags and UI, and stops the stream off the UI thread.
     */
    public void StopVideo() {
        if (isRecordShow) {
            stopRecording();
            saveVideoRec(videoFileName);
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
        }

        // A paused loop would wait forever, so it is resumed here; it then idles on the cleared
        // queue.
        if (wImPlay.isSelected()) {
            videoThrea.resumeThread();
            wImPlay.setSelected(Boolean.FALSE);
            wImbFullScreenPlay.setSelected(Boolean.FALSE);
            wTvSnapshot.setEnabled(wImPlay.isSelected() ? Boolean.FALSE : Boolean.TRUE);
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
                    // Clearing the queue and setting isFist makes the next playback begin with a
                    // new decoder and no leftover frames.
                    videoBufs.clear();
                    isFist = Boolean.TRUE;
                    videoTool.stopAll();
                }
            }
        });
    }

    /**
     * Applies the flags to the widgets. When not recording the clock hides and record buttons
     * deselect; when the speaker is off, the sound icons show their selected (muted) state.
     */
    private void initVideoStatus() {
        if (isRecordShow) {
            wTvRecordTime.setVisibility(View.VISIBLE);
        } else {
            wTvRecordTime.setVisibility(View.GONE);
            wTvRecord.setSelected(Boolean.FALSE);
            wTvRecord1.setSelected(Boolean.FALSE);
            wImbFullScreenRecord.setSelected(Boolean.FALSE);

        }
        if (!isSoundShow) {
            wImSound.setSelected(Boolean.TRUE);
            wImbFullScreenSound.setSelected(Boolean.TRUE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in landscape only returns to portrait; in portrait it stops the stream and leaves.
        if (viewMode == MODE_LANDSPACE) {
            screenDisplay();
        } else {
            StopAll();
        }
    }

    @Override
    protected void onResume() {
        // When coming back after a successful connection, playback is requested again because
        // onPause stopped it.
        if (videoTool != null && mP2pflag) {//重新链接
            requestPlayVideo();
        }
        if (deviceVo != null && deviceVo.getDeviceNo() != null && !deviceVo.isAp()) {
            requestCloudSaveStatus();
        }
        // For a non-admin role the permission flags are cleared first, then restored from the
        // server list by deviceUserList.
        if (deviceVo.getRole() != null && !"admin".equals(deviceVo.getRole())) {
            deviceUserList();
            isPermission2 = false;
            isPermission3 = false;
            isPermission4 = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isExit is set only in onDestroy, so any ordinary pause stops video and recording.
        if (!isExit) {
            StopVideo();
        }

    }

    @Override
    protected void onDestroy() {
        // Setting isExit ends VideoThread's loop.
        isExit = true;
        // Detaches and stops the shared static client and nulls it, so the next live view starts a
        // new session.
        if (P2PUtil.mClientP2P != null) {
            P2PUtil.mClientP2P.setClientP2pListener(null);
            P2PUtil.mClientP2P.stop();
            P2PUtil.mClientP2P = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        wImVioceAnimation.setVisibility(View.GONE);
    }

    /**
     * 解码流程   初始化解码器 -> 将视频数据放到输入队列中进行解码 -> 从输出队列获取数据进行显示
     *
     * @param header 帧头
     */
    private void initMediaCodec(byte[] header) {

        // Runs only while armed by surfaceCreated. On an exception the flag stays set, but the
        // caller has already cleared isFist.
        if (isInitMediaCodec) {
            if (header.length > 0) {
                // Header byte 0 chooses the codec: 80 selects H.265, 78 selects H.264, and any
                // other value keeps the current mimeType.
                if (header[0] == 80) {
                    mimeType = MIME_TYPE_H265;
                    mRecvVideoCodec = 80;
                } else if (header[0] == 78) {
                    mimeType = MIME_TYPE_H264;
                    mRecvVideoCodec = 78;
                }
            }

            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                // Configured with the current video_width and video_height and bound to the
                // surface, so output is rendered rather than returned as buffers.
                MediaFormat format = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
                mCodec.configure(format, surfaceHolder.getSurface(), null, 0);
                mCodec.start();
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求视频播放
     */
    private void requestPlayVideo() {
        // The spinner shows until VideoThread decodes the first frame, or until the missing-tool
        // path hides it.
        wVideoProgressBar.setVisibility(View.VISIBLE);
        // Without a play tool (no successful P2pState yet) it reports a connection failure and
        // stops.
        if (videoTool == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                }
            });
            showAlertDialog(R.string.str_connect_failure);
            return;
        }

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    // Asks the device for its current stream channel first; playback starts only
                    // inside that reply.
                    P2PUtil.mClientP2P.getIPNCStreamCtrl(new GetVideoSharpnessListener() {
                        @Override
                        public void getVideoSharpness(int ret, int channel) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Controls are enabled on every reply, even a failed one; PTZ
                                    // is enabled only when permission 2 is held.
                                    wTvSnapshot.setEnabled(true);
                                    wImbFullScreenSnapshot.setEnabled(true);
                                    wTvRecord.setEnabled(true);
                                    wTvRecord1.setEnabled(true);
                                    wImbFullScreenRecord.setEnabled(true);
                                    wImPlay.setEnabled(true);
                                    wImSound.setEnabled(true);
                                    wCtvVideoDefintionSelect.setEnabled(true);
                                    wImScreenDisplay.setEnabled(true);
                                    if (isPermission2) {
                                        wIvPtz.setEnabled(true);
                                    }
                                }
                            });
                            if (ret >= 0) {
                                // Sets the resolution from the reported channel before isFist arms
                                // decoder creation, so the decoder is configured with it.
                                setVideoDefintion(channel);
                                videoBufs.clear();
                                isFist = Boolean.TRUE;
                                if (videoTool.playVieo() == Boolean.FALSE) {
                                    handlerUtil.sendEmptyMessage(1001);
                                } else {
                                    // Sets a 16 kHz default for recording until playAudio supplies
                                    // the stream's real rate.
                                    mLocalRecording.setAudioEnvironment(16000, Audiochannels, Audiobitrate);
                                    playMark = true;
                                    // sound() toggles the audio stream (normally from off to on).
                                    // openSpeaker or closedSpeaker then set isSoundShow explicitly
                                    // from the saved preference, so the speaker matches what the
                                    // user last chose.
                                    sound();
                                    if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(CloudCameraVideoActivity.this))) {
                                        openSpeaker();
                                    } else {
                                        closedSpeaker();
                                    }
                                    // Sends the phone's time and hour offset to the device once
                                    // playback is running.
                                    synchronizeTime();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps a stream channel to a size and label: 1 gives 1280x720 "super", 3 gives 640x480 "high",
     * 5 gives 352x240 "standard". Any other channel keeps the previous values, and both resolution
     * buttons are relabelled on the UI thread.
     */
    public void setVideoDefintion(int channel) {
        if (channel == 1) {
            video_width = 1280;
            video_height = 720;
            mVideoDefinitionStatus = "super";

        } else if (channel == 3) {
            video_width = 640;
            video_height = 480;
            mVideoDefinitionStatus = "high";

        } else if (channel == 5) {
            video_width = 352;
            video_height = 240;
            mVideoDefinitionStatus = "standard";

        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (mVideoDefinitionStatus) {
                    case "super":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_super);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_super);
                        break;
                    case "high":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_high);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_high);
                        break;
                    case "standard":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        break;
                }
            }
        });
    }


    /**
     * 监听
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Requests microphone permission on every touch; the result callbacks are empty, so
            // the check on the next line decides.
            PermissionsUtils.getInstance().chekPermissions(CloudCameraVideoActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionsResult, 999);
            // Acts only while playing and while the permission is not denied (-1 is
            // PERMISSION_DENIED); otherwise the touch falls through.
            if (playMark && (ContextCompat.checkSelfPermission(CloudCameraVideoActivity.this, Manifest.permission.RECORD_AUDIO) != -1)) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下的时候事件
                    voice();
                    wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice_focus));
                    wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_ipc_voice_selector));
                    wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice_click));
                    hideFullScreenWeghit.endHideTimer();
                    wImVioceAnimation.setVisibility(View.VISIBLE);
                    // While talking, the speaker is muted without clearing isSoundShow, so release
                    // can restore it.
                    if (isSoundShow) {
                        //静音
                        if (videoTool != null) {
                            videoTool.stopPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(201, 100);
                        }
                    }
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    //松开的时候事件
                    voice();
                    wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice));
                    wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_voice_normal));
                    wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice));
                    hideFullScreenWeghit.startHideTimer();
                    wImVioceAnimation.setVisibility(View.GONE);
                    // On release the speaker goes back to whatever isSoundShow says, and the icon
                    // preference is re-saved through 200 or 201.
                    if (isSoundShow) {
                        //开声音
                        if (videoTool != null) {
                            videoTool.startPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(200, 100);
                        }
                    } else {
                        //静音
                        if (videoTool != null) {
                            videoTool.stopPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(201, 100);
                        }
                    }
                }
                // The gesture is consumed while talk is available so that the up event still
                // arrives here.
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ctv_full_screen_video_defintion_select:
                    // Each resolution button toggles its own popup and re-colors the current
                    // choice.
                    if (wCtvFullScreenVideoDefintionSelect.isChecked()) {
                        wCtvFullScreenVideoDefintionSelect.setChecked(false);
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    } else {
                        wCtvFullScreenVideoDefintionSelect.setChecked(true);
                        wLyFullScreenDefinitionSelect.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.ctv_video_duration_select:
                    if (wCtvVideoDefintionSelect.isChecked()) {
                        wCtvVideoDefintionSelect.setChecked(false);
                        wRlVideoDefinition.setVisibility(View.GONE);
                    } else {
                        wCtvVideoDefintionSelect.setChecked(true);
                        wRlVideoDefinition.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.im_lens:
                    // A selected lens icon means the lens is open, so a tap sends 1 (close);
                    // otherwise it sends 0 (open). Both require isLensCmd, else a wait toast.
                    if (wImLens.isSelected()) {
                        if (isLensCmd) {
                            mEnable = 1;
                            DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                            ptzCommandSetReq(mEnable);
                        } else {
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_open_lens));
                        }
                    } else {
                        if (isLensCmd) {
                            mEnable = 0;
                            DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                            ptzCommandSetReq(mEnable);
                        } else {
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_close_lens));
                        }
                    }
                    break;
                case R.id.im_play:
                case R.id.imb_full_screen_play:
                    // Pause stops the decode loop, and playVideo then stops queuing frames. Resume
                    // drops queued frames first so decoding restarts on fresh data.
                    if (!wImPlay.isSelected() && !wImbFullScreenPlay.isSelected()) {
                        videoThrea.pauseThread();
                        wImPlay.setSelected(Boolean.TRUE);
                        wImbFullScreenPlay.setSelected(Boolean.TRUE);
                    } else {
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        wImPlay.setSelected(Boolean.FALSE);
                        wImbFullScreenPlay.setSelected(Boolean.FALSE);
                    }
                    // These toggles flip from the current state rather than setting it; snapshot
                    // is disabled and record toggled with each pause or resume.
                    wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    wTvSnapshot.setEnabled(wImPlay.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    wImbFullScreenSnapshot.setSelected(wImbFullScreenSnapshot.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    wTvRecord.setEnabled(wTvRecord.isEnabled() ? Boolean.FALSE : Boolean.TRUE);
                    wTvRecord1.setEnabled(wTvRecord1.isEnabled() ? Boolean.FALSE : Boolean.TRUE);
                    wImbFullScreenRecord.setEnabled(wImbFullScreenRecord.isEnabled() ? Boolean.FALSE : Boolean.TRUE);
                    break;
                case R.id.im_refresh:
                    DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.device_In_reset), false);
                    // The dialog is dismissed after 15 s regardless of any reply to command 35.
                    new CountDownTimer(15000, 1000) {
                        @Override
                        public void onFinish() {
                            DialogMaker.dismissProgressDialog();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                    }.start();
                    ptzCommandReq(35);
                    break;
                case R.id.im_screen_display:
                case R.id.imb_full_screen_display:
                    // Only requests the orientation; onConfigurationChanged does the resizing.
                    screenDisplay();
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.im_sound:
                case R.id.imb_full_screen_sound:
                    playSound();
                    break;
                case R.id.im_video_data:
                    RemoteVideoActivity.start(CloudCameraVideoActivity.this, deviceDetailVo);
                    break;
                case R.id.imb_full_screen_record:
                case R.id.iv_record:
                case R.id.iv_record_1:
                    record();
                    break;
                case R.id.imb_full_screen_snapshot:
                case R.id.iv_snapshot:
                    // Ignored while the snapshot button is selected, which happens during pause
                    // and during its 500 ms flash after a capture.
                    if (!wTvSnapshot.isSelected() && !wImbFullScreenSnapshot.isSelected()) {
                        snapshot();
                    }
                    break;
                case R.id.iv_cloud_camera_save:
                    // Opens the purchase screen for service "0" (cloud storage) and request code
                    // 10, so a returned detail object is picked up in onActivityResult.
                    ValueAddedServicesBuyActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.iv_human_detection:
                    ValueAddedServicesBuyActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, "1", 10);
                    break;
                case R.id.iv_ptz:
                    // Toggles the joystick panel and keeps the PTZ button's selected state in step
                    // with it.
                    if (wRlJoystickView.getVisibility() == View.VISIBLE) {
                        wRlJoystickView.setVisibility(View.GONE);
                        wIvPtz.setSelected(false);
                    } else {
                        wRlJoystickView.setVisibility(View.VISIBLE);
                        wIvPtz.setSelected(true);
                    }
                    break;
                case R.id.iv_right:
                    if (isPermission4) {
                        NewCloudCameraSettingActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, isLensopen, 10);
                    } else {
                        CustomToast.showToast(CloudCameraVideoActivity.this, getString(R.string.str_no_permission));
                    }
                    break;
                case R.id.ly_all_intelligent_detection:
                    MotionDetectionAllImageActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, "3");
                    break;
                case R.id.ly_all_video:
                    if (mCloudSaveStatusData != null) {
                        CloudCameraAllVideoActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, mCloudSaveStatusData, "0");
                    }
                    break;
                case R.id.quick_screenshot:
                    // Opens whatever the floating thumbnail last showed, according to
                    // mSnapshotType, then hides the thumbnail.
                    if (mSnapshotType == 1) {
                        CloudCameraCloudVideoPlayActivity.start(CloudCameraVideoActivity.this, videoInfo, getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        SnapshotLocalActivity.start(CloudCameraVideoActivity.this, snapshots, 0, 2, 16);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.tv_device_reconnect:
                    // Restarts the existing client's session; the outcome arrives again through
                    // P2pState.
                    P2PUtil.mClientP2P.start();
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_full_screen_high_definition:
                case R.id.tv_high_definition:
                    // Each resolution choice updates both labels at once and closes both popups.
                    // It then sends quality byte 3, 5 or 1 for channel 0, the same codes
                    // setVideoDefintion maps back to sizes.
                    mVideoDefinitionStatus = "high";
                    wCtvVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 3);
                    break;
                case R.id.tv_full_screen_standard_definition:
                case R.id.tv_standard_definition:
                    mVideoDefinitionStatus = "standard";
                    wCtvVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 5);
                    break;
                case R.id.tv_full_screen_super_definition:
                case R.id.tv_super_definition:
                    mVideoDefinitionStatus = "super";
                    wCtvVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 1);
                    break;
                case R.id.tv_left:
                    // Finishes directly; onPause then stops video through StopVideo.
                    finish();
                    break;
                case R.id.tv_lens_open:
                    // The board's open button always sends 0 (open) and is subject to the same
                    // isLensCmd gate.
                    if (isLensCmd) {
                        mEnable = 0;
                        DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                        ptzCommandSetReq(mEnable);
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_close_lens));
                    }
                    break;
                case R.id.tv_quick_review_day:
                    if (mCloudSaveStatusData != null) {
                        // Needs the storage status for its recordTime, so it does nothing before
                        // requestCloudSaveStatus succeeds.
                        CloudCameraHistoryPlaybackActivity.start(CloudCameraVideoActivity.this, deviceDetailVo.getDeviceNo(), mCloudSaveStatusData.getRecordTime());
                    }
                    break;
                case R.id.tv_title1:
                    tvTitle1Status();
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_title2:
                    tvTitle2Status();
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the device's answer to updatePassWord: 0 means the camera accepted the new pwd,
     * which is then saved to the server by submit.
     */
    private UpdatePwdListener updatePwdCallBack = new UpdatePwdListener() {
        @Override
        public void updatePassWordResult(final int result) {
            DialogMaker.dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                    if (result == 0) {
                        submit(pwd);
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    /**
     * Drives the screen from the connection state. A non-negative state creates the play tool and
     * continues; -1 asks for a password; other negatives stop the client and show the offline
     * cover.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String p2pUid, final int state) {
            if (state >= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        DialogMaker.dismissProgressDialog();
                    }
                });
                // mP2pflag and videoTool let onResume and the lens-open path restart playback
                // later.
                mP2pflag = true;
                videoTool = P2pFactory.createVideoPlayTool(p2pUid, P2PUtil.mClientP2P, playVideoCallBack);
                videoTool.setVideoPlayStatusListener(videoPlayStatusCallBack);
                deviceDetailVo.setOnline(0);
                // The password that just worked is cached so initData uses it next time.
                DataUtil.getInstance().addDeviceCache(CloudCameraVideoActivity.this, pwdKey, pwd);
                if (!deviceDetailVo.isAp() && isAdmin) {
                    //仍是默认密码时要求管理员修改
                    if (!"DEFAULT_DEVICE_PASSWORD".equals(pwd) && !"SECONDARY_DEFAULT_PASSWORD".equals(pwd)) {
                        if (3 == deviceDetailVo.getType()) PTZCommandGetReq(); else requestPlayVideo(); // lens state first: it starts the play when open
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wVideoProgressBar.setVisibility(View.GONE);
                            }
                        });
                        updatedefaultPwd();
                    }
                } else {
                    if (3 == deviceDetailVo.getType()) PTZCommandGetReq(); else requestPlayVideo();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
                DialogMaker.dismissProgressDialog();
                // -1 is the wrong-password state. The cover stays hidden, and the dialog
                // reconnects with what the user types.
                if (state == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        }
                    });
                    reconnect();
                } else if (state < 0) {
                    // Any other negative state stops the client; the user can restart it with the
                    // reconnect button on the cover.
                    if (P2PUtil.mClientP2P != null) {
                        P2PUtil.mClientP2P.stop();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                            if (state == -2) {
                                ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.device_offline_toast));
                                wTvDeviceOfflineContext.setText(getString(R.string.device_offline));
                            } else {
                                wTvDeviceOfflineContext.setText(getString(R.string.unknown_error));
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Packs the periodic link statistics into a JSON message 301 for MyHandler, because this
     * callback does not run on the UI thread.
     */
    VideoPlayStatusListener videoPlayStatusCallBack = new VideoPlayStatusListener() {
        @Override
        public void getVideoStatus(int fps, int quality, int rssi, int electricity) {
            try {
                // sessionInfo is refetched when the counter reaches 10 (callbacks 1–9 reuse it),
                // and sooner if none has been fetched yet.
                second++;
                //每10次回调刷新一次会话信息
                if (second >= 10) {
                    if (P2PUtil.mClientP2P != null) {
                        sessionInfo = P2PUtil.mClientP2P.checkSessionInfo();
                    }
                    second = 0;
                } else if (sessionInfo == null && P2PUtil.mClientP2P != null) {
                    sessionInfo = P2PUtil.mClientP2P.checkSessionInfo();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("quality", quality).put("rssi", rssi).put("fps", fps)
                        .put("model", sessionInfo.getMode()).put("electricity", electricity);
                Message msg = Message.obtain();
                msg.what = 301;
                msg.obj = jsonObject;
                handlerUtil.sendMessage(msg);
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Receives each encoded frame. It gates decoder creation, triggers the cover capture, feeds
     * the recorder and queues the frame for VideoThread.
     */
    final PlayVideoListener playVideoCallBack = new PlayVideoListener() {
        @Override
        public void playVideo(byte[] videoData, byte[] frameHead, int length, int timestamp) {
            byte frameFlag = frameHead[2];
            // Timestamp divided by 1000 gives whole seconds; for example, 65432 becomes 65.
            videoTime = timestamp / 1000;
            if (isFist) {
                //首帧必须是SPS(0x67)或VPS(0x40)才能初始化解码器
                if (videoData[4] != 103 && videoData[4] != 64) {
                    return;
                }
                // The frame header, not the payload, chooses the codec. Message 303 has no case in
                // MyHandler.
                initMediaCodec(frameHead);
                isFist = false;
                handlerUtil.sendEmptyMessage(303);
            }
            if (!isCover) {
                Preview();
            }
            // The recorder gets its own copy, and an I-frame copy is kept as the parser buffer
            // that describes the stream.
            byte[] frame = new byte[videoData.length];
            System.arraycopy(videoData, 0, frame, 0, frame.length);
            AVFrameHead head = new AVFrameHead(frameHead);
            if (head.isIFrame()) {
                mLocalRecording.setParserBuffer(frame);
            }
            if (isRecordShow) {
                if (!isRecordVideoFirst) {
                    isRecordVideoFirst = true;
                }
                if (mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(frame, frame.length, head.isIFrame());
                }
            }
            try {
                // Frames that arrive while paused are dropped instead of queued. Because the queue
                // is unbounded, put never waits in practice.
                if (!videoThrea.pause) {
                    videoBufs.put(videoData);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void playAudio(byte[] audioData) {
            // The first audio packet replaces the 16 kHz default with the tool's actual sample
            // rate.
            if (!isInitAudioEnvironment) {
                mLocalRecording.setAudioEnvironment(videoTool.getSampleRate(), Audiochannels, Audiobitrate);
                isInitAudioEnvironment = true;
            }
            // Audio is written only after a video frame has been seen during this recording, and
            // only while recording.
            if (isRecordShow && isRecordVideoFirst && audioData != null) {
                try {
                    mLocalRecording.recodeAudioFrame(audioData, audioData.length, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Both results are ignored; the talk handler re-checks the granted permission on every touch.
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
     * Toggles the device audio stream on or off. If audio is currently off while talk is running,
     * talk is stopped first.
     */
    private void sound() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        //不播放音频，正在通话，则停止通话
        if (isSoundShow == false && isTalkShow == true) {
            stopTalk();
        }
        if (isRecordShow == true) {
            isSoundShow = isSoundShow ^ true;
            if (isSoundShow) {
                startSound();
            } else {
                closeSound();
            }
        } else {
            isSoundShow = isSoundShow ^ true;
            if (isSoundShow) {
                startSound();
            } else {
                closeSound();
            }
        }
    }

    /**
     * Toggles only speaker playback through open or closedSpeaker; the audio stream itself keeps
     * running.
     */
    private void playSound() {
        isSoundShow = isSoundShow ^ true;
        if (isSoundShow) {
            openSpeaker();
        } else {
            closedSpeaker();
        }
    }

    private void openSpeaker() {
        if (videoTool == null) {
            return;
        }
        // After 100 ms MyHandler case 200 updates the icons and saves "1" as the preference;
        // closedSpeaker's 201 removes it.
        videoTool.startPlaySound();
        isSoundShow = true;
        handlerUtil.sendEmptyMessageDelayed(200, 100);
    }

    private void closedSpeaker() {
        if (videoTool == null) {
            return;
        }
        videoTool.stopPlaySound();
        isSoundShow = false;
        handlerUtil.sendEmptyMessageDelayed(201, 100);
    }

    private void voice() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        isTalkShow = isTalkShow ^ true;
        if (isTalkShow) {
            startTalk();
        } else {
            stopTalk();
        }
    }

    /**
     * Starts or stops a local MP4 recording. It does nothing without a playing stream, and
     * stopping is refused before 5 s of stream time.
     */
    private void record() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Length in stream seconds. For example, started at videoTime 120 and tapped at 123 gives
        // 3, which is under 5, so it only toasts.
        int recordTime = videoTime - startTime;
        if (isRecordShow && recordTime < 5) {
            ToastUtil.showToast(this, getString(R.string.srt_device_video_record));
            return;
        }
        isRecordShow = isRecordShow ^ true;
        if (isRecordShow) {
            isRecordVideoFirst = false;
            //开始录像，设置状态值 为正在录像
            isRecordShow = true;
            // Files go to RECORD_FILE_PATH/<uid>/Record/<epoch millis>.mp4; the folder is created
            // on first use.
            galleryPath = Config.RECORD_FILE_PATH + File.separator + uid + File.separator + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoFileName = System.currentTimeMillis() + ".mp4";
            strPath = galleryPath + videoFileName;
            // The writer starts on a pool thread; only a successful start posts 1005, which shows
            // the clock and sets startTime.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (startRecording(strPath, true) == true) {
                        handlerUtil.sendEmptyMessageDelayed(1005, 100);
                    }
                }
            });

        } else {
            //停止录像
            isRecordShow = false;
            isRecordShow = Boolean.FALSE;
            wTvRecordTime.setVisibility(View.GONE);
            // A media scan makes the finished file visible to other apps.
            if (strPath != null)
                scanFile(this, strPath);
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
            try {
                // The row is saved before the writer stops, while startTime still holds the start
                // for the duration.
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setUid(uid);
                // Builds the thumbnail from the finished file and shows it with type 1, so a tap
                // opens this recording.
                Bitmap Thumbnail = getVideoThumb(strPath, recordTime);
                wQuickScreenshot.setImageBitmap(Thumbnail);
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Record buttons flip their selected state on every accepted start or stop.
        wTvRecord.setSelected(wTvRecord.isSelected() ? Boolean.FALSE : Boolean.TRUE);
        wTvRecord1.setSelected(wTvRecord1.isSelected() ? Boolean.FALSE : Boolean.TRUE);
        wImbFullScreenRecord.setSelected(wImbFullScreenRecord.isSelected() ? Boolean.FALSE : Boolean.TRUE);
    }

    /**
     * Inserts a database row for the recording using strPath and galleryPath from record(). It
     * then resets startTime, hides the clock and removes pending timer messages, which ends the
     * clock loop.
     */
    public void saveVideoRec(String videoFileName) {
        String videoRecorgingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = timeStamp + ".jpg";
        //录像截图的存储路径
        String imageFilePath = galleryPath + imageFileName;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setPath(strPath);
        videoInfo.setUid(P2PUtil.mClientP2P.getUid());
        videoInfo.setCreateDate(videoRecorgingTime);
        videoInfo.setFileName(videoFileName);
        videoInfo.setDeviceName(deviceDetailVo.getDeviceName());
        // Duration is videoTime - startTime, in stream seconds.
        videoInfo.duration = (videoTime - startTime);
        videoInfo.setImageFilePath(imageFilePath);
        Log.e("录像时长:", String.valueOf(videoTime - startTime));
        VideoRecordingTableImpl videoRecordingTableImpl = new VideoRecordingTableImpl(this);
        videoRecordingTableImpl.insertVideo(videoInfo);
        startTime = 0;
        wTvRecordTime.setVisibility(View.GONE);
        handlerUtil.removeMessages(MSG_RECORD_TIMER);
    }


    /**
     * 开始录像
     *
     * @param path
     * @param audio
     */
    public boolean startRecording(String path, boolean audio) {
        // mRecvVideoCodec tells the writer which codec the stream uses; it stays 0 if no decoder
        // has been created yet.
        return mLocalRecording.startRecording(mRecvVideoCodec, path, audio);
    }

    /**
     * 停止录像
     */
    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }

    /**
     * Android系统多媒体数据库的更新
     *
     */
    private static void scanFile(Context context, String filePath) {
        // The media scanner broadcast asks Android to index this file so galleries list it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    /**
     * Captures a still from the live stream, stores it in the snapshot table, plays the shutter
     * sound and shows the floating thumbnail.
     */
    private void snapshot() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Taps less than 1000 ms after the previous capture are ignored.
        if (System.currentTimeMillis() - snapShotTimeLast < 1000) {//判断点击两次的时间
            return;
        }
        wQuickScreenshot.setVisibility(View.GONE);
        // A pending thumbnail from an earlier capture is snapped back to full size and its timer
        // cancelled before the new one starts.
        if (countDownTimer != null) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? Boolean.FALSE : Boolean.TRUE);
        snapShotTimeLast = System.currentTimeMillis();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Saved as RECORD_FILE_PATH/<uid>/Snapshot/<epoch millis>.jpg by the play tool.
                String path = Config.RECORD_FILE_PATH + File.separator + P2PUtil.mClientP2P.getUid() + File.separator + "Snapshot" + File.separator;
                String fileName = System.currentTimeMillis() + ".jpg";
                videoTool.screenshots(path, fileName, new ScreenshotListener() {
                    @Override
                    public void screenshots(final boolean b, final String path, final String fileName) {
                        // The result comes back on a tool thread and is moved to the UI thread
                        // through the handler.
                        handlerUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                if (b) {
                                    String captureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                    //获取数据，立刻更新
                                    SnapshotInfo snapshotInfo = new SnapshotInfo(fileName, path, P2PUtil.mClientP2P.getUid(), captureTime, P2PUtil.mClientP2P.getName());
                                    SnapshotTableImpl snapshotTableImpl = new SnapshotTableImpl(CloudCameraVideoActivity.this);
                                    snapshotTableImpl.insertSnapshot(snapshotInfo);
                                    shootSound();
                                    // Disk caching is off, so the thumbnail always reads the new
                                    // file from disk.
                                    Glide.with(CloudCameraVideoActivity.this).setDefaultRequestOptions(
                                            new RequestOptions()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)//不设置缓存
                                                    .error(R.color.transparent)
                                                    .placeholder(R.color.transparent))
                                            .load("file://" + path)
                                            .into(wQuickScreenshot);
                                    QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);
                                    snapshots = new ArrayList<>();
                                    snapshotInfo.setPath("file://" + path);
                                    Snapshot snapshot = new Snapshot();
                                    snapshot.setDateTime(snapshotInfo.getCreateDate());
                                    snapshot.setFileName(snapshotInfo.getFileName());
                                    snapshot.setPath(snapshotInfo.getPath());
                                    snapshot.setUid(snapshotInfo.getUid());
                                    snapshots.add(snapshot);
                                } else {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.str_device_videos_picture_error));
                                }
                            }
                        });
                    }
                });
            }
        });

        // 用户视觉驻留
        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Undoes the earlier toggle 500 ms later, so the button flashes and leaves its
                // selected state unchanged.
                wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? Boolean.FALSE : Boolean.TRUE);
            }
        }, 500);
    }

    /**
     * Plays the system camera click when the notification stream volume is not zero; any failure
     * is ignored.
     */
    public void shootSound() {
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            if (volume != 0) {
                if (shootMP == null) {
                    shootMP = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                }
                if (shootMP != null) {
                    shootMP.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void screenDisplay() {
        // Flips between forced landscape and forced portrait according to the current viewMode.
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private void startSound() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // startAudio runs off the UI thread. A non-zero code posts 100 (a toast with the
                // code); success posts 304, which re-applies the saved speaker preference.
                int ret = videoTool.startAudio();
                if (ret != 0) {
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.arg1 = ret;
                    handlerUtil.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 304;
                    msg.arg1 = ret;
                    handlerUtil.sendMessage(msg);
                }
            }
        });
    }

    private void closeSound() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    videoTool.stopAudio();
                }
            }

        });
    }

    private void startTalk() {
        isTalkShow = true;
        videoTool.startAudioTalk(new AudioTalkActionListener() {
            @Override
            public void startRet(int ret) {
                // Failure posts 203, which toasts and re-enables the alternate voice button.
                // MyHandler has no case for 202, so a successful start changes nothing on screen.
                int action = 202;
                if (ret < 0) {
                    action = 203;
                }
                Message msg = Message.obtain();
                msg.what = action;
                msg.arg1 = ret;
                handlerUtil.sendMessage(msg);
            }
        });
    }

    private void stopTalk() {
        isTalkShow = false;
        // The stop result is ignored.
        videoTool.stopAudioTalk(new AudioTalkActionListener() {
            @Override
            public void startRet(int ret) {
            }
        });
    }


    /**
     * Sends a resolution change for a channel on a pool thread; the device's answer is ignored.
     */
    private void SetIPNCStreamCtrl(final int channel, final byte q) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    P2PUtil.mClientP2P.setIPNCStreamCtrl(channel, q, new SetVideoSharpnessListener() {
                        @Override
                        public void setVideoSharpnessResult(int ret) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 密码重连
     */
    private void reconnect() {
        // Password prompt shown when the device rejects the password. Cancel closes the screen;
        // confirm reconnects with the trimmed text.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false).setTitle(R.string.str_check_pwd).setView(view)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudCameraVideoActivity.this.finish();
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
        // The positive listener is replaced after show() so that an empty entry can keep the
        // dialog open instead of closing it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }
                connect(pwd.trim());
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改默认密码
     */
    private void updatedefaultPwd() {
        // Forced change of a default password. Cancel, or Back without repeat, closes the screen.
        // Touches outside are ignored.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd_1 = (EditText) view.findViewById(R.id.et_pwd_1);
        final EditText etPwd_2 = (EditText) view.findViewById(R.id.et_pwd_2);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_set_pwd).setView(view)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudCameraVideoActivity.this.finish();
                    }
                })
                .create();

        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd_1.getText().toString().trim();
                String pwd2 = etPwd_2.getText().toString().trim();
                // Checks run in order: empty, mismatch between the two fields, the one weak
                // literal, then length 6–12. For example, "abc12" passes the first three and fails
                // on length 5.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }
                if (!pwd.equals(pwd2)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                    return;
                }
                if (pwd.equals("123456")) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_easy);
                    return;
                }
                if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_tips);
                    return;
                }
                // The old password is the one cached under pwdKey when the connection succeeded.
                // The device's answer arrives through updatePwdCallBack.
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String oldPwd = DataUtil.getInstance().getDeviceCache(CloudCameraVideoActivity.this, pwdKey);
                        P2PUtil.mClientP2P.updatePassWord(oldPwd, pwd);
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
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
     * Set in P2pState once a session has come up; onResume and lens opening use it to decide
     * whether to replay.
     */
    private boolean mP2pflag;

    /**
     * Starts or restarts the P2P session for uid and registers the password-change listener on the
     * client it produces; results arrive in p2pListener.
     */
    private void connect(String pwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);
        P2PUtil.startP2PClient(uid, pwd, CustomName, p2pListener);
        P2PUtil.mClientP2P.setUpdatePwdListener(updatePwdCallBack);
    }

    public void showAlertDialog(int resId) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(resId).setCancelable(false)
                .setPositiveButton(R.string.str_confirm, null)
                .show();
    }

    /**
     * Sends epoch seconds, cast to int, and an hour offset to the device on a pool thread; the
     * reply is ignored.
     */
    private void setTimeReq(final long time, final int q) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    P2PUtil.mClientP2P.setTime((int) time, q, new SetTimeListener() {
                        @Override
                        public void setTimeResult(int ret) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches up to 8 cloud recordings starting today and shows them in the horizontal list. It
     * needs mCloudSaveStatusData to be set, because its recordTime goes into the request.
     */
    public void requestAllCloudVideoListData() {
        mCloudVideoDataList.clear();
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("startTime", date);
        params.put("recordTime", mCloudSaveStatusData.getRecordTime());
        params.put("limit", 8);
        Type type = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/camera/all/playback/list", params, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    mCloudVideoDataList.addAll((Collection<CloudHistoryPlayBackBean>) baseVo.getResult());
                    ArrayList<CloudHistoryPlayBackBean> list = new ArrayList<>();
                    // The adapter gets at most the first 8 entries. Clicks index the full list,
                    // whose first 8 positions are the same items.
                    if (mCloudVideoDataList.size() > 8) {
                        list.addAll(mCloudVideoDataList.subList(0, 8));
                    } else {
                        list.addAll(mCloudVideoDataList);
                    }
                    if (mCloudVideoDataList.size() == 0) {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.VISIBLE);
                    } else {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.GONE);
                    }
                    rlAdapter = new CloudCameraVideoHorizpntalRlAdapter(CloudCameraVideoActivity.this, list);
                    wHorizontalRecyclerviewVideo.setAdapter(rlAdapter);
                    rlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            CloudCameraCloudVideoPlayActivity.start(CloudCameraVideoActivity.this, mCloudVideoDataList.get(position), getString(R.string.cloud_video_play), 17);
                        }
                    });
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Loads the first page of 10 motion-detection messages (event 3, type 3) for today, formatted
     * yyyy-MM-dd. It uses the detail object's device number and falls back to the list item's.
     */
    public void requestMotionDetectionListData() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("startTime", DateUtil.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd"));
        params.put("event", "3");
        params.put("type", "3");
        params.put("pageSize", "10");
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            params.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            params.put("deviceNo", deviceVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/message/list", params, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() != null) {
                        mMotionDetectionVideoList.clear();
                        // The list is replaced in place so the adapter built in initView sees the
                        // new items.
                        mMotionDetectionVideoList.addAll((Collection<MotionDetectionVideoBean>) ((BaseListVo) baseVo.getResult()).getResult());
                        motionDetectionRlAdapter.notifyDataSetChanged();
                        if (mMotionDetectionVideoList.size() > 0) {
                            wRlIntelligentDetectionNull.setVisibility(View.GONE);
                        } else {
                            wRlIntelligentDetectionNull.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, baseVo.getMessage());
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Hides the intelligent-detection section unless the server returns a status and both the zone
     * and language checks pass.
     */
    public void requestDeviceDetectionStatus() {
        RequestDataBase params = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            params.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            params.put("deviceNo", deviceVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/detection/status", params, type, new HttpCallback() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() == null || !TimeZone.getDefault().getID().equals("Asia/Shanghai")
                            || !LocaleUtils.getUserLocale(CloudCameraVideoActivity.this).getLanguage().equals("zh")) {
                        wViewAllVideo.setVisibility(View.GONE);
                        wRlIntelligentDetectionSave.setVisibility(View.GONE);
                        wRlIntelligentDetectionNull.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Marks cloud storage as active only when the returned end time in epoch millis is later than
     * now.
     */
    public void requestCloudSaveStatus() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/storage/status", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    //云存服务未过期
                    if (baseVo.getResult() != null && ((CloudSaveStatusBean) baseVo.getResult()).getEndTime() > Calendar.getInstance().getTime().getTime()) {
                        mCloudSaveStatusData = (CloudSaveStatusBean) baseVo.getResult();
                        deviceDetailVo.setIsCloudSaveStatus(true);
                    } else {
                        deviceDetailVo.setIsCloudSaveStatus(false);
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Each command gets a new task on FULL_TASK_EXECUTOR, since an AsyncTask instance can run only
     * once.
     */
    private void ptzCommandReq(int control) {
        new PTZCommandReq(control).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Only the owner of a cloud device is offered the format, through two confirmations in a row.
     */
    private void cardException() {
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId()) && !isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                    .setMessage(getString(R.string.format_sd_card))
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formatSdDialog();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    public void formatSdDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                    .setMessage(R.string.str_confirm_format_sd)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading dialog stays up until SetFormatSdCardTask's result
                            // dismisses it.
                            buildBean = DialogUIUtils.showLoading(CloudCameraVideoActivity.this, getString(R.string.str_format_sd_tips), false, true, false, true);
                            buildBean.show();
                            setFormatSdCardReq();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    private void setFormatSdCardReq() {
        new SetFormatSdCardTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void PTZCommandGetReq() {
        new PTZCommandGetReq().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void ptzCommandSetReq(int enable) {
        new PTZCommandSetReq(enable).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Pins a launcher shortcut on API 26 and later when the launcher supports pinning. The intent
     * carries the seven extras onCreate reads when EXTRA_DATA is absent.
     */
    private void createShortCut() {
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(SHORTCUT_SERVICE);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutIntent = new Intent(this, CloudCameraVideoActivity.class);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                shortcutIntent.putExtra("deviceName", deviceVo.getDeviceName());
                shortcutIntent.putExtra("deviceNo", deviceVo.getDeviceNo());
                shortcutIntent.putExtra("password", deviceVo.getPassword());
                shortcutIntent.putExtra("sn", deviceVo.getSn());
                shortcutIntent.putExtra("tid", deviceVo.getId());
                shortcutIntent.putExtra("userId", deviceVo.getUserId());
                shortcutIntent.putExtra("version", deviceVo.getVersion());
                ShortcutInfo info = new ShortcutInfo.Builder(this, "shortcutid")
                        .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher))
                        .setShortLabel(wTvTitle.getText())
                        .setIntent(shortcutIntent)
                        .build();
                //快捷方式创建成功后的回调
                Intent callbackIntent = new Intent(this, ShortcutInfoService.class);
                callbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                callbackIntent.putExtra("EXTRA_DATA", deviceVo);
                shortcutManager.requestPinShortcut(info,
                        PendingIntent.getBroadcast(this, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
            }
        }
    }

    /**
     * 截取视频封面
     */
    private void Preview() {
        // Saves a cover image as FILE_PATH/<uid>/<deviceNo> each time it runs; the callback only
        // sets isCover and logs.
        String path = DeviceInformationConstants.FILE_PATH + deviceDetailVo.getUid() + File.separator;
        videoTool.screenshots(path, deviceDetailVo.getDeviceNo(), new ScreenshotListener() {
            @Override
            public void screenshots(final boolean result, final String filePath, String fileName) {
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        isCover = true;
                        if (result) {
                            Log.d("截取路径", filePath);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the thumbnail type, then shrinks the full-size overlay to 30% and moves it toward a
     * corner. Example: a 1080x600 surface gives translationX -356.4 and translationY 186.
     */
    private void QuickScreenshotZoomOutAnimator(final ImageView imageView, int mSnapshotType) {
        this.mSnapshotType = mSnapshotType;
        imageView.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale X and Y run together for 300 ms, then both translations start together once
        // scaling ends.
        animatorSet.play(scaleX).with(scaleY).before(translationX).before(translationY);
        animatorSet.setDuration(300);
        animatorSet.start();
        // After 3 s the thumbnail is restored to full size and hidden; snapshot can cancel this
        // earlier.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onFinish() {
                QuickScreenshotZoomAnimator(imageView);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * Resets scale to 1 and translation to 1 px within 10 ms, so the next zoom-out starts from
     * full size.
     */
    private void QuickScreenshotZoomAnimator(ImageView view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "translationX", 1f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(10);
        animatorSet.play(scaleX).with(scaleY).before(translationX).before(translationY);
        animatorSet.start();
    }

    private void deviceUserList() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<List<UserPermissionBean>>>() {
        }.getType();
        // In the login mode checked here no request is made, so the permission flags cleared by
        // onResume stay false.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/user/list", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    userPermissionBeanList.clear();
                    userPermissionBeanList.addAll((Collection<UserPermissionBean>) baseVo.getResult());
                    UserPermissionBean userPermissionBean = new UserPermissionBean();
                    // Picks the last entry whose user id matches the logged-in account. If none
                    // matches, the empty bean has no permissions and the error toast shows.
                    for (int i = 0; i < userPermissionBeanList.size(); i++) {
                        if (AccountUtil.getInstance().getAccountInfo(CloudCameraVideoActivity.this).getUserId() == userPermissionBeanList.get(i).getUserId()) {
                            userPermissionBean = userPermissionBeanList.get(i);
                        }
                    }
                    if (userPermissionBean.getPermissions() != null) {
                        try {
                            // Permissions are a JSON array; the strings "2", "3" and "4" re-enable
                            // the matching flag and other codes are ignored.
                            JSONArray jsonArray = new JSONArray(userPermissionBean.getPermissions());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                switch (jsonArray.get(i).toString()) {
                                    case "2":
                                        isPermission2 = true;
                                        break;
                                    case "3":
                                        isPermission3 = true;
                                        break;
                                    case "4":
                                        isPermission4 = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomToast.showToast(CloudCameraVideoActivity.this, getString(R.string.str_share_error));
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 同步手机时间和时区到设备
     */
    private void synchronizeTime() {
        try {
            // Whole-hour offset that truncates; for example, UTC+5:30 gives 19800000 ms / 1000 /
            // 3600 = 5.
            int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600;
            setTimeReq(Calendar.getInstance().getTime().getTime() / 1000, timeZone);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Owns the landscape overlay's auto-hide. Taps and talk release call startHideTimer, talk
     * press calls endHideTimer, and HideHandler performs the hide.
     */
    public class HideFullScreenWeghit {
        public HideFullScreenWeghit() {
            // Builds the handler on the thread that constructs this object, which is the UI thread
            // in initView.
            mHideHandler = new HideHandler();
        }

        public class HideHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Slides the controls down or right by two of their own sizes while hiding them.
                // It also hides the landscape container and closes the resolution popup if it is
                // open.
                if (msg.what == CloudCameraVideoActivity.MSG_HIDE) {
                    mAgainTag = false;
                    Animation animationHide_1 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 2f);
                    animationHide_1.setDuration(350);
                    Animation animationHide_2 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 2f,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    animationHide_2.setDuration(350);
                    Animation animationHide_3 = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    animationHide_3.setDuration(350);

                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.GONE);
                    wLyFullScreenVoice.setVisibility(View.GONE);
                    wLyRightFullScreenFunctionBtn.setVisibility(View.GONE);
                    wCtvFullScreenVideoDefintionSelect.setAnimation(animationHide_1);
                    wLyFullScreenVoice.setAnimation(animationHide_1);
                    wLyRightFullScreenFunctionBtn.setAnimation(animationHide_2);
                    wRlModeLandspace.setVisibility(View.GONE);
                    wRlModeLandspace.setAnimation(animationHide_3);
                    if (wLyFullScreenDefinitionSelect.getVisibility() == View.VISIBLE) {
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                        wLyFullScreenDefinitionSelect.setAnimation(animationHide_1);
                    }
                }
            }
        }

        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                mHideHandler.obtainMessage(CloudCameraVideoActivity.MSG_HIDE).sendToTarget();
            }
        };

        /**
         * Restarts the countdown, so only the last call within 3 s triggers the hide.
         */
        public void startHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        public void endHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
        }
    }

    /**
     * Consumer side of videoBufs. It runs until isExit, waits on lock while paused, and feeds
     * frames one at a time into the decoder.
     */
    public class VideoThread extends Thread {
        private boolean pause = false;// 状态量
        private final Object lock = new Object();

        void pauseThread() {
            this.pause = true;
        }

        /**
         * Clears the flag before notifying, so the woken loop sees pause false and continues.
         */
        void resumeThread() {
            this.pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Blocks until resumeThread calls notifyAll; run's while loop re-checks pause after each
         * wake-up.
         */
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
                byte[] video = null;
                if (videoBufs.size() > 0) {
                    try {
                        // A 10 ms timed poll; a missing frame or a not-yet-created decoder means a
                        // short sleep and another pass.
                        video = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (video == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    if (mCodec == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean ret = false;
                    try {
                        ret = onFrame(video, 0, video.length);// 视频解码并显示阶段
                    } catch (Exception e) {
                        ret = false;
                    }
                    // Retries the same frame every 10 ms while no input slot is free; an exception
                    // drops the frame and moves on.
                    while (ret == false) {
                        try {
                            ret = onFrame(video, 0, video.length);
                        } catch (Exception e) {
                            ret = false;
                            break;
                        }
                        SystemClock.sleep(10);
                    }
                    // The first decoded frame ends the loading spinner.
                    if (wVideoProgressBar.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wVideoProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // 没有数据，进入休眠阶段
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Opens the file at path and returns the closest frame at time (position - 1) * 1000 in
     * getFrameAtTime's time base; for example, position 8 gives 7000.
     */
    public static Bitmap getVideoThumb(String path, int position) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        return media.getFrameAtTime((position - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    private RockerView rockerView;//摇杆view

    /**
     * Only logs what it receives.
     */
    public class MyReceiver extends BroadcastReceiver {//广播监听
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("快捷方式返回----->", "onReceive: ");
        }
    }

    /*****************************云台命令控制****************************************/

    /**
     * 请求设备云台控制命令
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandReq extends AsyncTask<Void, Integer, Boolean> {
        int mControl;

        //云台控制参数传入
        public PTZCommandReq(int control) {
            mControl = control;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                //步长暂时默认10
                int ret = P2PUtil.mClientP2P.PTZCommand(mControl, 10, 0, 0, 0, 0, new PTZCommandListener() {

                    @Override
                    public void PTZCommandResult(int ret, int channel, int enable, int leftRight, int control, int step, int angle) {
                        Log.d("设备摇头成功----->", "成功");

                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);

                }
            }
            return null;
        }
    }

    /**
     * 设置镜头开关，0为打开
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandSetReq extends AsyncTask<Void, Integer, Boolean> {
        int mEnable;

        public PTZCommandSetReq(int enable) {
            mEnable = enable;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // Command 102 with enable 0 opens the lens and 1 closes it. The reply rebuilds the
                // UI on the UI thread, and a negative return shows a server-error toast.
                int ret = P2PUtil.mClientP2P.PTZCommand(102, 0, mEnable, 0, 0, 0, new PTZCommandListener() {
                    @Override
                    public void PTZCommandResult(int ret, int channel, int control, int enable, int step, int speed, int angle) {
                        DialogMaker.dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wTvLensOpen.setVisibility(View.GONE);
                            }
                        });
                        // Open: re-enables the controls, hides the closed board, restarts playback
                        // and resumes decoding with an empty queue.
                        if (mEnable == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLensopen = true;
                                    isLensCmd = false;
                                    wTvRecord.setEnabled(true);
                                    wTvRecord1.setEnabled(true);
                                    wTvSnapshot.setEnabled(true);
                                    wBtVoice.setEnabled(true);
                                    wBtVoice1.setEnabled(true);
                                    wImScreenDisplay.setEnabled(true);
                                    wCtvVideoDefintionSelect.setEnabled(true);
                                    wImSound.setEnabled(true);
                                    wImPlay.setEnabled(true);
                                    wImLens.setSelected(true);
                                    if (isPermission2) {
                                        wIvPtz.setEnabled(true);
                                    }
                                    wRlLensCloseBoard.setVisibility(View.GONE);
                                    if (videoTool != null && mP2pflag) {
                                        requestPlayVideo();
                                    }
                                    videoBufs.clear();
                                    videoThrea.resumeThread();
                                    wImPlay.setSelected(false);
                                    wImbFullScreenPlay.setSelected(false);
                                }
                            });
                            Log.d("CloudCameraVidoe", "打开成功");
                        } else {
                            // Close: stops video and any recording, disables the controls and
                            // joystick, shows the board and pauses decoding.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLensopen = false;
                                    isLensCmd = false;
                                    StopVideo();
                                    wTvRecord.setEnabled(false);
                                    wTvRecord1.setEnabled(false);
                                    wTvSnapshot.setEnabled(false);
                                    wBtVoice.setEnabled(false);
                                    wBtVoice1.setEnabled(false);
                                    wImScreenDisplay.setEnabled(false);
                                    wCtvVideoDefintionSelect.setEnabled(false);
                                    wImSound.setEnabled(false);
                                    wImPlay.setEnabled(false);
                                    wImLens.setSelected(false);
                                    wIvPtz.setEnabled(false);
                                    wRlJoystickView.setVisibility(View.GONE);
                                    wRlLensCloseBoard.setVisibility(View.VISIBLE);
                                    wLensClose.setText(getString(R.string.lens_closeing));
                                    videoThrea.pauseThread();
                                    wImPlay.setSelected(true);
                                    wImbFullScreenPlay.setSelected(true);
                                }
                            });
                        }
                        //10秒后才允许再次操作镜头
                        handlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLensCmd = true;
                                wTvLensOpen.setVisibility(View.VISIBLE);
                                wLensClose.setText(getString(R.string.lens_close));
                                Log.d("CloudCameraVidoe", "关闭成功");
                            }
                        }, 10000);
                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * 查询镜头开关状态
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandGetReq extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // Command 102 with enable -1 queries the lens. The reply decides whether playback
                // starts, and a negative return closes the screen with a toast.
                int ret = P2PUtil.mClientP2P.PTZCommand(102, 0, -1, 0, 0, 0, new PTZCommandListener() {
                    @Override
                    public void PTZCommandResult(int ret, int channel, int control, final int enable, int step, int speed, int angle) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An open lens (0) starts playback. A closed lens disables every
                                // control, and only the owner gets the lens-closed toast.
                                if (enable == 0) {
                                    isLensopen = true;
                                    Log.d("镜头打开----->", "" + enable);
                                    wRlLensCloseBoard.setVisibility(View.GONE);
                                    wImLens.setSelected(true);
                                    wImPlay.setSelected(false);
                                    wImbFullScreenPlay.setSelected(false);
                                    requestPlayVideo();
                                } else {
                                    isLensopen = false;
                                    Log.d("镜头关闭----->", "" + enable);
                                    wVideoProgressBar.setVisibility(View.GONE);
                                    wRlLensCloseBoard.setVisibility(View.VISIBLE);
                                    wImLens.setSelected(false);
                                    wImPlay.setSelected(true);
                                    wImbFullScreenPlay.setSelected(true);
                                    wTvRecord.setEnabled(false);
                                    wTvRecord1.setEnabled(false);
                                    wTvSnapshot.setEnabled(false);
                                    wBtVoice.setEnabled(false);
                                    wBtVoice1.setEnabled(false);
                                    wImScreenDisplay.setEnabled(false);
                                    wCtvVideoDefintionSelect.setEnabled(false);
                                    wImSound.setEnabled(false);
                                    wImPlay.setEnabled(false);
                                    wImLens.setSelected(false);
                                    wIvPtz.setEnabled(false);
                                    if (AccountUtil.getInstance().getAccountInfo(CloudCameraVideoActivity.this).getUserId() == deviceDetailVo.getAdminId()) {
                                        CustomToast.showToast(CloudCameraVideoActivity.this, getString(R.string.lens_closed));
                                    }
                                }
                                // Lens commands are allowed only once the state is known,
                                // whichever way it went.
                                isLensCmd = true;
                                DialogMaker.dismissProgressDialog();
                            }
                        });
                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.get_fail));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * 格式化SD卡
     */
    @SuppressLint("StaticFieldLeak")
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.mClientP2P != null) {
                // The result is toasted on the UI thread, and the loading dialog from
                // formatSdDialog is dismissed.
                P2PUtil.mClientP2P.formatSdCard(new FormatSdCardListener() {
                    @Override
                    public void formatSdCardResult(final int res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res >= 0) {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        DialogUIUtils.dismiss(buildBean);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Routes worker-thread results to the UI thread by message code. Every case is skipped once
     * the activity is null or finishing.
     */
    private static class MyHandler extends HandlerUtil<CloudCameraVideoActivity> {

        public MyHandler(CloudCameraVideoActivity activity) {
            super(activity);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(CloudCameraVideoActivity activity, Message msg) {
            int what = msg.what;
            if (activity != null && !activity.isFinishing()) {
                switch (what) {
                    case MSG_RECORD_TIMER:
                        // Elapsed stream seconds shown as mm:ss; for example, 75 shows "01:15". It
                        // reposts itself each second until saveVideoRec removes it.
                        int recordTime = activity.videoTime - activity.startTime;
                        int min = recordTime / 60;
                        int second = recordTime % 60;
                        activity.wTvRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", min, second));
                        activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                        break;


                    case 1001:
                        Toast.makeText(activity, R.string.play_failure_reminder, Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;

                    case 1002:
                        activity.finish();
                        break;


                    case 1005:
                        // Recording started: the clock shows and begins ticking, and startTime is
                        // taken from the current stream time.
                        activity.wTvRecordTime.setVisibility(View.VISIBLE);
                        activity.wTvRecordTime.setText(R.string.str_start_time);
                        activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                        //赋值时间
                        activity.startTime = activity.videoTime;
                        break;

                    case 1004:
                        activity.wTvRecord.setEnabled(true);
                        activity.wTvRecord1.setEnabled(true);
                        activity.wImbFullScreenRecord.setEnabled(true);
                        break;

                    // Speaker on: both icons unselected and the preference saved as "1"; case 201
                    // selects the icons and removes the preference.
                    case 200:
                        activity.wImSound.setSelected(false);
                        activity.wImbFullScreenSound.setSelected(false);
                        DataUtil.getInstance().openVideoSound(activity, "1");
                        break;

                    case 201:
                        activity.wImSound.setSelected(true);
                        activity.wImbFullScreenSound.setSelected(true);
                        DataUtil.getInstance().removeVideoSound(activity);
                        break;

                    case 1003:
                        Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + msg.arg1, Toast.LENGTH_LONG).show();
                        break;

                    case 100:
                        ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                        break;

                    case 203:
                        ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                        activity.wBtVoice1.setEnabled(true);
                        activity.wBtVoice1.setBackground(activity.getResources().getDrawable(R.mipmap.im_ipc_voice_enable));
                        break;

                    case 301:
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        try {
                            int quality = jsonObject.getInt("quality");
                            int rssi = jsonObject.getInt("rssi");
                            int fps = jsonObject.getInt("fps");
                            int model = jsonObject.getInt("model");
                            int electricity = jsonObject.getInt("electricity");
                            // Zero quality, signal or fps hides that label. The Wi-Fi icon appears
                            // only with non-zero rssi and is chosen by quality: below 25, 50, 75,
                            // or higher.
                            if (quality == 0) {
                                wTvLinkQuality.setVisibility(View.GONE);
                            }
                            if (rssi == 0) {
                                wTvSignalStrength.setVisibility(View.GONE);
                            } else {
                                activity.wImWifi.setVisibility(View.VISIBLE);
                                if (quality < 25) {
                                    activity.wImWifi.setBackground(activity.getDrawable(R.mipmap.im_wifi_1));
                                } else if (quality < 50) {
                                    activity.wImWifi.setBackground(activity.getDrawable(R.mipmap.im_wifi_2));
                                } else if (quality < 75) {
                                    activity.wImWifi.setBackground(activity.getDrawable(R.mipmap.im_wifi_3));
                                } else {
                                    activity.wImWifi.setBackground(activity.getDrawable(R.mipmap.im_wifi_4));
                                }
                            }
                            if (fps == 0) {
                                wTvFps.setVisibility(View.GONE);
                            }
                            wTvLinkQuality.setText(activity.getString(R.string.link_quality) + quality);
                            wTvLinkQuality.setClickable(false);
                            wTvSignalStrength.setText(activity.getString(R.string.signal_strength) + rssi);
                            wTvSignalStrength.setClickable(false);
                            wTvFps.setText("FPS：" + fps);
                            wTvFps.setClickable(false);
                            // Session mode 0, 1 and 2 label the path as P2P, Relay or LAN; any
                            // other value leaves the label unchanged.
                            switch (model) {
                                case 0:
                                    wTvNetworkMode.setText("P2P");
                                    break;
                                case 1:
                                    wTvNetworkMode.setText("Relay");
                                    break;
                                case 2:
                                    wTvNetworkMode.setText("LAN");
                                    break;
                            }
                            if (electricity == 0) {
                                activity.wImElectricity.setVisibility(View.GONE);
                            } else {
                                activity.wImElectricity.setVisibility(View.VISIBLE);
                            }
                            Log.d("电量-----------------》", "" + electricity);
                            // A negative reading is shifted into 0–255; for example, -56 becomes
                            // 200.
                            if (electricity < 0) {
                                electricity += 256;
                            }
                            //超过100表示正在充电
                            if (electricity > 100) {
                                activity.wImCongdian.setVisibility(View.VISIBLE);
                                electricity -= 100;
                            } else {
                                activity.wImCongdian.setVisibility(View.GONE);
                            }
                            // Battery icon bands: up to 10, 30, 50, 70, and above 70 for the full
                            // icon.
                            if (electricity <= 10) {
                                activity.wImElectricity.setBackground(activity.getDrawable(R.mipmap.im_electricity_0));
                            } else if (electricity <= 30) {
                                activity.wImElectricity.setBackground(activity.getDrawable(R.mipmap.im_electricity_30));
                            } else if (electricity <= 50) {
                                activity.wImElectricity.setBackground(activity.getDrawable(R.mipmap.im_electricity_50));
                            } else if (electricity <= 70) {
                                activity.wImElectricity.setBackground(activity.getDrawable(R.mipmap.im_electricity_80));
                            } else {
                                activity.wImElectricity.setBackground(activity.getDrawable(R.mipmap.im_electricity_100));
                            }
                        } catch (Exception e) {
                            Log.d("CloudCameraVideo", e.toString());
                        }
                        break;

                    case 304:
                        // After the audio stream starts, the speaker is re-applied from the saved
                        // preference.
                        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(activity))) {
                            activity.openSpeaker();
                        } else {
                            activity.closedSpeaker();
                        }
                        break;
                }
            }
        }
    }

    private ImageButton wImbFullScreenRecord;
    private CheckedTextView wCtvVideoDefintionSelect;
    private Button wBtVoice;
    private LinearLayout wLyBtVoice;
    private ImageButton wImbFullScreenSnapshot;
    private ImageButton wImbFullScreenPlay;
    private ImageView wImLens;
    private View wViewLens;
    private RelativeLayout wRlLensCloseBoard;
    private long snapShotTimeLast;
    private ImageView wTvSnapshot;
    private TextView wTvRecordTime;
    /**
     * Static so that the static MyHandler and the lifetime of the surface callbacks reach the same
     * view; it is reassigned on each initView.
     */
    private static CustomSurfaceView surfaceView;
    private ImageView wImPlay;
    private ImageView wImScreenDisplay;
    /**
     * These four link-statistics labels are static so MyHandler's case 301 can update them without
     * going through the activity reference.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvLinkQuality;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvSignalStrength;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvFps;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvNetworkMode;

}
