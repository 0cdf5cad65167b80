/*
 * Builds a path for a new JPEG named after the current millisecond time. The file sits in the
 * app's external pictures directory, or in files/images when getExternalFilesDir returns null, and
 * the directory is created if it is missing.
 */
package com.syveren.common.config;

import android.content.Context;
import android.os.Environment;

import com.syveren.common.ComApplication;

import java.io.File;

/**
 * @ClassName: FileConfig
 * @Description: 公用文件路径<br>
 */
public class FileConfig {

    /**
     * @return 新的压缩图片文件路径(应用私有图片目录)
     */
    public static String getImagePath() {
        Context context = ComApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Two calls within the same millisecond return the same name.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
