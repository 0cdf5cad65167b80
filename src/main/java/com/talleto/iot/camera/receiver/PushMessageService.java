/*
 * Receives heytap mcssdk push callbacks by extending PushService. Each of the three processMessage
 * overloads runs the base class handling first, and the AppMessage and SptDataMessage overloads
 * then log the message content under the tag "oppo消息". Command messages are passed to the base
 * class without logging.
 */
package com.talleto.iot.camera.receiver;

import android.content.Context;
import android.util.Log;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage( context, commandMessage );


    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage( context, appMessage );

        Log.d( "oppo消息", "Receive AppMessage:" + appMessage.getContent() );


    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // The data-message overload passes the application context to the base handler rather than
        // the context it received.
        super.processMessage( context.getApplicationContext(), sptDataMessage );
        Log.d( "oppo消息", "Receive SptDataMessage:" + sptDataMessage.getContent() );
    }
}
