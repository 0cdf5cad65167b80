// Stand-in for com.heytap.mcssdk.PushManager (OPPO push SDK 2.x), not served by any registry. isSupportPush is true on
// an OPPO device (Build.MANUFACTURER); deliverMessage hands a message to the app's push service the way the push
// client does: startService on the service declared for the Heytap action, else for the ColorOS one.
package com.heytap.mcssdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

import java.io.Serializable;
import java.util.List;

public class PushManager {
    public static final String ACTION_HEYTAP = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_COLOROS = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    private static final String EXTRA_MESSAGE = "com.heytap.mcssdk.message";

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Intent deliverMessage(Context context, AppMessage message) {
        return deliver(context, message);
    }

    public static Intent deliverMessage(Context context, SptDataMessage message) {
        return deliver(context, message);
    }

    public static Intent deliverMessage(Context context, CommandMessage message) {
        return deliver(context, message);
    }

    /** Returns the intent sent, or null when the app declares no push service. */
    private static Intent deliver(Context context, Serializable message) {
        for (String action : new String[]{ACTION_HEYTAP, ACTION_COLOROS}) {
            Intent intent = new Intent(action).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services == null || services.isEmpty()) continue;
            intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
            intent.putExtra(EXTRA_MESSAGE, message);
            try {
                context.startService(intent);
            } catch (IllegalStateException e) { // app in the background (Android 8+)
                Log.w("PushManager", "cannot start " + intent.getComponent() + ": " + e);
                return null;
            }
            return intent;
        }
        Log.w("PushManager", "no push service declared");
        return null;
    }

    static void dispatch(Context context, Intent intent, MessageProcessor processor) {
        Object message = intent == null ? null : intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof AppMessage) processor.processMessage(context, (AppMessage) message);
        else if (message instanceof SptDataMessage) processor.processMessage(context, (SptDataMessage) message);
        else if (message instanceof CommandMessage) processor.processMessage(context, (CommandMessage) message);
    }
}
