// Part of the stand-in for the OPPO push SDK 2.x (com.heytap.mcssdk): what PushService and AppPushService handle.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

interface MessageProcessor {
    void processMessage(Context context, CommandMessage commandMessage);

    void processMessage(Context context, AppMessage appMessage);

    void processMessage(Context context, SptDataMessage sptDataMessage);
}
