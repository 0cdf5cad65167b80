/*
 * Reads an image file into a single-line Base64 string, and shrinks an image into a JPEG at a
 * target path. Neither method throws on I/O failure. imageToBase64 returns an empty string,
 * compressBitmap returns false, and I/O errors are logged under TAG. Streams are closed in finally
 * blocks through closeQuietly, and compressBitmap recycles the decoded bitmap and any scaled copy
 * before it returns.
 */
package com.syveren.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureUtil {

    private static final String TAG = "PictureUtil";
    /**
     * Upper bound in pixels for the longer side of the JPEG that compressBitmap writes.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0–100 scale that Bitmap.compress takes.
     */
    private static final int QUALITY = 80;

    /**
     * @return 图片文件的Base64，读取失败返回""
     */
    public static String imageToBase64(String imagePath) {
        InputStream in = null;
        try {
            File file = new File(imagePath);
            // The buffer is sized to the file length. A missing file has length 0, and
            // FileInputStream then throws FileNotFoundException, which is an IOException, so the
            // caller gets "".
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int off = 0;
            int n;
            // A single read may return fewer bytes than asked for, so the loop runs until the
            // buffer is full or the stream ends. off then counts only the bytes actually read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            // Only the first off bytes are encoded. NO_WRAP keeps the output on one line, with no
            // line breaks.
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            LogUtil.e(TAG, "imageToBase64 failed: " + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 缩放(最长边不超过1280)并压缩为JPEG写入 targetPath
     *
     * @return true 表示 targetPath 已写入
     */
    public static boolean compressBitmap(String srcPath, String targetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes only the bounds, filling outWidth and outHeight without
        // allocating pixels. A file that can't be decoded leaves side at zero or below, so the
        // method returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return false;
        }
        int sample = 1;
        // Picks the largest power-of-two sample that still leaves the longer side at least
        // MAX_SIDE. For example, with 5000 px, 5000/2 = 2500 ≥ 1280 gives 2, and 5000/4 = 1250
        // stops the loop, so the image decodes at about 2500 px.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        // Sampling only halves the size, so an exact scale finishes the job. For example,
        // 2500×1875 gets scale 0.512 and becomes 1280×960.
        int decodedSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedSide > MAX_SIDE) {
            float scale = (float) MAX_SIDE / decodedSide;
            // Math.max(1, …) stops a very thin side from rounding to 0, a size createScaledBitmap
            // rejects.
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap can return the same instance when the size is unchanged.
            // Recycling it in that case would destroy the bitmap that is about to be compressed.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        OutputStream out = null;
        try {
            File target = new File(targetPath);
            // getParentFile is null for a bare file name. If mkdirs fails, FileOutputStream throws
            // and false is returned.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            out = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "compressBitmap failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            // The bitmap is recycled on both the success and the IOException paths, after the
            // stream has been closed.
            bitmap.recycle();
        }
    }

    /**
     * Accepts null for a stream that was never opened, and swallows errors from close.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
