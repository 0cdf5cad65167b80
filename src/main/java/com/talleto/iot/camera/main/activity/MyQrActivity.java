/*
 * Shows the account's QR code and lets the user save or share a snapshot of it. initData reads the
 * stored account, draws the QR bitmap with createQRCode and loads the portrait. The save button
 * and the share icon both capture the ly_qr_bitmap container through getViewBitmap. Saving writes
 * a PNG under DCIM/Camera and registers it with the media store, while sharing writes
 * MyShareQr.png under Config.RECORD_FILE_PATH and hands it to a chooser. onResume deletes that
 * share file each time the screen comes back.
 */
package com.talleto.iot.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.StrUtil;
import com.syveren.common.view.imageview.CircleImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.util.Config;
import com.talleto.iot.camera.util.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 我的二维码
 */

public class MyQrActivity extends BaseActivity {

    private TextView wTvBack;
    private ImageView wIvRight;
    private ImageView wImQr;
    private AccountInfo accountInfo;
    private CircleImageView wIvIcon;
    private TextView wTvNickTime;
    /**
     * The container whose whole rendered content, not just the QR image, is what gets saved and
     * shared.
     */
    private LinearLayout wLyQrBitmap;
    private TextView wDeviceQrNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.my_qr);
        wImQr = (ImageView) findViewById(R.id.im_qr);
        wTvBack = (TextView) findViewById(R.id.tv_left);
        wIvRight = (ImageView) findViewById(R.id.iv_right);
        wIvRight.setVisibility(View.VISIBLE);
        wIvRight.setImageDrawable(getResources().getDrawable(R.mipmap.im_my_qr_share));
        wTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share captures the container as it is drawn at that moment and always uses the
                // name MyShareQr.png, the same file onResume deletes.
                shareBitmap(getViewBitmap(wLyQrBitmap), "MyShareQr.png");
            }
        });

        wIvIcon = (CircleImageView) findViewById(R.id.iv_icon);

        wLyQrBitmap = (LinearLayout) findViewById(R.id.ly_qr_bitmap);
        wDeviceQrNumber = (TextView) findViewById(R.id.device_qr_number);

        wTvNickTime = (TextView) findViewById(R.id.tv_nick_time);
        // initData is called from here rather than from onCreate, so it runs after every view
        // field it reads has been assigned.
        initData();
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        wTvNickTime.setText(accountInfo.getNickName());
        // A null QR string shows a failure toast and leaves the image and number text unset. An
        // empty string passes this test, but createQRCode returns null for it, which clears the
        // image.
        if (accountInfo.getQrcode() != null) {
            wImQr.setImageBitmap(createQRCode(accountInfo.getQrcode(), 240, 240, null));
            wDeviceQrNumber.setText(accountInfo.getQrcode());
        } else CustomToast.showToast(MyQrActivity.this, R.string.get_myqr_fail);
        Button btn = (Button) findViewById(R.id.btn_download_qr_image);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getViewBitmap(wLyQrBitmap) != null) {
                    // The snapshot gets a timestamped name, which saveBitmap trims to its last 18
                    // characters.
                    saveBitmap(getViewBitmap(wLyQrBitmap), System.currentTimeMillis() + "juyi.png");
                }
            }
        });
        // The portrait is requested only when the icon's tag, turned into a string, differs from
        // the portrait URL, which skips reloading the same image.
        if (!StrUtil.nullToStr(wIvIcon.getTag()).equals(accountInfo.getPortrait())) {
            ImageLoader.getInstance().displayImage(accountInfo.getPortrait(), wIvIcon, ImageLoaderUtil.getPortraitImageOption());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 生成二维码
     *
     * @param content   二维码内容
     * @param qr_width  二维码宽度
     * @param qr_height 二维码高度
     * @param qr_logo   中心logo
     * @return 返回生成的二维码图片
     */
    public Bitmap createQRCode(String content, int qr_width, int qr_height, Bitmap qr_logo) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Without a logo the width and height stay 0, so the logo test in the pixel loop never
        // matches and every pixel comes from the matrix.
        int left = qr_width / 2;
        int top = qr_height / 2;
        Bitmap resizeBitmap = null;
        if (qr_logo != null) {
            //计算缩放因子，logo 缩放到二维码尺寸的五分之一
            Matrix m = new Matrix();
            // The scale keeps the aspect ratio and fits the logo within a fifth of the code. For a
            // 240 by 240 code and a 96 by 64 logo, factor is min(48/96, 48/64) = 0.5, giving a 48
            // by 32 logo.
            float factor = Math.min(qr_width * 1.0f / 5.0f / qr_logo.getWidth(),
                    qr_height * 1.0f / 5.0f / qr_logo.getHeight());
            m.postScale(factor, factor);
            resizeBitmap = Bitmap.createBitmap(qr_logo, 0, 0, qr_logo.getWidth(), qr_logo.getHeight(), m, true);
        }

        int width = 0;
        int height = 0;
        if (resizeBitmap != null) {
            width = resizeBitmap.getWidth();
            height = resizeBitmap.getHeight();

            //logo 居中
            left = (qr_width - width) / 2;
            // Continuing that example, left = (240 - 48) / 2 = 96 and top = (240 - 32) / 2 = 104,
            // so the logo covers x 96..143 and y 104..135.
            top = (qr_height - height) / 2;
        }

        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The highest error-correction level lets a scanner still read the code when its centre is
        // covered by a logo. Margin 0 leaves no quiet zone around the modules.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.MARGIN, 0);//白边的值
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, qr_width, qr_height, hst);

            // The buffer is row-major ARGB, with index y * qr_width + x, matching the stride
            // passed to setPixels.
            int[] pixels = new int[qr_width * qr_height];

            for (int y = 0; y < qr_height; y++) {
                for (int x = 0; x < qr_width; x++) {
                    if (x >= left && x < left + width && y >= top && y < top + height) {
                        //该位置用于存放图片信息
                        int pixel = resizeBitmap.getPixel(x - left, y - top);
                        // Only a pixel whose value is exactly 0, which is fully transparent black,
                        // falls back to the QR module. Any other logo pixel, including
                        // semi-transparent ones, is copied as it is.
                        if (pixel == 0) {//图片透明部分画上二维码像素
                            if (matrix.get(x, y))
                                pixel = 0xff000000;
                            else
                                pixel = 0xffffffff;
                        }
                        pixels[y * qr_width + x] = pixel;
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * qr_width + x] = 0xff000000;
                        } else {
                            pixels[y * qr_width + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(qr_width, qr_height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qr_width, 0, 0, qr_width, qr_height);
            return bitmap;
        } catch (WriterException e) {
            System.out.print(e);
            return null;
        }
    }

    /**
     * 保存二维码图片
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap, String filePath) {

        // The target folder is DCIM/Camera on external storage, and mkdir creates only that last
        // folder.
        File QRFile = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator);

        if (!QRFile.exists()) {
            QRFile.mkdir();
        }
        // Keeps the last 18 characters as the file name, so filePath must be at least 18
        // characters long. From the download button, a 13-digit millisecond count plus juyi.png
        // makes 21 characters, so the first 3 digits are dropped.
        String name = filePath.substring(filePath.length() - 18, filePath.length());

        File f = new File(QRFile, name);
        // An existing file with the same name is deleted and then written again.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.save_h) + f.getAbsolutePath(), Snackbar.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The image is also inserted into MediaStore under the trimmed name, and the scan
            // broadcast below asks the media scanner to index the file at its path.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    f.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * 保存分享二维码图片
     *
     * @param bitmap
     */
    public void shareBitmap(Bitmap bitmap, String filePath) {

        // Writes under Config.RECORD_FILE_PATH rather than the gallery folder. shareQr is then
        // given the fixed name MyShareQr.png, which matches the file just written only because the
        // share icon passes that same name.
        File QRFile = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!QRFile.exists()) {
            QRFile.mkdir();
        }

        File f = new File(QRFile, filePath);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            shareQr(Config.RECORD_FILE_PATH + File.separator + "MyShareQr.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 扩展控件的交底工具方法
     *
     * @param view 需要获取交底的view
     * @return 获取到内容页bitmap
     */
    private Bitmap getViewBitmap(View view) {
        // Focus and pressed state are cleared so that no highlight is captured in the snapshot.
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        // Caching is forced on and the cache background is set to transparent for this capture.
        // Both former settings are saved and restored at the end.
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A non-zero former background means any existing cache was drawn with another colour, so
        // it is destroyed before rebuilding.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // The cache bitmap is copied because destroyDrawingCache below releases the cache, and the
        // copy is what callers keep.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * 分享二维码
     *
     * @param filepath 二维码地址
     */
    private void shareQr(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }

        Uri imageUri = FileProvider.getUriForFile
                (this, "com.talleto.iot.camera.fileprovider", file);
        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpeg");
        shareIntent.setAction(Intent.ACTION_SEND);
        // From API 23 the chooser target gets a content URI from the FileProvider authority,
        // together with temporary read and write grants. Older versions get a plain file URI,
        // although the provider URI is computed in both cases.
        if (Build.VERSION.SDK_INT >= 23) {
            //付与目标应用一个临时权限
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the share chooser, and deletes
        // MyShareQr.png so the shared snapshot does not remain in RECORD_FILE_PATH.
        File file = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, "MyShareQr.png");
        if (f.exists()) {
            Log.d("MyShareQr----》", "删除成功");
            f.delete();
        }
    }
}
