// Stand-in for com.heytap.mcssdk.AppPushService (OPPO push SDK 2.x), not served by any registry: the service the push client
// starts with action com.heytap.mcs.action.RECEIVE_MCS_MESSAGE (Heytap push); it hands the message to processMessage.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class AppPushService extends Service implements MessageProcessor {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.dispatch(getApplicationContext(), intent, this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }
}
