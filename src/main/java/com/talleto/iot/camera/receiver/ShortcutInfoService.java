/*
 * BroadcastReceiver that only logs each broadcast it gets; it ignores the intent's action and
 * extras entirely.
 */
package com.talleto.iot.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortcutInfoService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i( "shortcutInfoService", "onReceive: " );
    }
}
