// Stand-in for com.huawei.hms.push.HmsMessageService (Huawei Push Kit), not served by any registry: the service base
// class; the push client starts it (action com.huawei.push.action.MESSAGING_EVENT) and it calls onNewToken or
// onMessageReceived.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    static final String EXTRA_EVENT = "com.huawei.push.event", EVENT_NEW_TOKEN = "new_token", EVENT_MESSAGE = "message";
    static final String EXTRA_TOKEN = "com.huawei.push.token", EXTRA_MESSAGE = "com.huawei.push.message";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String event = intent.getStringExtra(EXTRA_EVENT);
            if (EVENT_NEW_TOKEN.equals(event)) onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            else if (EVENT_MESSAGE.equals(event)) onMessageReceived(new RemoteMessage(intent.getBundleExtra(EXTRA_MESSAGE)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
