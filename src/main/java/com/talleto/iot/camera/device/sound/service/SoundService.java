/*
 * Service that refuses binding: onBind returns null, so clients can start it but not bind.
 */
package com.talleto.iot.camera.device.sound.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class SoundService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
