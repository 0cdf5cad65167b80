package com.talleto.iot.camera.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置
 */
public class Config {

    /**
     * 录像、截图、封面、二维码等媒体文件的根目录
     */
    public static final String RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "TalletoCamera";
}
