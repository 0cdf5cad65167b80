package com.talleto.iot.camera.constant;

import com.talleto.iot.camera.util.Config;

import java.io.File;

/**
 * 设备信息相关常量
 */
public class DeviceInformationConstants {

    /**
     * 设备封面图目录，文件为 FILE_PATH + uid + File.separator + deviceNo
     */
    public static String FILE_PATH = Config.RECORD_FILE_PATH + File.separator + "DeviceCover" + File.separator;
}
