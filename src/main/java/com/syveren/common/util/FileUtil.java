/*
 * Reads text from the app's assets, writes a Bitmap to a file path as JPEG, and deletes a file or
 * directory tree recursively. Failures are logged or printed, and are reported as null or false
 * where the method returns a value.
 */
package com.syveren.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件工具类
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 从assets目录下读取文件
     *
     * @param context  context
     * @param fileName fileName
     * @return str
     */
    public static String readFromAssets(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            return readTextFromInputStream(is);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            // Any failure, including a missing asset, yields null instead of throwing.
            return null;
        }
    }

    private static String readTextFromInputStream(InputStream is) throws Exception {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer();
        String line;
        // readLine strips line terminators, so the lines are joined with no separator. For
        // example, "a\nb" comes back as "ab".
        while ((line = br.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * 保存图片
     *
     * @param bm      bm
     * @param imgPath imgPath
     * @return b
     */
    public static boolean saveBitmap(Bitmap bm, String imgPath) {
        FileOutputStream outputStream = null;
        try {
            // Returns false only if the output stream cannot be opened.
            outputStream = new FileOutputStream(new File(imgPath));
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
        // Always writes JPEG at quality 100, whatever the file extension in imgPath.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        File file = new File(imgPath);
        // Success is judged by the file existing after the write, not by what compress returned.
        return file.exists();
    }


    /**
     * 删除文件
     *
     * @param FolderPath FolderPath
     */
    public static void deleteFolderFile(String FolderPath) {
        if (!TextUtils.isEmpty(FolderPath)) {
            try {
                File file = new File(FolderPath);
                if (file.isDirectory()) {
                    // Deletes children depth-first before their parent is considered.
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath());
                    }
                }
                // Files are deleted directly. A directory is deleted only once it is empty after
                // its children were removed.
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.listFiles().length == 0) {
                    file.delete();
                }
            } catch (Exception e) {
                // Any exception during the walk is caught and printed, ending that branch of the
                // deletion.
                e.printStackTrace();
            }
        }
    }

}
