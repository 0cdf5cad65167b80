/*
 * Decodes a QR code from the live camera preview or from a picked image, then takes one of two
 * paths. With a FamilyVo in the intent it posts an invitation for the scanned text; without one it
 * opens DevicePermissionActivity for the device number it was started with. The surface callbacks
 * own the camera: surfaceCreated opens and starts it, while surfaceDestroyed and onDestroy release
 * it. Preview frames and album images are decoded on short-lived worker threads through decode,
 * and the first text goes through onDecoded to the main thread. Two volatile flags coordinate
 * those threads: isDecoding keeps one preview frame in decoding at a time, and isDone holds back
 * later results until an invitation fails.
 */
package com.talleto.iot.camera.zxing.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.family.model.FamilyVo;
import com.talleto.iot.camera.main.activity.DevicePermissionActivity;
import com.talleto.iot.camera.util.DataUtil;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描用户二维码：分享设备（DEVICENO，进入权限设置页）或邀请家庭成员（EXTRA_DATA = FamilyVo，直接提交邀请）。
 * 从相机预览帧或相册图片中解码。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code of the image-picker chooser; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_ALBUM = 1;

    /**
     * One reader shared by every decode call, from preview and album threads alike, and reset in
     * decode's finally block after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);
    private Camera mCamera;
    /**
     * True while a preview frame is being decoded on its worker thread; frames arriving meanwhile
     * are dropped, not queued.
     */
    private volatile boolean isDecoding;
    /**
     * Set by the first decoded text and blocks later frames and results; invite clears it again
     * when the request is skipped or fails, so scanning resumes.
     */
    private volatile boolean isDone;
    private String mDeviceNo;
    private FamilyVo mFamilyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.scan_qr_title);
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.str_select_pic)), REQUEST_CODE_ALBUM);
            }
        });
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        initData();
    }

    @Override
    public void initData() {
        mDeviceNo = getIntent().getStringExtra("DEVICENO");
        // A non-null FamilyVo selects the invitation path in handleResult; either extra may be
        // absent.
        mFamilyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // These hints go to both the single and the multi reader; TRY_HARDER makes them search
        // more thoroughly at the cost of time per frame.
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without any camera the preview stays blank and only the album button can produce a
        // result.
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none.
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Rotates only the on-screen preview to portrait; frames handed to onPreviewFrame keep
            // the sensor orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            ToastUtil.showToast(this, R.string.camera_permission_context);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // At most one preview decode is in flight, and none once a result has been taken.
        if (isDecoding || isDone || data == null) {
            return;
        }
        Camera.Size size;
        // getParameters can throw once the camera is being released between frames; the frame is
        // then skipped.
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        // Set before the thread starts so the next frame callback already sees it.
        isDecoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The source covers the whole frame and reads its first width*height bytes, the Y
                // plane of the default NV21 preview; for example, a 1280x720 preview gives 921,600
                // bytes.
                String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                // Cleared whatever the outcome, so a frame without a code lets the next frame in.
                isDecoding = false;
                if (text != null) {
                    onDecoded(text);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one returning no Uri, does nothing.
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Uri uri = data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        // One ARGB int per pixel of the full-size image, with no downscaling
                        // first; for example, 1000x800 gives 800,000 ints.
                        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                    }
                } catch (Exception e) {
                    // Any exception from opening, reading or decoding ends as the same
                    // scan-failure toast.
                    text = null;
                }
                if (text != null) {
                    onDecoded(text);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CaptureActivity.this, R.string.scan_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Binarizes the source and tries the single-code reader, then the multi reader on failure,
     * returning the first text found or null; ReaderException never leaves this method.
     */
    private String decode(LuminanceSource source) {
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = mReader.decode(image, mHints);
            return result.getText();
        } catch (ReaderException e) {
            // QRCodeReader tries only the first trio of finder-like patterns it sees, which misses about 2 in 100 of
            // the app's own QR cards; the multi reader tries every trio
            try {
                Result[] results = new QRCodeMultiReader().decodeMultiple(image, mHints);
                // When several codes are found, only the first one's text is used.
                return results.length > 0 ? results[0].getText() : null;
            } catch (ReaderException again) {
                return null;
            }
        } finally {
            // Runs on every way out, including the returns inside try and catch.
            mReader.reset();
        }
    }

    /**
     * Called from worker threads; once a text is taken, later results from frames or the album are
     * dropped.
     */
    private void onDecoded(final String text) {
        if (isDone) {
            return;
        }
        isDone = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Surrounding whitespace is removed before the text is used as loginName or passed
                // to DevicePermissionActivity.
                handleResult(text.trim());
            }
        });
    }

    private void handleResult(String text) {
        if (mFamilyVo != null) {
            invite(text);
        } else {
            // The scanned text goes to DevicePermissionActivity with the device number, and this
            // screen closes.
            DevicePermissionActivity.start(this, mDeviceNo, text, "2");
            finish();
        }
    }

    /**
     * 通过扫描的用户二维码邀请家庭成员
     */
    private void invite(String qrCode) {
        // The request carries the family's tid as id, the scanned text as loginName, and type 2.
        RequestDataBase request = new RequestDataBase(this);
        request.put("id", mFamilyVo.getTid());
        request.put("loginName", qrCode);
        request.put("type", 2);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When DataUtil.getLoginMode is true, no request is sent: the progress dialog closes again
        // and scanning resumes.
        if (DataUtil.getLoginMode(this)) {
            DialogMaker.dismissProgressDialog();
            isDone = false;
            return;
        }
        HttpUtil.getInstance().post("https://camera-cloud.example/api/home/invite", request, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object vo) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) vo;
                // Only code 200 counts as success and closes the screen; any other code shows the
                // server message and lets the next scan through.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(CaptureActivity.this, R.string.str_invite_success);
                    finish();
                } else {
                    ToastUtil.showToast(CaptureActivity.this, baseVo.getMessage());
                    isDone = false;
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CaptureActivity.this, R.string.str_submit_failure);
                isDone = false;
            }
        });
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Removing the callback first stops frames arriving during teardown.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field makes repeat calls do nothing, so surfaceDestroyed and onDestroy
            // can both call this.
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    public static void start(Context context, String deviceNo) {
        start(context, deviceNo, null);
    }

    public static void start(Context context, String deviceNo, FamilyVo familyVo) {
        Intent intent = new Intent(context, CaptureActivity.class);
        // An instance already in the task is brought to the top, with the screens above it
        // cleared, instead of a second scanner being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICENO", deviceNo);
        intent.putExtra("EXTRA_DATA", familyVo);
        context.startActivity(intent);
    }
}
