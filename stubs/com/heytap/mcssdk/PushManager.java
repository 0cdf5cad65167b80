// Stand-in for com.heytap.mcssdk.PushManager (OPPO push SDK 2.x), not served by any registry. isSupportPush is true on
// an OPPO device (Build.MANUFACTURER); register makes the registration id on this machine (kept in preferences) and
// answers PushCallback.onRegister on the main thread (code 0, or -1 off OPPO / without app key and secret);
// deliverMessage hands a message to the app's push service the way the push client does: startService on the service
// declared for the Heytap action, else for the ColorOS one.
package com.heytap.mcssdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class PushManager {
    public static final String ACTION_HEYTAP = "com.heytap.mcs.action.RECEIVE_MCS_MESSAGE";
    public static final String ACTION_COLOROS = "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE";
    private static final String EXTRA_MESSAGE = "com.heytap.mcssdk.message";

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        // The stub decides by the device manufacturer alone, while the real SDK checks that the
        // device's own push service app is installed.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        String id = null;
        if (isSupportPush(context) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
            SharedPreferences prefs = context.getSharedPreferences("com.heytap.mcssdk.stub", Context.MODE_PRIVATE);
            synchronized (PushManager.class) {
                id = prefs.getString("register_id_" + appKey, null);
                if (id == null) {
                    id = "OPPO_CN_" + UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("register_id_" + appKey, id).apply();
                }
            }
        }
        final String registerId = id;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(registerId == null ? -1 : 0, registerId);
                }
            });
        }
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
