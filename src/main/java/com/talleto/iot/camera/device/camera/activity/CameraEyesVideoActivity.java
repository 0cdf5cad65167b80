/*
 * Shows a live camera stream over a P2P session and lets the user control the device from the
 * screen: play and pause, sound, talk-back, mirroring, stream definition, snapshots, local
 * recording and a landscape full-screen mode. Startup builds a DeviceDetailVo from the intent and
 * connects through P2PUtil, or reuses a client that is already connected. An admin still on a
 * default password may have to set a new one first; then the device is asked for its stream
 * definition and playback starts. Incoming frames arrive on playVideoCallBack, are copied to the
 * local recorder and queued in videoBufs, and VideoThread drains that queue into a MediaCodec
 * decoder that renders onto the SurfaceView. Results from worker and callback threads come back as
 * MyHandler message codes, and the lifecycle callbacks stop streaming on pause and request it
 * again on resume.
 */
package com.talleto.iot.camera.device.camera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.bean.MotionDetectionVideoBean;
import com.talleto.iot.camera.bean.Snapshot;
import com.talleto.iot.camera.bean.UserPermissionBean;
import com.talleto.iot.camera.constant.DeviceInformationConstants;
import com.talleto.iot.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.talleto.iot.camera.device.sound.activity.SnapshotLocalActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.MainActivity;
import com.talleto.iot.camera.main.activity.ValueAddedServicesBuyActivity;
import com.talleto.iot.camera.main.adapter.MotionDetectionRlAdapter;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.CustomToast;
import com.talleto.iot.camera.util.DataUtil;
import com.talleto.iot.camera.util.P2PUtil;
import com.talleto.iot.camera.util.P2pFactory;
import com.talleto.iot.camera.util.PermissionsUtils;
import com.talleto.iot.camera.util.WifiUtil;
import com.talleto.iot.camera.view.CustomSurfaceView;
import com.talleto.p2p.camera.BaseVideoPlayTool;
import com.talleto.p2p.dao.SnapshotTableImpl;
import com.talleto.p2p.dao.VideoRecordingTableImpl;
import com.talleto.p2p.entity.SessionInfo;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.listener.AudioTalkActionListener;
import com.talleto.p2p.listener.ClientP2pListener;
import com.talleto.p2p.listener.GetVideoRotateListener;
import com.talleto.p2p.listener.GetVideoSharpnessListener;
import com.talleto.p2p.listener.PlayVideoListener;
import com.talleto.p2p.listener.ScreenshotListener;
import com.talleto.p2p.listener.SetTimeListener;
import com.talleto.p2p.listener.SetVideoRotateListener;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraEyesVideoActivity extends BaseActivity {
    private TextView wTvTitle;//标题
    private View wViewStatusBar;//系统状态栏空间
    /**
     * Static so that the static MyHandler can write link quality, signal, FPS and network mode in
     * message 301 directly, without going through the activity reference it receives.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvLinkQuality;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvSignalStrength;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvFps;//帧率
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvNetworkMode;//网络模式
    private RelativeLayout wLyVideoLinkParam;//链接参数
    private ImageView wImWifi;//wifi强度标志
    private ImageView wImCongdian;//充电标志
    private ImageView wImElectricity;//电池电量标志
    private ImageView wImVioceAnimation;
    private ImageView wImPlay;//播放
    private ImageView wImSound;//声音
    private ImageView wImScreenDisplay;//屏幕显示
    private CheckedTextView wCtvVideoDefintionSelect;//视频清晰度选中
    private LinearLayout wLyFullScreenDefinitionSelect;//全屏下清晰度选择
    private RelativeLayout wRlVideoDefinition;//视频清晰度选择
    private TextView wTvSuperDefinition;//超清
    private ImageView wTvFullScreenSuperDefinition;//超清
    private TextView wTvHighDefinition;//高清
    private ImageView wTvFullScreenHighDefinition;//高清
    private TextView wTvStandardDefinition;//标清
    private ImageView wTvFullScreenStandardDefinition;//标清
    private ImageView wTvSnapshot1;//抓拍；
    private ImageButton wImbFullScreenSnapshot;//抓拍；
    private ImageView wTvRecord1;//录像
    private ImageButton wImbFullScreenRecord;//录像
    private TextView wTvRecordTime;
    private Button wBtVoice1;//对讲
    private Button wBtnFullScreenVoice;
    private ImageButton wImbFullScreenPlay;//全屏播放;
    private ImageButton wImbFullScreenSound;//全屏声音
    private ImageButton wImbFullScreenDisplay;//全屏幕显示
    private CheckedTextView wCtvFullScreenVideoDefintionSelect;//视频清晰度选中 全屏
    private LinearLayout wLyFullScreenVoice;//全屏下对讲
    private RelativeLayout wRlModeLandspace;//全屏下功能
    private LinearLayout wLyAnyFull1, wLyAnyFull2, wLyAnyFull3, wLyAnyFull4, wLyAnyFull5, wLyAnyFull6, wLyAnyFull7, wLyAnyFull8;
    private ImageView wImAnyFull1, wImAnyFull2, wImAnyFull3, wImAnyFull4, wImAnyFull5, wImAnyFull6, wImAnyFull7, wImAnyFull8;
    private TextView wTvAnyFull1, wTvAnyFull2, wTvAnyFull3, wTvAnyFull4, wTvAnyFull5, wTvAnyFull6, wTvAnyFull7, wTvAnyFull8;
    private CountDownTimer countDownTimer, countDownTimer2;
    private LinearLayout wLyRightFullScreenFunctionBtn;//横屏下右边按钮layout
    private static CustomSurfaceView surfaceView;
    private RelativeLayout wRlDeviceOfflineCoverLayer;
    private TextView wTvDeviceOfflineContext;
    private TextView wTvDeviceReconnect;
    private ProgressBar wVideoProgressBar;//视频进度条
    private RelativeLayout wTopRll;
    /**
     * Shared layout params for the video surface, the offline cover and the quick-screenshot
     * overlay. They are rebuilt on every orientation change, so all three views keep the same
     * size.
     */
    RelativeLayout.LayoutParams layoutParams;
    private MotionDetectionRlAdapter motionDetectionRlAdapter;

    /**
     * Message code that HideHandler reacts to by sliding the landscape control panels away; it is
     * sent by the 3-second hide timer or by a second tap.
     */
    private static final int MSG_HIDE = 1;
    /**
     * Self-reposting message that refreshes the recording clock once per second until saveVideoRec
     * removes it.
     */
    private static final int MSG_RECORD_TIMER = 1010;
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    /**
     * Updated only in onConfigurationChanged; the surface touch listener compares it with the
     * literal 1, which equals MODE_LANDSPACE.
     */
    private int viewMode = MODE_PORTRAIT;
    /**
     * Stays false until the first Preview screenshot callback runs; while it is false, every
     * incoming video frame triggers another Preview request.
     */
    private boolean isCover;
    /**
     * Set in onDestroy; it ends the VideoThread loop and makes onPause skip StopVideo.
     */
    private boolean isExit = false;
    /**
     * True while the landscape panels are shown by a tap. The next tap then hides them at once
     * instead of restarting the timer, and HideHandler clears it again.
     */
    private boolean mAgainTag;
    /**
     * Set true by surfaceCreated. initMediaCodec builds a decoder only while it is true and clears
     * it after a successful start, so one decoder is created per surface.
     */
    private Boolean isInitMediaCodec = false;
    private int screenWidth;
    private int screenHeight;
    private HideFullScreenWeghit hideFullScreenWeghit;
    private HideFullScreenWeghit.HideHandler mHideHandler;
    private SurfaceHolder surfaceHolder;
    /**
     * True means the next key frame must (re)create the decoder. It is reset on surface creation,
     * on every playback request and on stop, so decoding restarts from a frame the decoder can
     * configure from.
     */
    private boolean isFist = true;
    /**
     * One of "super", "high" or "standard"; it drives the highlighted entry in
     * setideoDefinitionStatus and is switched by the definition clicks and by the device's answer
     * in setVideoDefintion.
     */
    private String mVideoDefinitionStatus = "high";
    private MediaCodec mCodec;
    private String mimeType = "video/avc";
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    /**
     * Decoder and recorder size used until setVideoDefintion replaces it with the size for the
     * device's reported sharpness.
     */
    private int videoWidth = 352;
    private int videoHeight = 198;
    /**
     * Time of the last accepted ACTION_UP on the surface; taps closer than 100 ms apart are
     * ignored.
     */
    private long fullBtnTimeLast;
    /**
     * Time of the last accepted snapshot; requests within 1000 ms of it return early.
     */
    private long snapShotTimeLast;

    private boolean isRecordShow = false;
    private boolean isTalkShow = false;
    private boolean isSoundShow = false;
    /**
     * Cleared when recording starts and set by the first video frame that follows. playAudio
     * checks it, so audio is written only after video has begun in the file.
     */
    private boolean isRecordVideoFirst = false;
    /**
     * Null until a P2P connection succeeds; snapshot, record, talk, sound and playback requests
     * return early or show an error while it is null.
     */
    private BaseVideoPlayTool videoTool = null;

    /**
     * Key "deviceNo_tid" under which the working device password is cached through DataUtil.
     */
    private String pwdKey;
    /**
     * Set by onPause so the next onResume calls requestPlayVideo again. On the first resume it is
     * false, because initData has already started playback.
     */
    private boolean onResume;

    /**
     * True once the device has accepted the play request (message 302). Snapshot, record, talk and
     * the time-sync sound start check it before acting.
     */
    private boolean playMark = false;
    /**
     * Unbounded queue between the P2P frame callback, which produces, and VideoThread, which
     * consumes. It is cleared on resume, stop and each new play request so stale frames from an
     * older stream are not fed to the decoder.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();

    private MyHandler handlerUtil = new MyHandler(this);
    private List<MotionDetectionVideoBean> mMotionDetectionVideoList = new ArrayList<>();
    /**
     * Channel count and bit depth handed to the recorder's audio setup together with the sample
     * rate reported by videoTool.
     */
    private int Audiochannels = 1;
    private int Audiobitrate = 16;
    private boolean isAdmin = false;//是否是admin
    private boolean isReceiveVideo;
    /**
     * Default true for owners. onResume sets all three false for a non-admin role, and
     * deviceUserList turns each back on from the server list. isPermission2 gates mirroring and
     * isPermission4 gates the settings screen.
     */
    private boolean isPermission2 = true;
    private boolean isPermission3 = true;
    private boolean isPermission4 = true;
    private DeviceVo deviceVo;
    private DeviceDetailVo deviceDetailVo;
    private String CustomName;
    private String uid;
    /**
     * Starts at a built-in default and is then replaced, in order, by a matching pid rule in
     * onCreate, a cached value in initData, or what the user types in the password dialogs.
     */
    private String pwd = "DEFAULT_DEVICE_PASSWORD";
    /**
     * True when no cached password was found for pwdKey.
     */
    private boolean isInitDevice;

    /**
     * Decode thread started at the end of onCreate; the play button pauses and resumes it instead
     * of stopping the stream.
     */
    VideoThread videoThrea = new VideoThread();
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Asks for the microphone permission on every touch, before deciding whether the touch
            // starts or stops talk-back.
            PermissionsUtils.getInstance().chekPermissions(
                    CameraEyesVideoActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    permissionsResult
                    , 999);
            // checkSelfPermission returns -1 for PERMISSION_DENIED, so talk-back toggles on
            // ACTION_DOWN only after playback started and the permission is held. Returning true
            // consumes the gesture, so the matching ACTION_UP does not toggle it again.
            if (playMark && ContextCompat.checkSelfPermission(CameraEyesVideoActivity.this, Manifest.permission.RECORD_AUDIO) != -1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voice();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * One listener serves the portrait buttons, the landscape image buttons and the eight
     * ly_any_full layouts, so each case lists every id that performs the same action.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    if (isPermission4) {
                        // Request code 10 lets onActivityResult replace deviceDetailVo with the
                        // edited copy returned by the settings screen.
                        CameraSettingActivity.startActivityForResult(CameraEyesVideoActivity.this, deviceDetailVo, 10);
                    } else {
                        CustomToast.showToast(CameraEyesVideoActivity.this, getString(R.string.str_no_permission));
                    }
                    break;
                //镜像
                case R.id.iv_rotate:
                case R.id.ly_any_full_3:
                    if (isPermission2) {
                        // Cycles the mirror mode through 0..3; from 3 the increment gives 4, which
                        // resets to 0, and the new value is sent to the device.
                        rotateMode++;
                        rotateMode = rotateMode <= 3 ? rotateMode : 0;
                        setRotate(rotateMode);
                    } else {
                        CustomToast.showToast(CameraEyesVideoActivity.this, getString(R.string.str_no_permission));
                    }
                    break;
                //播放
                case R.id.im_play:
                case R.id.imb_full_screen_play:
                case R.id.ly_any_full_1:
                    // A selected play widget means playback is paused, so any of the three
                    // mirrored widgets being selected switches back to playing.
                    if (wImPlay.isSelected() || wImbFullScreenPlay.isSelected() || wImAnyFull1.isSelected()) {
                        // Stale frames are dropped before resuming, so decoding continues from
                        // live data rather than from what queued before the pause.
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        wImPlay.setSelected(false);
                        wImbFullScreenPlay.setSelected(false);
                        wImAnyFull1.setSelected(false);
                    } else {
                        // Pausing stops VideoThread from decoding, and playVideoCallBack stops
                        // queueing frames while the thread is paused.
                        videoThrea.pauseThread();
                        wImPlay.setSelected(true);
                        wImbFullScreenPlay.setSelected(true);
                        wImAnyFull1.setSelected(true);
                    }
                    // These widgets flip relative to their current state rather than being set.
                    // Pausing therefore marks the snapshot widgets selected, which blocks
                    // snapshot(), and disables the record widgets; resuming flips them back.
                    wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);//抓拍
                    wTvSnapshot1.setEnabled(wImPlay.isSelected() ? false : true);
                    wImbFullScreenSnapshot.setSelected(wImbFullScreenSnapshot.isSelected() ? false : true);//抓拍
                    wImAnyFull5.setSelected(wImAnyFull5.isSelected() ? false : true);
                    wTvRecord1.setEnabled(wTvRecord1.isEnabled() ? false : true);//录制
                    wImbFullScreenRecord.setEnabled(wImbFullScreenRecord.isEnabled() ? false : true);
                    wImAnyFull7.setEnabled(wImAnyFull7.isEnabled() ? false : true);
                    break;
                //声音
                case R.id.im_sound:
                case R.id.imb_full_screen_sound:
                case R.id.ly_any_full_2:
                    // Toggles only the local speaker; the device audio stream itself is started
                    // after the time sync through sound().
                    playSound();
                    break;
                //分辨率--超清
                case R.id.tv_super_definition:
                case R.id.tv_full_screen_super_definition:
                    // "super" is sent to the device as sharpness 1, the value setVideoDefintion
                    // maps to 1280x720. Local decode size changes only when requestPlayVideo next
                    // reads the sharpness back.
                    mVideoDefinitionStatus = "super";
                    wCtvVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wTvAnyFull4.setText(wTvSuperDefinition.getText());
                    wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_ld_normal));
                    wCtvVideoDefintionSelect.setChecked(false);
                    wCtvFullScreenVideoDefintionSelect.setChecked(false);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 1);
                    break;
                //分辨率---高清
                case R.id.tv_high_definition:
                case R.id.tv_full_screen_high_definition:
                    // "high" is sent as sharpness 3, which setVideoDefintion maps to 640x480.
                    mVideoDefinitionStatus = "high";
                    wCtvVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wTvAnyFull4.setText(wTvHighDefinition.getText());
                    wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_hd_normal));
                    wCtvVideoDefintionSelect.setChecked(false);
                    wCtvFullScreenVideoDefintionSelect.setChecked(false);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 3);
                    break;
                //分辨率--标清
                case R.id.tv_standard_definition:
                case R.id.tv_full_screen_standard_definition:
                    // "standard" is sent as sharpness 5, which setVideoDefintion maps to 352x240.
                    mVideoDefinitionStatus = "standard";
                    wCtvVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wTvAnyFull4.setText(wTvStandardDefinition.getText());
                    wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_sd_normal));
                    wCtvVideoDefintionSelect.setChecked(false);
                    wCtvFullScreenVideoDefintionSelect.setChecked(false);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 5);
                    break;
                //抓拍
                case R.id.iv_snapshot1:
                case R.id.imb_full_screen_snapshot:
                case R.id.ly_any_full_5:
                    // Ignored while any snapshot widget is selected, which is the case during
                    // pause and for 500 ms after a snapshot, so repeated taps do not stack
                    // captures.
                    if (!wImbFullScreenSnapshot.isSelected() && !wTvSnapshot1.isSelected() && !wImAnyFull5.isSelected()) {
                        snapshot();
                    }
                    break;
                //录制
                case R.id.iv_record1:
                case R.id.imb_full_screen_record:
                case R.id.ly_any_full_7:
                    record();
                    break;
                //全屏
                case R.id.im_screen_display:
                case R.id.imb_full_screen_display:
                case R.id.ly_any_full_8:
                    screenDisplay();
                    // The overlay sits at a position computed from the old surface size, so it is
                    // hidden when the orientation toggles.
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                //云存储
                case R.id.iv_cloud_camera_save:
                    ValueAddedServicesBuyActivity.start(CameraEyesVideoActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.iv_remote_playback:
                    RemoteVideoActivity.start(CameraEyesVideoActivity.this, deviceDetailVo);
                    break;
                case R.id.quick_screenshot:
                    // mSnapshotType is set by QuickScreenshotZoomOutAnimator: 1 after a finished
                    // recording opens the video player, 0 after a snapshot opens the image viewer.
                    if (mSnapshotType == 1) {
                        CloudCameraCloudVideoPlayActivity.start(CameraEyesVideoActivity.this, videoInfo, getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        SnapshotLocalActivity.startInfo(CameraEyesVideoActivity.this, snapshots, 0, 2, REQUEST_CODE);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.tv_device_reconnect:
                    // Restarts the 15-second offline timer before starting the client, so a device
                    // that never answers is marked offline again.
                    p2pRequest();
                    P2PUtil.startP2PClient(uid, pwd, CustomName, p2pListener);
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.ctv_video_duration_select:
                    if (wCtvVideoDefintionSelect.isChecked()) {
                        wCtvVideoDefintionSelect.setChecked(false);
                        wRlVideoDefinition.setVisibility(View.GONE);
                    } else {
                        wCtvVideoDefintionSelect.setChecked(true);
                        wRlVideoDefinition.setVisibility(View.VISIBLE);
                    }
                    // Re-applies the highlight for the current definition whenever the dropdown is
                    // opened or closed.
                    setideoDefinitionStatus();
                    break;
                case R.id.ctv_full_screen_video_defintion_select:
                case R.id.ly_any_full_4:
                    if (wCtvFullScreenVideoDefintionSelect.isChecked()) {
                        wCtvFullScreenVideoDefintionSelect.setChecked(false);
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    } else {
                        wCtvFullScreenVideoDefintionSelect.setChecked(true);
                        wLyFullScreenDefinitionSelect.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
            }
        }
    };

    /**
     * 修改密码
     */
    private UpdatePwdListener updatePwdCallBack = new UpdatePwdListener() {

        // Result of the device password change started in updatedefaultPwd. Zero means the device
        // accepted it, so submit sends the same password to the server; any other value only shows
        // a failure toast.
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
                        ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };
    /**
     * Counts status callbacks so the session info is refreshed only every tenth call.
     */
    int second = 0;

    /**
     * 获取视频状态信息 帧率，链接质量，信号强度，网络模式
     */
    VideoPlayStatusListener videoPlayStatusCallBack = new VideoPlayStatusListener() {
        // Called with the stream's FPS, link quality, signal and battery value; the values are
        // packed into JSON and handed to MyHandler as message 301, which updates the views.
        @Override
        public void getVideoStatus(int fps, int quality, int rssi, int electricity) {
            try {
                // The session mode is refreshed on every tenth callback, or on any callback while
                // no session info is cached. For example, calls 1 to 9 reuse it and call 10
                // refreshes it and resets the counter to 0.
                second++;
                if (second >= 10) {
                    if (P2PUtil.mClientP2P != null) {
                        sessionInfo = P2PUtil.mClientP2P.checkSessionInfo();
                    }
                    second = 0;
                } else if (sessionInfo == null) {
                    if (P2PUtil.mClientP2P != null) {
                        sessionInfo = P2PUtil.mClientP2P.checkSessionInfo();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                // The battery value is forwarded raw; case 301 converts it to a level and a
                // charging flag.
                jsonObject.put("quality", quality).put("rssi", rssi).put("fps", fps).put("model", sessionInfo.getMode()).put("electricity", electricity);
                Message msg = Message.obtain();
                msg.what = 301;
                msg.obj = jsonObject;
                handlerUtil.sendMessage(msg);
            } catch (JSONException e) {

            }

        }
    };
    /**
     * Stream time in whole seconds from the latest frame timestamp; the recording clock and
     * recording length are differences against startTime.
     */
    private int videoTime;
    private int startTime;

    final PlayVideoListener playVideoCallBack = new PlayVideoListener() {
        @Override
        public void playVideo(byte[] frameData, byte[] frameInfo, int rangeSize, int timeMs) {
            int frameType = frameInfo[2];
            // Milliseconds are cut to whole seconds, e.g. 125400 ms gives 125.
            videoTime = timeMs / 1000;
            // Until the first frame whose byte 4 passes the check below, whole frames are dropped,
            // neither recorded nor queued, because the decoder cannot start from them.
            if (isFist == true) {
                // 解码器只在收到关键帧(SPS)后初始化
                if (frameData[4] != 0x67 && frameData[4] != 0x40) {
                    return;
                }
                // The frame info's first byte picks the codec inside initMediaCodec; message 303
                // then enables the controls and hides the progress bar.
                initMediaCodec(frameInfo);
                isFist = false;
                handlerUtil.sendEmptyMessage(303);
            }

            if (isCover != true) {
                Preview();
            }
            // The recorder gets its own copy while the original array goes to the decode queue, so
            // the two consumers do not share a buffer.
            byte[] data = new byte[frameData.length];
            System.arraycopy(frameData, 0, data, 0, data.length);
            AVFrameHead header = new AVFrameHead(frameInfo);
            // Each key frame is handed to the recorder's parser, presumably so it has stream
            // parameters before and during recording.
            if (header.isIFrame()) {
                mLocalRecording.setParserBuffer(data);
            }

            // The first frame after recording starts sets isRecordVideoFirst, which unblocks audio
            // recording in playAudio.
            if (isRecordShow) {
                if (!isRecordVideoFirst) {
                    isRecordVideoFirst = true;
                }
                if (mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(data, data.length, header.isIFrame());
                }
            }

            try {
                // While paused, frames are discarded rather than buffered, so resuming shows live
                // video instead of a backlog.
                if (!videoThrea.pause) {
                    videoBufs.put(frameData);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void playAudio(byte[] audioData) {
            // The recorder's audio format is set once, on the first audio packet, using the sample
            // rate reported by videoTool.
            if (!isInitAudioEnvironment) {
                mLocalRecording.setAudioEnvironment(videoTool.getSampleRate(), Audiochannels, Audiobitrate);
                isInitAudioEnvironment = true;
            }
            // Audio is written only while recording and after at least one video frame has gone
            // into the file since recording started.
            if (isRecordShow && isRecordVideoFirst) {
                if (audioData != null) {
                    try {
                        mLocalRecording.recodeAudioFrame(audioData, audioData.length, AUDIO_SAMPLE_BUFFER_SIZE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Receives numbered messages from worker and callback threads and applies them to the
     * activity's views. Every message is dropped once the activity is null or finishing.
     */
    private static class MyHandler extends HandlerUtil<CameraEyesVideoActivity> {

        public MyHandler(CameraEyesVideoActivity activity) {
            super(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(CameraEyesVideoActivity activity, Message msg) {

            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // 201 marks all three sound widgets as muted and removes the stored sound
                // preference.
                case 201://无声
                    activity.wImSound.setSelected(true);
                    activity.wImbFullScreenSound.setSelected(true);
                    activity.wImAnyFull2.setSelected(true);
                    DataUtil.getInstance().removeVideoSound(activity);
                    break;
                // 200 marks the sound widgets as on and stores the preference, which initView and
                // message 304 read later.
                case 200://开启声音
                    activity.wImSound.setSelected(false);
                    activity.wImbFullScreenSound.setSelected(false);
                    activity.wImAnyFull2.setSelected(false);
                    DataUtil.getInstance().openVideoSound(activity, "1");
                    break;
                // 203 is sent when talk-back failed to start; the talk button is re-enabled with
                // its normal background.
                case 203:
                    int error = msg.arg1;
                    ToastUtil.showToast(activity, activity.getString(R.string.str_open_talk));
                    activity.wBtVoice1.setEnabled(true);
                    activity.wBtVoice1.setBackground(activity.getResources().getDrawable(R.mipmap.im_any_call_normal));
                    break;
                // 202 is sent when talk-back started; the talk button is re-enabled with its
                // active background so it can be pressed again to stop.
                case 202:
                    activity.wBtVoice1.setEnabled(true);
                    activity.wBtVoice1.setBackground(activity.getResources().getDrawable(R.mipmap.im_any_call_click));
                    break;
                case 100:
                    int startAudioError = msg.arg1;
                    ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + startAudioError);
                    break;
                case 301://网络信号强度
                    final JSONObject jsonObject = (JSONObject) msg.obj;
                    String network;//网络模式
                    try {
                        int quality = jsonObject.getInt("quality");
                        int rssi = jsonObject.getInt("rssi");
                        int fps = jsonObject.getInt("fps");
                        int model = jsonObject.getInt("model");
                        int electricity = jsonObject.getInt("electricity");
                        // A zero quality, signal or FPS hides that label, but its text is still
                        // set further down.
                        if (quality == 0) {
                            wTvLinkQuality.setVisibility(View.GONE);
                        }
                        // The Wi-Fi icon is chosen from quality, not from rssi: below 25 gives one
                        // bar, below 50 two, below 75 three, else four. For example, quality 60
                        // selects im_wifi_3.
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
                        wTvFps.setText("FPS\uff1a" + fps);
                        wTvFps.setClickable(false);
                        // Mode 0 shows P2P, 1 Relay and 2 LAN; any other value leaves the previous
                        // text.
                        switch (model) {
                            case 0:
                                network = "P2P";
                                wTvNetworkMode.setText(network);
                                break;
                            case 1:
                                network = "Relay";
                                wTvNetworkMode.setText(network);
                                break;
                            case 2:
                                network = "LAN";
                                wTvNetworkMode.setText(network);
                                break;
                        }
                        if (activity.wImElectricity.getVisibility() == View.GONE) {
                            activity.wImElectricity.setVisibility(View.VISIBLE);
                        }
                        Log.d("\u7535\u91cf-----------------\u300b", "" + electricity);
                        // The battery value comes in as a signed byte, so negatives are shifted
                        // back into 0..255. For example, -106 becomes 150.
                        if (electricity < 0) {
                            electricity = electricity + 256;
                        }
                        // Above 100 means charging plus a level: 150 shows the charging icon and
                        // leaves level 50.
                        if (electricity > 100) {
                            activity.wImCongdian.setVisibility(View.VISIBLE);
                            electricity = electricity - 100;
                        } else {
                            activity.wImCongdian.setVisibility(View.GONE);
                        }
                        // Level bands: up to 10, 30, 50 and 70 pick their icons and anything
                        // higher shows the full icon; level 50 selects im_electricity_50.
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
                // 1001 means the play request was refused; the activity shows a toast and closes.
                case 1001:
                    Toast.makeText(activity, R.string.play_failure_reminder, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 1002:
                    activity.finish();
                    break;
                // 302 means playback started. The time sync's result callback then calls sound()
                // to open the device audio stream.
                case 302:
                    activity.playMark = true;
                    activity.synchronizeTime();//同步时间
                    break;
                // 303 is sent once the decoder was created from the first key frame; the controls
                // become usable and the spinner goes away.
                case 303:
                    activity.showButtn();
                    activity.wVideoProgressBar.setVisibility(View.GONE);
                    break;
                case 1003:
                    int startPlayAudioError = msg.arg1;
                    Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + startPlayAudioError, Toast.LENGTH_LONG).show();
                    break;
                // 1005 starts the on-screen recording clock and takes the current stream second as
                // its baseline.
                case 1005:
                    activity.wTvRecordTime.setVisibility(View.VISIBLE);
                    activity.wTvRecordTime.setText(R.string.str_start_time);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    activity.startTime = activity.videoTime;
                    break;
                case MSG_RECORD_TIMER:
                    // Elapsed stream seconds formatted as mm:ss. For example, videoTime 200 with
                    // startTime 125 gives 75, shown as "01:15". The message reposts itself each
                    // second until saveVideoRec removes it.
                    int recordTimeLast = activity.videoTime - activity.startTime;
                    activity.wTvRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", recordTimeLast / 60, recordTimeLast % 60));
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    break;
                case 1004:
                    activity.wTvRecord1.setEnabled(true);
                    activity.wImbFullScreenRecord.setEnabled(true);
                    activity.wImAnyFull7.setEnabled(true);
                    break;
                // 304 follows a successful startAudio and applies the stored sound preference by
                // opening or closing the speaker.
                case 304://判断是否进行视频播放时的声音
                    if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(activity))) {
                        activity.openSpeaker();
                    } else {
                        activity.closedSpeaker();
                    }
                    break;

            }
        }
    }


    /**
     * Request code passed to SnapshotLocalActivity from the quick-screenshot overlay and from the
     * motion-detection list.
     */
    private final static int REQUEST_CODE = 16;

    /**
     * 0 after a snapshot and 1 after a recording; it decides what a tap on the quick-screenshot
     * overlay opens.
     */
    private int mSnapshotType;
    private LayoutInflater inflater;
    /**
     * Cached session info whose mode feeds the network-mode label; it is refreshed in
     * videoPlayStatusCallBack.
     */
    private SessionInfo sessionInfo;

    /**
     * Connection outcome for P2PUtil.startP2PClient. A state of 0 or more means connected; -1
     * leads to a password prompt; other negatives stop the client and show the offline cover.
     */
    private ClientP2pListener p2pListener= new ClientP2pListener() {
        @Override
        public void P2pState(String uid, int state) {
            Log.e("p2p start", String.valueOf(state));
            if (state >= 0) {
                // The status is shared statically, so the next initData can see whether a live
                // client is reusable or the device was found offline.
                P2PUtil.status = state;
                DialogMaker.dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the 15-second offline timer started by p2pRequest, if one is
                        // running.
                        if (countDownTimer2 != null) {
                            countDownTimer2.cancel();
                        }
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    }
                });
                // A new play tool is bound to the freshly connected client, with the frame and
                // status callbacks of this activity.
                videoTool = P2pFactory.createVideoPlayTool(uid, P2PUtil.mClientP2P, playVideoCallBack);
                videoTool.setVideoPlayStatusListener(videoPlayStatusCallBack);
                deviceDetailVo.setOnline(0);
                // Caches the password that just connected under pwdKey, so initData uses it next
                // time.
                DataUtil.getInstance().addDeviceCache(CameraEyesVideoActivity.this, pwdKey, pwd);
                // AP devices and non-admins go straight to playback; an admin whose password is
                // still one of the two default values must set a new one first.
                if (!deviceDetailVo.isAp()) {
                    if (isAdmin) {
                        if ("DEFAULT_DEVICE_PASSWORD".equals(pwd) || "ALT_DEFAULT_DEVICE_PASSWORD".equals(pwd)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wVideoProgressBar.setVisibility(View.GONE);
                                }
                            });
                            updatedefaultPwd();//修改密码
                        } else {
                            requestPlayVideo();
                        }
                    } else {
                        requestPlayVideo();
                    }
                } else {
                    requestPlayVideo();
                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTimer2 != null) {
                            countDownTimer2.cancel();
                        }
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
                DialogMaker.dismissProgressDialog();
                // -1 opens the password dialog; its confirm button calls connect, which reports
                // back to this listener.
                if (state == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        }
                    });
                    reconnect();
                } else if (state < 0) {
                    if (P2PUtil.mClientP2P != null) {
                        P2PUtil.mClientP2P.stop();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                            if (state == -2) {
                                //设备不在线
                                ToastUtil.showToast(CameraEyesVideoActivity.this, getString(R.string.device_offline_toast));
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
     * Per-device recording folder under Config.RECORD_FILE_PATH; saveVideoRec also builds its
     * image path from it.
     */
    String galleryPath;//录制视频本地保存地址设置
    private boolean isInitAudioEnvironment;
    /**
     * The last finished recording; a tap on the quick-screenshot overlay opens it when
     * mSnapshotType is 1.
     */
    VideoInfo videoInfo;
    private SurfaceHolder holder;
    String videoFileName;
    /**
     * Both callbacks are empty; the talk touch handler checks the permission itself after each
     * request.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
        }

        @Override
        public void forbitPermissons(int requestCode) {

        }
    };
    /**
     * Mirror mode 0..3. It is read back from the device before going landscape and advanced by the
     * mirror button.
     */
    private int rotateMode = 0;//镜像类型

    /**
     * Builds the device detail from the intent extra, then initData connects or reuses a client,
     * then the decode thread starts. This order matters because initData reads deviceVo and
     * deviceDetailVo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the stream is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_eyes_video);
        MyApplication.getInstance().addActivity(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        initView();
        // Scans the pid rules and takes the password of the last rule whose pid matches; with no
        // match pwd keeps its default.
        for (int i = 0; i < MainActivity.devicesPidRule.size(); i++) {
            if (MainActivity.devicesPidRule.get(i).getPid().equals(deviceVo.getPid())) {
                pwd = MainActivity.devicesPidRule.get(i).getPassword();
            }
        }
        deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setUid(deviceVo.getUid());
        deviceDetailVo.setType(deviceVo.getType());
        deviceDetailVo.setNumber(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setPid(deviceVo.getPid());
        deviceDetailVo.setTid(deviceVo.getId());
        deviceDetailVo.setVersion(deviceVo.getVersion());
        // AP devices use the password resolved above; other devices copy the server-side password,
        // owner and default-password fields.
        if (deviceVo.isAp()) {
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setAp(true);
            Log.d("pid------->", "" + deviceVo.getPid());
        } else {
            deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
            deviceDetailVo.setAdminId(deviceVo.getUserId());
            deviceDetailVo.setPassword(deviceVo.getPassword());
            deviceDetailVo.setDefaultPwd(deviceVo.getDefaultPwd());
        }
        wTvTitle.setText(deviceDetailVo.getDeviceName());
        initData();
        // The decode thread runs until isExit is set in onDestroy, and it idles while videoBufs is
        // empty.
        videoThrea.start();
    }

    /**
     * Passed as the sample buffer size with every recorded audio frame.
     */
    private static final int AUDIO_SAMPLE_BUFFER_SIZE = 40;

    /**
     * Finds and wires every view, installs the surface callback that governs decoder lifetime,
     * sizes the video area and installs the motion-list click handler. It must run before
     * initData, which uses surfaceView and the cover views.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars. They are captured once, in the orientation at
        // creation, and onConfigurationChanged swaps width and height for landscape.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);

        wTvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView wIvRight = findView(R.id.iv_right);
        wIvRight.setImageResource(R.mipmap.ic_camera_setting);
        wIvRight.setVisibility(View.VISIBLE);
        wIvRight.setOnClickListener(onClickListener);
        wTopRll = (RelativeLayout) findViewById(R.id.top_rll);
        wImElectricity = findView(R.id.im_electricity);
        wImVioceAnimation = (ImageView) findViewById(R.id.im_vioce_animation);

        iv_rotate = findView(R.id.iv_rotate);
        iv_rotate.setOnClickListener(onClickListener);

        wTvLinkQuality = (TextView) findViewById(R.id.tv_link_quality);
        wTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        wTvFps = (TextView) findViewById(R.id.tv_fps);
        wTvNetworkMode = (TextView) findViewById(R.id.tv_network_mode);
        wTvNetworkMode.setVisibility(View.GONE);
        wLyVideoLinkParam = (RelativeLayout) findViewById(R.id.ly_video_link_param);
        wImWifi = findView(R.id.im_wifi);
        wImCongdian = findView(R.id.im_congdian);
        wViewStatusBar = findViewById(R.id.view_status_bar);
        wImPlay = findView(R.id.im_play);
        wImbFullScreenPlay = findView(R.id.imb_full_screen_play);

        wImSound = (ImageView) findViewById(R.id.im_sound);
        wImbFullScreenSound = (ImageButton) findViewById(R.id.imb_full_screen_sound);
        wImScreenDisplay = (ImageView) findViewById(R.id.im_screen_display);
        wImbFullScreenDisplay = (ImageButton) findViewById(R.id.imb_full_screen_display);
        wCtvVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_video_duration_select);
        wRlVideoDefinition = (RelativeLayout) findViewById(R.id.rl_video_definition);
        wLyFullScreenDefinitionSelect = (LinearLayout) findViewById(R.id.ly_full_screen_definition_select);
        wTvSuperDefinition = (TextView) findViewById(R.id.tv_super_definition);
        wTvFullScreenSuperDefinition = (ImageView) findViewById(R.id.tv_full_screen_super_definition);
        wTvHighDefinition = (TextView) findViewById(R.id.tv_high_definition);
        wTvFullScreenHighDefinition = (ImageView) findViewById(R.id.tv_full_screen_high_definition);
        wTvStandardDefinition = (TextView) findViewById(R.id.tv_standard_definition);
        wTvFullScreenStandardDefinition = (ImageView) findViewById(R.id.tv_full_screen_standard_definition);
        wTvSnapshot1 = (ImageView) findViewById(R.id.iv_snapshot1);
        ivRemotePlayback = (ImageView) findViewById(R.id.iv_remote_playback);
        wImbFullScreenSnapshot = (ImageButton) findViewById(R.id.imb_full_screen_snapshot);
        wTvRecord1 = (ImageView) findViewById(R.id.iv_record1);
        wImbFullScreenRecord = (ImageButton) findViewById(R.id.imb_full_screen_record);
        wBtVoice1 = (Button) findViewById(R.id.bt_voice1);
        wBtnFullScreenVoice = (Button) findViewById(R.id.btn_full_screen_voice);
        wRlModeLandspace = (RelativeLayout) findViewById(R.id.rl_mode_landspace);
        wRlModeLandspace.setVisibility(View.GONE);
        wLyFullScreenVoice = (LinearLayout) findViewById(R.id.ly_full_screen_voice);
        wCtvFullScreenVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_full_screen_video_defintion_select);
        wLyRightFullScreenFunctionBtn = (LinearLayout) findViewById(R.id.ly_right_full_screen_function_btn);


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
        ivRemotePlayback.setOnClickListener(onClickListener);
        wImbFullScreenSnapshot.setOnClickListener(onClickListener);
        wTvRecord1.setOnClickListener(onClickListener);
        wImbFullScreenRecord.setOnClickListener(onClickListener);
        wBtVoice1.setOnTouchListener(onTouchListener);
        wBtnFullScreenVoice.setOnTouchListener(onTouchListener);
        wCtvFullScreenVideoDefintionSelect.setOnClickListener(onClickListener);
        hideFullScreenWeghit = new HideFullScreenWeghit();


        wTvRecordTime = (TextView) findView(R.id.tv_record_time);
        surfaceView = (CustomSurfaceView) findViewById(R.id.cloud_camera_surfaceView);


        wQuickScreenshot = (ImageView) findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);


        wLyAnyFull1 = (LinearLayout) findViewById(R.id.ly_any_full_1);
        wLyAnyFull2 = (LinearLayout) findViewById(R.id.ly_any_full_2);
        wLyAnyFull3 = (LinearLayout) findViewById(R.id.ly_any_full_3);
        wLyAnyFull4 = (LinearLayout) findViewById(R.id.ly_any_full_4);
        wLyAnyFull5 = (LinearLayout) findViewById(R.id.ly_any_full_5);
        wLyAnyFull6 = (LinearLayout) findViewById(R.id.ly_any_full_6);
        wLyAnyFull7 = (LinearLayout) findViewById(R.id.ly_any_full_7);
        wLyAnyFull8 = (LinearLayout) findViewById(R.id.ly_any_full_8);

        wTvAnyFull1 = (TextView) findViewById(R.id.tv_any_full_1);
        wTvAnyFull2 = (TextView) findViewById(R.id.tv_any_full_2);
        wTvAnyFull3 = (TextView) findViewById(R.id.tv_any_full_3);
        wTvAnyFull4 = (TextView) findViewById(R.id.tv_any_full_4);
        wTvAnyFull5 = (TextView) findViewById(R.id.tv_any_full_5);
        wTvAnyFull6 = (TextView) findViewById(R.id.tv_any_full_6);
        wTvAnyFull7 = (TextView) findViewById(R.id.tv_any_full_7);
        wTvAnyFull8 = (TextView) findViewById(R.id.tv_any_full_8);

        wImAnyFull1 = (ImageView) findViewById(R.id.im_any_full_1);
        wImAnyFull2 = (ImageView) findViewById(R.id.im_any_full_2);
        wImAnyFull3 = (ImageView) findViewById(R.id.im_any_full_3);
        wImAnyFull4 = (ImageView) findViewById(R.id.im_any_full_4);
        wImAnyFull5 = (ImageView) findViewById(R.id.im_any_full_5);
        wImAnyFull6 = (ImageView) findViewById(R.id.im_any_full_6);
        wImAnyFull7 = (ImageView) findViewById(R.id.im_any_full_7);
        wImAnyFull8 = (ImageView) findViewById(R.id.im_any_full_8);

        wLyAnyFull1.setOnClickListener(onClickListener);//播放
        wLyAnyFull2.setOnClickListener(onClickListener);//声音
        wLyAnyFull3.setOnClickListener(onClickListener);//镜像
        wLyAnyFull4.setOnClickListener(onClickListener);//清晰度
        wLyAnyFull5.setOnClickListener(onClickListener);//抓拍
        wLyAnyFull6.setOnTouchListener(onTouchListener);//对讲
        wLyAnyFull7.setOnClickListener(onClickListener);//录制
        wLyAnyFull8.setOnClickListener(onClickListener);//横屏/竖幕
        wRlDeviceOfflineCoverLayer = (RelativeLayout) findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext = (TextView) findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect = (TextView) findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);
        wVideoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);//进度条

        holder = surfaceView.getHolder();
        // The decoder is tied to this surface, so its lifetime follows the surface callbacks.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A new surface needs a new decoder; both flags make the next key frame call
                // initMediaCodec again.
                isInitMediaCodec = true;
                isFist = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // Stops and releases the decoder along with the surface. Exceptions, including the
                // one for a decoder never created, are swallowed.
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception e) {
                }

            }
        });
        // Restores the sound widgets from the stored preference 100 ms later, through message 200
        // or 201.
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(CameraEyesVideoActivity.this))) {
            handlerUtil.sendEmptyMessageDelayed(200, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(201, 100);
        }
        // The video area is width / 1.8 tall, e.g. 1080 px wide gives 600 px.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));//父布局的宽高传给自定义View
        surfaceView.setLayoutParams(layoutParams);//重新调整视频宽高
        wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);//重新调整遮挡布局宽高
        wQuickScreenshot.setLayoutParams(layoutParams);
        // Controls stay disabled until message 303 reports that the decoder is running.
        hideButtn();
        motionDetectionRlAdapter = new MotionDetectionRlAdapter(this, mMotionDetectionVideoList);
        motionDetectionRlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the image viewer on all motion-detection entries, positioned at the one
                // tapped.
                ArrayList<Snapshot> listSnapshot = new ArrayList<>();
                int whichPosition = 0;
                for (int i = 0; i < mMotionDetectionVideoList.size(); i++) {
                    MotionDetectionVideoBean motionDetectionVideoBean = mMotionDetectionVideoList.get(i);
                    // The tapped entry is found again by tid, so whichPosition is its index in the
                    // full list passed to the viewer.
                    if (motionDetectionVideoBean.getTid() == mMotionDetectionVideoList.get(position).getTid()) {
                        whichPosition = i;
                    }
                    Snapshot snapshot = new Snapshot();
                    // Creation time arrives in milliseconds and is stored as a seconds string.
                    snapshot.setDateTime(motionDetectionVideoBean.getCreateDate() / 1000 + "");
                    snapshot.setUid(null);
                    snapshot.setFileName(null);
                    snapshot.setPath(motionDetectionVideoBean.getAttach());
                    snapshot.setTid(motionDetectionVideoBean.getTid());
                    snapshot.setRemark(motionDetectionVideoBean.getRemark());
                    listSnapshot.add(snapshot);
                }
                SnapshotLocalActivity.start(CameraEyesVideoActivity.this, listSnapshot, whichPosition, 1, REQUEST_CODE);
            }
        });
    }

    /**
     * Installs the surface tap handler, resolves uid, password and admin role, then reuses a live
     * client or starts a new connection. It finishes by registering the password-change listener
     * on the client when one exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager scrollHorizontal = new LinearLayoutManager(this);
        scrollHorizontal.setOrientation(LinearLayoutManager.HORIZONTAL);
        // In landscape a tap on the video shows or hides the control panels; drags and rapid
        // repeats are ignored.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            float mActionDownX, mActionDownY, mActionUpX, mActionUpY;
            Boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("点击坐标", "x---->" + event.getX() + "y---->" + event.getY());
                        mActionDownX = event.getX();
                        mActionDownY = event.getY();
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Up events closer than 100 ms to the last accepted one are skipped
                        // entirely.
                        if (System.currentTimeMillis() - fullBtnTimeLast > 100) {
                            fullBtnTimeLast = System.currentTimeMillis();
                            mActionUpX = event.getX();
                            mActionUpY = event.getY();
                            // Movement beyond 10 px on either axis counts as a drag. For example,
                            // down at (100,100) and up at (105,115) moves 15 px vertically, so no
                            // panels are shown.
                            if (mActionUpX > (mActionDownX + 10) || mActionUpX < (mActionDownX - 10) || mActionUpY > (mActionDownY + 10) || mActionUpY < (mActionDownY - 10)) {
                                isMove = true;
                            }
                            Log.d("松手坐标", "x---->" + event.getX() + "y---->" + event.getY());
                            if (!isMove && viewMode == 1) {
                                wRlModeLandspace.setVisibility(View.VISIBLE);
                                // Panels slide in over 350 ms from two heights below their place.
                                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimation.setDuration(350);
                                TranslateAnimation translateAnimationFunction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                translateAnimationFunction.setDuration(350);
                                wLyFullScreenVoice.setVisibility(View.VISIBLE);
                                wLyFullScreenVoice.setAnimation(translateAnimation);
                                // A second tap while panels show hides them now and cancels the
                                // timer; a first tap starts the 3-second auto-hide.
                                if (mAgainTag) {
                                    mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
                                    hideFullScreenWeghit.endHideTimer();
                                } else {
                                    hideFullScreenWeghit.startHideTimer();
                                    mAgainTag = true;
                                }
                            }
                            isMove = false;
                        }

                        break;
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });
        CustomName = deviceVo.getDeviceName();
        uid = deviceVo.getSn();
        // For example, device number "A1" with tid 7 gives the key "A1_7".
        pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
        String pwdName = DataUtil.getInstance().getDeviceCache(CameraEyesVideoActivity.this, pwdKey);
        // A cached password overrides the pid-rule or default value.
        if (StringUtils.isNotBlank(pwdName)) {
            pwd = pwdName;
        } else {
            isInitDevice = true;
        }

        // Admin means the device's owner id equals the logged-in user's id; AP devices are never
        // treated as admin.
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            isAdmin = true;
        }
        // A client still connected from earlier is reused for non-AP devices; AP devices start a
        // new connection each time.
        if (P2PUtil.mClientP2P != null && P2PUtil.status >= 0 && !deviceDetailVo.isAp() ) {
            playVideo();
        } else {
            wTvDeviceReconnect.setVisibility(View.GONE);
            // When the last known status is -2, the offline cover is shown and no connection is
            // attempted until the reconnect button is tapped.
            if (P2PUtil.status == -2) {
                wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                wTvDeviceOfflineContext.setText(getString(R.string.device_offline));
            } else {
                DialogMaker.showProgressDialog(CameraEyesVideoActivity.this, getString(R.string.str_video_loading_tips));
                P2PUtil.startP2PClient(uid, pwd, CustomName, p2pListener);
            }
        }
        //监听修改密码结果
        if (P2PUtil.mClientP2P != null) {
            // Registered only if a client exists right now; marks the session as live rather than
            // playback and gives it the phone's Wi-Fi address.
            P2PUtil.mClientP2P.setPlayBack(false);//标记是否是回放
            P2PUtil.mClientP2P.setUpdatePwdListener(updatePwdCallBack);
            P2PUtil.mClientP2P.setLocalIP(WifiUtil.getInfo(this, "SYSTEM_WIFI_IPADDRESS"));
        }
    }

    /**
     * Same steps as the connected branch of p2pListener, used when initData found a client already
     * connected.
     */
    private void playVideo() {

        DialogMaker.dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
            }
        });
        videoTool = P2pFactory.createVideoPlayTool(uid, P2PUtil.mClientP2P, playVideoCallBack);
        videoTool.setVideoPlayStatusListener(videoPlayStatusCallBack);
        deviceDetailVo.setOnline(0);
        DataUtil.getInstance().addDeviceCache(CameraEyesVideoActivity.this, pwdKey, pwd);
        if (!deviceDetailVo.isAp()) {
            if (isAdmin) {
                if ("DEFAULT_DEVICE_PASSWORD".equals(pwd) || "ALT_DEFAULT_DEVICE_PASSWORD".equals(pwd)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wVideoProgressBar.setVisibility(View.GONE);
                        }
                    });
                    updatedefaultPwd();//更新默认密码
                } else {
                    requestPlayVideo();
                }
            } else {
                requestPlayVideo();
            }
        } else {
            requestPlayVideo();
        }
    }

    /**
     * 倒计时15秒设备没响应显示设备离线状态
     */
    private void p2pRequest() {
        if (countDownTimer2 != null) {
            countDownTimer2 = null;
        }
        // After 15 s without a cancel from P2pState, the device is marked -2 and the offline cover
        // is shown.
        countDownTimer2 = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                P2PUtil.status = -2;
                wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                wTvDeviceOfflineContext.setText(getString(R.string.device_offline));
            }
        }.start();
    }

    /**
     * Colors the portrait choice and swaps the landscape icons so only the current definition is
     * highlighted.
     */
    private void setideoDefinitionStatus() {
        switch (mVideoDefinitionStatus) {
            case "super":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenSuperDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_ld));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_hd_normal));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_sd_normal));
                break;
            case "high":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_ld_normal));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenHighDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_hd));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_sd_normal));
                break;
            case "standard":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_ld_normal));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_hd_normal));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenStandardDefinition.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_sd));
                break;

        }
    }

    /**
     * Tracks the orientation, switches full-screen flags and resizes the video area; landscape
     * uses the portrait width as its height, and portrait restores width / 1.8.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            viewMode = MODE_PORTRAIT;
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (viewMode == MODE_PORTRAIT) {
            // From Lollipop the status bar is made transparent with dark icons; KitKat gets a
            // translucent bar instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//需要把状态栏颜色设置成透明颜色
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
            surfaceView.setLayoutParams(layoutParams);
            wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
            wQuickScreenshot.setLayoutParams(layoutParams);
            wLyVideoLinkParam.setVisibility(View.VISIBLE);
            wTopRll.setVisibility(View.VISIBLE);
            wRlModeLandspace.setVisibility(View.GONE);
        } else {
            // Landscape hides the status and navigation bars in sticky immersive mode and hides
            // the portrait-only panels.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth);
            // The parent size is passed as screenHeight by screenWidth, the portrait metrics
            // swapped for landscape.
            surfaceView.setFatherW_H(screenHeight, screenWidth);//父布局的宽高传给自定义View
            surfaceView.setLayoutParams(layoutParams);//重新调整视频宽高
            wQuickScreenshot.setLayoutParams(layoutParams);
            wLyVideoLinkParam.setVisibility(View.GONE);
            wViewStatusBar.setVisibility(View.GONE);
            wTopRll.setVisibility(View.GONE);
            wRlVideoDefinition.setVisibility(View.GONE);
        }

    }


    /**
     * Result code 10 with RESULT_OK carries an updated DeviceDetailVo under "EXTRA_DATA", which
     * replaces the current one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            DeviceDetailVo deviceDetailVoNew = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            deviceDetailVo = deviceDetailVoNew;
        }
    }

    /**
     * Feeds one encoded frame to the decoder and renders any ready output to the surface. It
     * returns false when no input buffer frees up within 100 microseconds, and VideoThread then
     * retries the same frame.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            // Frames are queued with a zero timestamp and no flags.
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        } else {
            return false;
        }

        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        // Drains every ready output buffer, waiting only for the first; true renders each buffer
        // onto the configured surface.
        while (outputBufferIndex >= 0) {

            mCodec.releaseOutputBuffer(outputBufferIndex, true);

            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

    // 重新提交
    private void submit(String pwd) {

        // Sends the new device password to the server after the device accepted it; on a 200 reply
        // playback starts and the new password is cached.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("password", pwd);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());
        // In the login mode DataUtil reports, no request is sent, so playback is not started from
        // here.
        if(DataUtil.getLoginMode(this))
            return;
        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                BaseVo mBaseVo = (BaseVo) response;
                if (200 == mBaseVo.getCode()) {
                    deviceDetailVo.setPassword(pwd);
                    // The client is reconfigured with the new password before playing, matching
                    // what the device now expects.
                    P2PUtil.mClientP2P.modifConfig(P2PUtil.mClientP2P.getUid(), P2PUtil.mClientP2P.getUser(),pwd);
                    requestPlayVideo();
                    DataUtil.getInstance().addDeviceCache(CameraEyesVideoActivity.this, pwdKey, pwd);
                }
            }

            @Override
            public void onError(String url, Exception e) {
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
     * Opens this screen for one device; CLEAR_TOP with SINGLE_TOP reuses a running instance
     * instead of stacking another.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, CameraEyesVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    /**
     * In landscape, back returns to portrait; otherwise it stops all streams and closes the
     * screen.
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
     * 停止视频播放、录像、对讲、声音
     */
    public void StopAll() {
        // Streams are stopped on a pool thread while the UI thread waits 500 ms before finishing.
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
     * Full path of the recording in progress or most recently finished.
     */
    String strPath = null;
    /**
     * Called from onPause. It saves an active recording, un-pauses the decoder, resets the control
     * state and stops the device streams.
     */
    public void StopVideo() {
        // An active recording is finalized and stored before the flags below are cleared.
        if (isRecordShow) {
            stopRecording();
            //往数据库插入数据
            saveVideoRec(videoFileName);
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
        }
        // A paused decode thread is woken and the play widgets show "playing", so the next resume
        // starts unpaused.
        if (wImPlay.isSelected()) {
            videoThrea.resumeThread();
            wImPlay.setSelected(false);
            wImbFullScreenPlay.setSelected(false);
            wImAnyFull1.setSelected(false);
            wTvSnapshot1.setEnabled(wImPlay.isSelected() ? false : true);
        }
        // Must run before the flags are cleared, because it reads isRecordShow and isTalkShow.
        initVideoStatus();
        isTalkShow = false;
        isRecordShow = false;
        isSoundShow = false;
        playMark = false;
        isReceiveVideo = false;
        // Clears queued frames and sets isFist, so the next play request waits for a new key frame
        // before decoding.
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
     * Resets recording and talk widgets, but only for the features that are currently active.
     */
    private void initVideoStatus() {
        if (isRecordShow) {
            wTvRecordTime.setVisibility(View.GONE);
            wTvRecord1.setSelected(false);
            wImbFullScreenRecord.setSelected(false);
            wImAnyFull7.setSelected(false);
        }
        if (isTalkShow) {
            wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_any_call_normal));
        }
    }


    /**
     * Restarts playback after a pause and re-applies full screen when resuming in landscape.
     */
    @Override
    protected void onResume() {
        if (onResume) {
            requestPlayVideo();
        }
        if (viewMode == MODE_LANDSPACE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A non-admin role loses mirror and settings access until deviceUserList restores them
        // from the server.
        if (deviceVo.getRole() != null && !"admin".equals(deviceVo.getRole())) {
            deviceUserList();
            isPermission2 = false;
            isPermission3 = false;
            isPermission4 = false;

        }

        super.onResume();
    }

    /**
     * Unless the activity is exiting, streaming stops and controls are disabled; the flag makes
     * onResume request playback again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isExit) {
            StopVideo();
            hideButtn();
            onResume = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Setting isExit lets VideoThread leave its loop.
        isExit = true;
        MyApplication.getInstance().finishActivity(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
            countDownTimer2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        wImVioceAnimation.setVisibility(View.GONE);
    }

    /**
     * Codec id passed to the recorder; it stays 0 until the first key frame sets it.
     */
    private int mRecvVideoCodec = 0x00;

    /**
     * Creates and starts the decoder from the first key frame's info, once per surface while
     * isInitMediaCodec is set.
     */
    private void initMediaCodec(byte[] iFrame) {
        if (isInitMediaCodec) {
            if (iFrame.length > 0) {
                // The first info byte chooses the codec: 0x50 selects HEVC and 0x4E selects AVC;
                // any other value keeps the previous mimeType.
                if (iFrame[0] == 0X50) {
                    mimeType = MIME_TYPE_H265;
                    mRecvVideoCodec = 0x50;
                } else if (iFrame[0] == 0X4E) {
                    mimeType = MIME_TYPE_H264;
                    mRecvVideoCodec = 0x4E;
                }
            }
            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                // Configured with the current videoWidth and videoHeight from setVideoDefintion,
                // rendering straight onto the holder's surface.
                MediaFormat mediaformat = MediaFormat.createVideoFormat(mimeType,
                        videoWidth, videoHeight);
                mCodec.configure(mediaformat, holder.getSurface(), null, 0);
                mCodec.start();
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables the portrait and landscape capture, record and playback controls and hides the
     * battery icon until the stream is ready.
     */
    private void hideButtn() {
        wTvSnapshot1.setEnabled(false);
        wImbFullScreenSnapshot.setEnabled(false);
        wImAnyFull5.setEnabled(false);
        wTvRecord1.setEnabled(false);
        wImbFullScreenRecord.setEnabled(false);
        wImAnyFull7.setEnabled(false);
        wImPlay.setEnabled(false);
        wImSound.setEnabled(false);
        wCtvVideoDefintionSelect.setEnabled(false);
        wImScreenDisplay.setEnabled(false);
        ivRemotePlayback.setEnabled(false);
        wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_any_call_disabled));
        wBtVoice1.setEnabled(false);
        wImElectricity.setVisibility(View.GONE);
    }

    /**
     * Re-enables the controls that hideButtn disabled; called from message 303 once decoding can
     * begin.
     */
    private void showButtn() {
        wTvSnapshot1.setEnabled(true);
        wImbFullScreenSnapshot.setEnabled(true);
        wImAnyFull5.setEnabled(true);
        wTvRecord1.setEnabled(true);
        wImbFullScreenRecord.setEnabled(true);
        wImAnyFull7.setEnabled(true);
        wImPlay.setEnabled(true);
        wImSound.setEnabled(true);
        wCtvVideoDefintionSelect.setEnabled(true);
        wImScreenDisplay.setEnabled(true);
        ivRemotePlayback.setEnabled(true);
        wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_any_call_normal));
        wBtVoice1.setEnabled(true);
    }

    /**
     * 重新连接
     */
    private void reconnect() {
        // Password prompt for connection state -1; it cannot be cancelled by touch, and its cancel
        // button closes the activity.
        inflater = LayoutInflater.from(CameraEyesVideoActivity.this);
        final View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);
        final AlertDialog dialog = new AlertDialog.Builder(CameraEyesVideoActivity.this).setCancelable(false)
                .setTitle(R.string.str_check_pwd)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        finish();
                        dialog1.dismiss();
                    }
                })
                .create();
        dialog.show();
        // The confirm listener is set after show(), which replaces the default auto-dismiss, so
        // the dialog stays open when the field is empty.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_pwd_hint);
                } else {
                    //或得到密码去重新连接
                    CameraEyesVideoActivity.this.connect(pwd.trim());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Dialog for an admin still on a default password. It validates the new password twice and
     * asks the device to change it, and the answer arrives in updatePwdCallBack.
     */
    private void updatedefaultPwd() {
        inflater = LayoutInflater.from(CameraEyesVideoActivity.this);
        final View view = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd_1 = (EditText) view.findViewById(R.id.et_pwd_1);
        final EditText etPwd_2 = (EditText) view.findViewById(R.id.et_pwd_2);
        final AlertDialog dialog = new AlertDialog.Builder(CameraEyesVideoActivity.this).setTitle(R.string.str_set_pwd)
                .setView(view)
                .setPositiveButton(R.string.str_confirm, null)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        finish();
                    }
                })
                .create();
        dialog.show();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd_1.getText().toString().trim();
                String pwd2 = etPwd_2.getText().toString().trim();
                // Checks run in order: empty, mismatch, a specific rejected easy value, then
                // length outside 6..12. For example, a 5-character password fails only the last
                // check.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_pwd_hint);
                } else if (!pwd.equals(pwd2)) {
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                } else if (pwd.equals("123456")) {
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_pwd_easy);
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_pwd_easy);
                } else if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_pwd_tips);
                } else {
                    //更新默认密码
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The old password sent to the device is the one cached under pwdKey,
                            // which is the default that just connected.
                            String  deviceCache= DataUtil.getInstance().getDeviceCache(CameraEyesVideoActivity.this, pwdKey);
                            P2PUtil.mClientP2P.updatePassWord(deviceCache, pwd);
                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The back key closes both the dialog and the activity, since playback cannot start
        // without a new password.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog1.dismiss();
                    ((CameraEyesVideoActivity) CameraEyesVideoActivity.this).finish();
                }
                return false;
            }
        });
    }

    /**
     * 重新连接
     *
     * @param pwd
     */
    private void connect(String pwd) {
        // Non-cancellable progress dialog while the client reconnects with the entered password;
        // p2pListener dismisses it.
        DialogMaker.showProgressDialog(CameraEyesVideoActivity.this, getString(R.string.str_video_loading_tips), false);
        P2PUtil.startP2PClient(uid, pwd, CustomName, p2pListener);
    }


    /**
     * Simple confirmation dialog used to report connection failures.
     */
    public void showAlertDialog(int resId) {
        new AlertDialog.Builder(CameraEyesVideoActivity.this)
                .setTitle(R.string.str_tip)
                .setMessage(resId)
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, null)
                .show();
    }

    /**
     * 开始播放视频
     */
    private void requestPlayVideo() {
        // Reads the device's current sharpness first so the decoder size matches, then starts the
        // stream. Without a play tool it shows a connection-failure dialog and stops.
        wVideoProgressBar.setVisibility(View.VISIBLE);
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
                    // A negative ret leaves playback unstarted; on success decode size and labels
                    // follow the device before frames arrive.
                    P2PUtil.mClientP2P.getIPNCStreamCtrl(new GetVideoSharpnessListener() {
                        @Override
                        public void getVideoSharpness(int ret, int result) {
                            if (ret >= 0) {
                                CameraEyesVideoActivity.this.setVideoDefintion(result);
                                videoBufs.clear();
                                // The queue is cleared and isFist set, so frames are decoded only
                                // from the next key frame of the new stream.
                                isFist = true;
                                // Failure sends 1001, which closes the screen; success sends 302,
                                // which marks playback as started.
                                if (videoTool.playVieo() != true) {
                                    handlerUtil.sendEmptyMessage(1001);
                                } else {
                                    handlerUtil.sendEmptyMessage(302);
                                }

                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * 同步时间
     */
    private void synchronizeTime() {
        try {
            TimeZone gmTimeZone = TimeZone.getDefault();
            // The offset is truncated to whole hours, e.g. UTC+5:30 gives 19800000 ms, then 19800
            // s, then 5.
            int rawOffset = gmTimeZone.getOffset(System.currentTimeMillis()) / 1000 / 3600;
            // 同步时间
            long millis = Calendar.getInstance().getTime().getTime();
            setTimeReq(millis / 1000L, rawOffset);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据设备返回的清晰度设置分辨率
     */
    public void setVideoDefintion(int sharpness) {
        // Sharpness 1 maps to 1280x720 "super", 3 to 640x480 "high" and 5 to 352x240 "standard";
        // any other value keeps the previous size and status.
        if (sharpness == 1) {
            videoWidth = 1280;
            videoHeight = 720;
            mVideoDefinitionStatus = "super";
        } else if (sharpness == 3) {
            videoWidth = 640;
            videoHeight = 480;
            mVideoDefinitionStatus = "high";
        } else if (sharpness == 5) {
            videoWidth = 352;
            videoHeight = 240;
            mVideoDefinitionStatus = "standard";
        }
        // The labels change on the UI thread because this is called from the device callback.
        CameraEyesVideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mVideoDefinitionStatus) {
                    case "super":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_super);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_super);
                        wTvAnyFull4.setText(R.string.str_resolution_super);
                        wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_ld_normal));
                        break;
                    case "high":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_high);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_high);
                        wTvAnyFull4.setText(R.string.str_resolution_high);
                        wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_hd_normal));
                        break;
                    case "standard":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        wImAnyFull4.setImageDrawable(getResources().getDrawable(R.mipmap.im_sharpness_sd_normal));
                        wTvAnyFull4.setText(R.string.str_resolution_standard);
                        break;
                }
            }
        });

    }

    /**
     * 全屏声音开关相关处理
     */
    private void sound() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Sound toggles the device audio stream; talk-back is stopped first when sound is being
        // turned on while talking.
        if (!isSoundShow && isTalkShow) {
            stopTalk();
        }
        // Both branches toggle isSoundShow and start or stop the audio stream the same way.
        if (isRecordShow) {
            isSoundShow = !isSoundShow;
            if (isSoundShow) {
                startSound();
            } else {
                closeSound();
            }
        } else {
            isSoundShow = !isSoundShow;
            if (isSoundShow) {
                startSound();
            } else {
                closeSound();
            }
        }
    }

    /**
     * 声音处理
     */
    private void playSound() {
        // Toggles only the phone speaker; openSpeaker and closedSpeaker also update the stored
        // preference through messages 200 and 201.
        isSoundShow = !isSoundShow;
        if (isSoundShow) {
            openSpeaker();
        } else {
            closedSpeaker();
        }
    }

    /**
     * 开音频
     */
    private void openSpeaker() {
        if (videoTool == null) {
            return;
        }
        videoTool.startPlaySound();
        isSoundShow = true;
        // isSoundShow is forced true here, so it matches the speaker even when this is reached
        // from message 304 instead of the toggle.
        handlerUtil.sendEmptyMessageDelayed(200, 100);
    }

    /**
     * 关闭音频
     */
    private void closedSpeaker() {
        if (videoTool == null) {
            return;
        }
        videoTool.stopPlaySound();
        isSoundShow = false;
        handlerUtil.sendEmptyMessageDelayed(201, 100);
    }

    /**
     * 全屏voice相关处理
     */
    private void voice() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Talk-back toggles on each press. While talking, the portrait button stays disabled until
        // message 202 or 203 re-enables it, and the landscape auto-hide is suspended.
        isTalkShow = !isTalkShow;
        if (isTalkShow) {
            wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_any_call_disabled));
            wBtVoice1.setEnabled(false);
            wImAnyFull6.setBackground(getResources().getDrawable(R.mipmap.im_full_any_voice_click));
            wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice_click));

            hideFullScreenWeghit.endHideTimer();
            startTalk();
        } else {
            wBtVoice1.setBackground(getResources().getDrawable(R.mipmap.im_any_call_normal));
            wImAnyFull6.setBackground(getResources().getDrawable(R.mipmap.im_full_any_voice_normal));
            wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice));
            hideFullScreenWeghit.startHideTimer();
            stopTalk();
        }
    }

    /**
     * 录像相关处理
     */
    private void record() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Seconds recorded so far, measured in stream time since the clock started.
        int status = videoTime - startTime;
        // Stopping is refused during the first 5 stream seconds, e.g. at status 3 only a toast is
        // shown.
        if (isRecordShow && status < 5) {
            ToastUtil.showToast(this, getString(R.string.srt_device_video_record));

            return;
        }
        isRecordShow = !isRecordShow;
        if (isRecordShow) {
            isRecordVideoFirst = false;
            isRecordShow = true;
            // Recordings go to a per-device Record folder, created on first use.
            galleryPath = Config.RECORD_FILE_PATH
                    + File.separator + uid + File.separator
                    + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is the start time in milliseconds plus ".mp4".
            videoFileName = System.currentTimeMillis() + ".mp4";
            strPath = galleryPath + videoFileName;
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Recording starts on a pool thread; only success shows the clock, 100 ms
                    // later through message 1005.
                    if (startRecording(CameraEyesVideoActivity.this.strPath, true)) {
                        //显示录像时间
                         handlerUtil.sendEmptyMessageDelayed(1005, 100);
                    }
                }
            });
        } else {
            isRecordShow = false;
            isRecordShow = false;
            wTvRecordTime.setVisibility(View.GONE);
            if (strPath != null) {
                // Announces the finished file so it appears in the media library.
                scanFile(this, strPath);
            }
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
            try {
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setUid(uid);
                // Thumbnail taken near the last recorded second and shown on the overlay, which
                // mSnapshotType 1 makes open the video.
                Bitmap videoThumb = getVideoThumb(strPath, status);
                wQuickScreenshot.setImageBitmap(videoThumb);
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Flips the record widgets in both layouts to match the new state.
        wTvRecord1.setSelected(wTvRecord1.isSelected() ? false : true);
        wImbFullScreenRecord.setSelected(wImbFullScreenRecord.isSelected() ? false : true);
        wImAnyFull7.setSelected(wImAnyFull7.isSelected() ? false : true);
    }

    /**
     * 更新本地rec表
     *
     * @param fileName
     */
    public void saveVideoRec(String fileName) {
        //用于显示录像时间和更新数据库时间
        //往数据库插入数据
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stores the recording in the local table with a readable date, the stream-time duration
        // and an image path built from the current time, then stops the clock.
        String date = simpleDate.format(new Date());
        //用于显示截图
        String imageFile = System.currentTimeMillis() + "";
        String imageFileName = imageFile + ".jpg";
        //保存截图地址
        String picName = galleryPath + imageFileName;

        VideoInfo info = new VideoInfo();
        info.setPath(strPath);
        info.setUid(P2PUtil.mClientP2P.getUid());
        info.setCreateDate(date);
        info.setFileName(fileName);
        info.setDeviceName(deviceDetailVo.getDeviceName());
        // Duration in seconds of stream time, e.g. 200 - 125 = 75.
        info.duration = (videoTime - startTime);
        info.setImageFilePath(picName);
        Log.e("录像时长:", String.valueOf(videoTime - startTime));
        new VideoRecordingTableImpl(this).insertVideo(info);
        // Resets the baseline and clears pending clock ticks so a later recording starts from
        // zero.
        startTime=0;
        wTvRecordTime.setVisibility(View.GONE);
        handlerUtil.removeMessages(MSG_RECORD_TIMER);
    }

    /**
     * Sets the video track to the current decode size, then starts recording with the codec id
     * from the first key frame.
     */
    public boolean startRecording(String filePath, boolean isStartAudioRecord) {
        mLocalRecording.setRecorderVideoTrack(videoWidth, videoHeight);
        return mLocalRecording.startRecording(mRecvVideoCodec, filePath, isStartAudioRecord);
    }

    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }

    private LocalRecording mLocalRecording = new LocalRecording();

    /**
     * Broadcasts a media-scanner request so the recording shows up in the gallery.
     */
    static private void scanFile(Context ctx, String file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(file));
        scanIntent.setData(uri);
        ctx.sendBroadcast(scanIntent);
    }

    //抓拍
    private ImageView wQuickScreenshot;// 快速截图浮层
    /**
     * Single-item list for the last snapshot, handed to the image viewer from the overlay.
     */
    ArrayList<Snapshot> snapshots;

    /**
     * Captures a frame through the play tool on a pool thread, stores it in the local snapshot
     * table and shows it on the overlay; it requires a running stream.
     */
    private void snapshot() {
        if (videoTool == null) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Snapshots less than 1000 ms apart are ignored.
        long l = System.currentTimeMillis() - snapShotTimeLast;
        if (l < 1000) {
            return;
        }
        snapShotTimeLast = System.currentTimeMillis();
        wQuickScreenshot.setVisibility(View.GONE);
        // An overlay still on screen from the previous capture is reset and its hide timer
        // cancelled.
        if (countDownTimer != null) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);//消失
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Selected for 500 ms, which makes the click handler ignore taps until the delayed flip
        // below.
        wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String fileDirPath = Config.RECORD_FILE_PATH + File.separator + uid + File.separator + "Snapshot" + File.separator;
                videoTool.screenshots(fileDirPath, String.valueOf(System.currentTimeMillis()), new ScreenshotListener() {
                    @Override
                    public void screenshots(final boolean screenResult, final String resultPath, String fileName) {
                        // Results are applied on the handler so views and the database insert
                        // happen on its thread.
                        handlerUtil.post(new Runnable() {
                            @Override
                            public void run() {

                                if (screenResult) {
                                    //往数据库插入数据
                                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String date = simpleDate.format(new Date());
                                    SnapshotInfo info = new SnapshotInfo(fileName, resultPath, P2PUtil.mClientP2P.getUid(),
                                            date, P2PUtil.mClientP2P.getName());
                                    SnapshotTableImpl snapshotTable = new SnapshotTableImpl(CameraEyesVideoActivity.this);
                                    snapshotTable.insertSnapshot(info);
                                    shootSound();

                                    // The disk cache is off, so the overlay shows the file just
                                    // written.
                                    Glide.with(CameraEyesVideoActivity.this).setDefaultRequestOptions(
                                            new RequestOptions()
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.color.transparent).placeholder(R.color.transparent))
                                            .load("file://" + resultPath)
                                            .into(wQuickScreenshot);
                                    QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);
                                    snapshots = new ArrayList<>();
                                    info.setPath("file://" + resultPath);
                                    Snapshot snapshot = new Snapshot();
                                    snapshot.setDateTime(info.getCreateDate());
                                    snapshot.setFileName(info.getFileName());
                                    snapshot.setPath(info.getPath());
                                    snapshot.setUid(info.getUid());
                                    snapshots.add(snapshot);
                                } else {
                                    ToastUtil.showToast(CameraEyesVideoActivity.this, CameraEyesVideoActivity.this.getString(R.string.str_device_videos_picture_error));
                                }
                            }
                        });
                    }
                });
            }
        });
        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                wTvSnapshot1.setSelected(wTvSnapshot1.isSelected() ? false : true);
            }
        }, 500);
    }

    /**
     * Shutter player created lazily and reused for later snapshots.
     */
    MediaPlayer shootMP = null;

    public void shootSound() {
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // The click sound plays only when the notification stream volume is above zero.
            if (volume != 0) {
                if (shootMP == null) {
                    shootMP = MediaPlayer.create(getApplication(),
                            Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                }
                if (shootMP != null) {
                    shootMP.start();
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void screenDisplay() {
        if (viewMode == MODE_PORTRAIT) {
            GetVideoRotateMode();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换成横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换成竖屏
        }
    }

    /**
     * 音频对讲相关
     */

    private void startSound() {
        // Starts the device audio stream off the UI thread; failure sends 100 with the error,
        // success sends 304.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final int err = videoTool.startAudio();
                if (err != 0) {
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.arg1 = err;
                    handlerUtil.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 304;
                    msg.arg1 = err;
                    handlerUtil.sendMessage(msg);
                }
            }
        });
    }

    private void closeSound() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stops the device audio stream off the UI thread, if a play tool exists.
                if (videoTool != null) {
                    videoTool.stopAudio();
                }
            }
        });

    }

    private void startTalk() {
        isTalkShow = true;
        // The result arrives asynchronously: negative values send 203, others 202, and both
        // re-enable the talk button.
        videoTool.startAudioTalk(new AudioTalkActionListener() {

            @Override
            public void startRet(int err) {
                int what;
                if (err < 0) {
                    what = 203;
                } else {
                    what = 202;
                }
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = err;
                handlerUtil.sendMessage(msg);
            }
        });
    }

    private void stopTalk() {
        isTalkShow = false;
        // Stops talk-back and ignores the result.
        videoTool.stopAudioTalk(new AudioTalkActionListener() {

            @Override
            public void startRet(int err) {
            }
        });
    }

    /**
     * Sends a stream definition for a channel on a pool thread; the device's reply is ignored.
     */
    private void SetIPNCStreamCtrl(final int channel, final byte value) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    P2PUtil.mClientP2P.setIPNCStreamCtrl(channel, value, new SetVideoSharpnessListener() {
                        @Override
                        public void setVideoSharpnessResult(int result) {

                        }
                    });
                }

            }
        });

    }

    /**
     * 校对时间
     *
     * @param time
     * @param timeZone
     */
    private void setTimeReq(final long time, final int timeZone) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    // Sends seconds since the epoch as an int and the hour offset. Whatever the
                    // result, the callback calls sound() to open the audio stream.
                    P2PUtil.mClientP2P.setTime((int) time, timeZone, new SetTimeListener() {
                        @Override
                        public void setTimeResult(int result) {
                            sound();
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to PermissionsUtils, which reports them to
        // permissionsResult.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void Preview() {
        // Saves a preview image named after the device number under a per-uid folder. isCover is
        // set once the callback runs, which stops further requests from the frame callback.
        String path = DeviceInformationConstants.FILE_PATH + deviceDetailVo.getUid() + File.separator;
        videoTool.screenshots(path, deviceDetailVo.getDeviceNo(), new ScreenshotListener() {
            @Override
            public void screenshots(final boolean screenResult, final String resultPath, String fileName) {
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        isCover = true;
                        if (screenResult) {
                            Log.d("截取路径", resultPath + fileName);

                        }
                    }
                });
            }
        });
    }

    /**
     * Shrinks the overlay to 30% and moves it toward the lower left of the video, then hides it
     * after 3 s. mSnapshotType records what a tap on it should open.
     */
    private void QuickScreenshotZoomOutAnimator(final ImageView imageView, int mSnapshotType) {
        this.mSnapshotType = mSnapshotType;
        imageView.setVisibility(View.VISIBLE);
        ObjectAnimator smallScreenX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3f);
        ObjectAnimator smallScreenY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3f);
        // Offsets are fractions of the surface size, e.g. 1080 by 600 gives -356.4 px across and
        // 186 px down.
        ObjectAnimator transenentX = ObjectAnimator.ofFloat(imageView, "translationX", (float) -(surfaceView.getWidth() * 0.33));
        ObjectAnimator transenentY = ObjectAnimator.ofFloat(imageView, "translationY", (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet set = new AnimatorSet();
        // The scale runs first and the two moves follow it, each over 300 ms.
        set.play(smallScreenX).with(smallScreenY).before(transenentX).before(transenentY);
        set.setDuration(300);
        set.start();
        // The timer is kept in countDownTimer so a new snapshot can cancel it early.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                QuickScreenshotZoomAnimator(imageView);
                imageView.setVisibility(View.GONE);
            }
        }.start();
    }

    private void QuickScreenshotZoomAnimator(ImageView imageView) {
        // Restores full scale and a near-zero offset in 10 ms so the next zoom-out starts from the
        // normal position.
        ObjectAnimator dafoultScreenX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f);
        ObjectAnimator defaultScreenY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f);
        ObjectAnimator defaultTransenentX = ObjectAnimator.ofFloat(imageView, "translationX", 1.0f);
        ObjectAnimator defaultTransenentY = ObjectAnimator.ofFloat(imageView, "translationY", 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(10);
        set.play(dafoultScreenX).with(defaultScreenY).before(defaultTransenentX).before(defaultTransenentY);
        set.start();
    }


    public static Bitmap getVideoThumb(String path, int status) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        // The platform reads this time in microseconds, so status 10 asks for the frame closest to
        // 9000.
        return media.getFrameAtTime((status - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    //镜像翻转
    private ImageView iv_rotate;
    private ImageView ivRemotePlayback;

    /**
     * Sends a mirror mode to the device on a pool thread and ignores the reply.
     */
    public void setRotate(final int Mode) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    P2PUtil.mClientP2P.setVideoRotateMode(Mode, new SetVideoRotateListener() {
                        @Override
                        public void setVideoRotate(int result) {

                        }
                    });
                }
            }
        });
    }

    private void GetVideoRotateMode() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.mClientP2P != null) {
                    P2PUtil.mClientP2P.getVideoRotateMode(new GetVideoRotateListener() {
                        @Override
                        public void getVideoRotateResult(int ver, int Mode) {
                            // The device's mode replaces the local one, so the next mirror click
                            // cycles from it.
                            rotateMode = Mode;
                        }
                    });
                }
            }
        });
    }


    /**
     * Auto-hide for the landscape panels. Constructing it assigns mHideHandler, which initView
     * does before any tap can use it.
     */
    public class HideFullScreenWeghit {

        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
            }
        };

        public HideFullScreenWeghit() {
            mHideHandler = new HideHandler();
        }

        /**
         * Restarts the 3-second countdown, cancelling any pending one.
         */
        public void startHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        public void endHideTimer() {
            // Cancels a pending hide, e.g. while talk-back is active.
            mHideHandler.removeCallbacks(hideRunable);
        }

        public class HideHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Slides the panels out, closes the landscape definition menu and clears mAgainTag
                // so the next tap shows them again.
                if (msg.what == MSG_HIDE) {
                    mAgainTag = false;
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2f);
                    translateAnimation.setDuration(350);

                    TranslateAnimation translateAnimationFunction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimationFunction.setDuration(350);
                    TranslateAnimation translateAnimationFunction1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    translateAnimationFunction1.setDuration(350);
                    wLyFullScreenVoice.setVisibility(View.GONE);
                    wCtvFullScreenVideoDefintionSelect.setChecked(false);
                    wLyFullScreenVoice.setAnimation(translateAnimation);
                    wRlModeLandspace.setVisibility(View.GONE);
                    wRlModeLandspace.setAnimation(translateAnimationFunction1);
                    if (wLyFullScreenDefinitionSelect.getVisibility() == View.VISIBLE) {
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Consumes videoBufs and feeds the decoder until isExit is set, idling 10 ms whenever the
     * queue is empty or no decoder exists.
     */
    public class VideoThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isExit == false) {
                // While paused the thread blocks on the lock; resumeThread wakes it and the loop
                // rechecks the flag.
                while (pause) {

                    onPause();
                }
                byte[] data = null;
                if (videoBufs.size() > 0) {

                    try {
                        // Takes one frame, waiting up to 10 ms.
                        data = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // With no decoder yet, the frame already taken from the queue is discarded.
                    if (mCodec == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean ret = false;
                    try {
                        ret = onFrame(data, 0, data.length);
                    } catch (Exception e) {

                    }
                    // A frame the decoder refused is retried every 10 ms until it is accepted or
                    // an exception ends the attempt.
                    while (ret == false) {
                        try {
                            ret = onFrame(data, 0, data.length);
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

        /**
         * The play button sets this flag from the UI thread and the loop reads it; the lock only
         * serves the wait and notify.
         */
        private boolean pause = false;  //true为暂停状态
        private final Object lock = new Object();  //锁

        //使线程暂停
        void pauseThread() {
            pause = true;
        }

        //使线程继续
        void resumeThread() {
            // The flag is cleared before notifying, so the woken thread leaves its pause loop.
            pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        //在单独类中定义的个函数，用于判断pause状态为true时则线程陷入阻塞状态
        void onPause() {
            // Blocks until resumeThread notifies the lock.
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs each broadcast and does nothing else.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("快捷方式返回----->", "onReceive: ");

        }

    }

    private void deviceUserList() {
        // Loads the device's user list and restores the current user's feature permissions from
        // it.
        RequestDataBase mData = new RequestDataBase(this);
        mData.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type mPage = new TypeToken<BaseVo<List<UserPermissionBean>>>() {
        }.getType();
        // In the login mode DataUtil reports, nothing is requested and the permissions stay
        // revoked.
        if(DataUtil.getLoginMode(this))
            return;
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        HttpUtil.getInstance().post("https://camera-cloud.example/api/device/user/list", mData, mPage, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                if (200 == baseVo.getCode()) {
                    userPermissionBeanList.clear();
                    userPermissionBeanList.addAll((List<UserPermissionBean>) baseVo.getResult());
                    UserPermissionBean userPermissionBean = new UserPermissionBean();
                    // Finds the logged-in user's entry by user id; with no match an empty bean is
                    // used.
                    for (int i = 0; i < userPermissionBeanList.size(); i++) {
                        if (AccountUtil.getInstance().getAccountInfo(CameraEyesVideoActivity.this).getUserId() == userPermissionBeanList.get(i).getUserId()) {
                            userPermissionBean = userPermissionBeanList.get(i);
                        }
                    }
                    String permissions = userPermissionBean.getPermissions();
                    try {
                        // Permissions are a JSON array of codes, e.g. ["2","4"] restores mirroring
                        // and settings.
                        JSONArray jsonArray = new JSONArray(permissions);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String o = jsonArray.get(i).toString();
                            switch (o) {
                                case "2":
                                    isPermission2 = true;
                                    break;
                                case "3":
                                    isPermission3 = true;
                                    break;
                                case "4":
                                    isPermission4 = true;
                                    break;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraEyesVideoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Filled by deviceUserList with the device's users from the server response.
     */
    private List<UserPermissionBean> userPermissionBeanList = new ArrayList<>();

}
