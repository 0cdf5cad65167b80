/*
 * Receives messages from the heytap mcssdk push channel by overriding the three processMessage
 * overloads of AppPushService. Each override hands the message straight to the base class, so
 * behaviour is the SDK's own.
 */
package com.talleto.iot.camera.receiver;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class AppPushMessageService extends AppPushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage( context, commandMessage );

    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage( context, appMessage );
        appMessage.getContent();
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the other two overloads, this one passes the application context rather than the
        // caller's context to the base handler.
        super.processMessage( context.getApplicationContext(), sptDataMessage );
        sptDataMessage.getContent();
    }
}
