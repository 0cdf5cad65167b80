/*
 * Shows the device number of the DeviceDetailVo passed in the intent as text and as a QR code
 * image two thirds of the screen width wide. initData reads the extra and calls createQRCode,
 * which asks the QR writer for a square bit matrix and paints it pixel by pixel into a bitmap.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;

import java.util.Hashtable;

/**
 * 设备二维码（内容为设备序列号）
 */
public class CloudCameraDeviceQrActivity extends BaseActivity {
    /**
     * Must be present in the intent; initData reads its device number without a null check.
     */
    private DeviceDetailVo deviceDetailVo;

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CloudCameraDeviceQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_device_qr);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.device_qr);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        String deviceNo = deviceDetailVo.getDeviceNo();
        ((TextView) findView(R.id.tv_device_no)).setText(getString(R.string.str_device_id) + ": " + deviceNo);
        // Example: a 1080-pixel-wide screen gives a 720 by 720 QR bitmap.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        ((ImageView) findView(R.id.im_qr)).setImageBitmap(createQRCode(deviceNo, size));
    }

    /**
     * Returns null for empty content, a non-positive size or an encoding error, which leaves the
     * ImageView without an image.
     */
    private Bitmap createQRCode(String content, int size) {
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Highest error-correction level and zero margin, so the code fills the whole square with
        // no quiet zone of its own.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Set modules become opaque black and unset ones opaque white, stored row by
                    // row at index y * size + x.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
