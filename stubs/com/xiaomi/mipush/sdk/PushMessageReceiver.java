// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver (Xiaomi MiPush SDK), not served by any registry: the
// BroadcastReceiver base class; onReceive dispatches the client's broadcasts to the callbacks an app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MiPushClient.KEY_MESSAGE);
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.KEY_COMMAND);
        if (MiPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            if (message != null) onNotificationMessageArrived(context, message);
        } else if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (message != null && message.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, message);
            } else if (message != null) {
                onNotificationMessageClicked(context, message);
            } else if (command != null) {
                onCommandResult(context, command);
                if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) onReceiveRegisterResult(context, command);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
