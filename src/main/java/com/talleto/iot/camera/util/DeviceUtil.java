/*
 * Loads and deletes the device records saved on the phone. Each record lives in a "Device" folder
 * under Config.RECORD_FILE_PATH. ReadFileList parses every regular file in that folder with Gson.
 * deleteDevice removes one file by its device number. The two methods share only the folder path.
 */
package com.talleto.iot.camera.util;

import android.util.Log;

import com.google.gson.Gson;
import com.talleto.iot.camera.bean.DeviceInfomationBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的AP设备：每台设备一个文件（文件名为设备号，内容为DeviceInfomationBean的JSON）
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    private static final String DEVICE_DIR = Config.RECORD_FILE_PATH + File.separator + "Device" + File.separator;

    public static List<DeviceInfomationBean> ReadFileList() {
        List<DeviceInfomationBean> list = new ArrayList<>();
        File[] files = new File(DEVICE_DIR).listFiles();
        // listFiles returns null when the folder does not exist yet or cannot be read, and that
        // case gives an empty list.
        if (files == null) {
            return list;
        }
        Gson gson = new Gson();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            // try-with-resources closes each reader. A file that fails to read or parse is logged
            // and skipped, so one bad record does not drop the others. Gson returns null for an
            // empty file, hence the null check.
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                DeviceInfomationBean bean = gson.fromJson(reader, DeviceInfomationBean.class);
                if (bean != null) {
                    list.add(bean);
                }
            } catch (Exception e) {
                Log.e(TAG, "read " + file.getName() + " failed", e);
            }
        }
        return list;
    }

    public static void deleteDevice(String deviceNo) {
        if (deviceNo == null) {
            return;
        }
        // A device with no saved file is not an error; only a failed delete is logged.
        File file = new File(DEVICE_DIR, deviceNo);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "delete " + deviceNo + " failed");
        }
    }
}
