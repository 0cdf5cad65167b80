// Stand-in for com.huawei.hms.push.HmsMessaging (Huawei Push Kit), not served by any registry. turnOnPush() records the
// switch and succeeds; deliverMessage/deliverNewToken hand a message or token to the app's HmsMessageService the way
// the push client does (startService on the service declared for com.huawei.push.action.MESSAGING_EVENT).
package com.huawei.hms.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.List;

public class HmsMessaging {
    public static final String ACTION_MESSAGING_EVENT = "com.huawei.push.action.MESSAGING_EVENT";

    private final Context mContext;

    private HmsMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task<Void> turnOnPush() {
        mContext.getSharedPreferences("com.huawei.hms.push.stub", Context.MODE_PRIVATE).edit().putBoolean("push_on", true).apply();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Starts the app's push service with the message; returns the intent sent, or null when none is declared. */
    public static Intent deliverMessage(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT);
        intent.putExtra(HmsMessageService.EXTRA_EVENT, HmsMessageService.EVENT_MESSAGE);
        intent.putExtra(HmsMessageService.EXTRA_MESSAGE, message.toBundle());
        return startService(context, intent);
    }

    /** Starts the app's push service with a new token; returns the intent sent, or null when none is declared. */
    public static Intent deliverNewToken(Context context, String token) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT);
        intent.putExtra(HmsMessageService.EXTRA_EVENT, HmsMessageService.EVENT_NEW_TOKEN);
        intent.putExtra(HmsMessageService.EXTRA_TOKEN, token);
        return startService(context, intent);
    }

    private static Intent startService(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            Log.w("HmsMessaging", "no service declared for " + ACTION_MESSAGING_EVENT);
            return null;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        try {
            context.startService(intent);
        } catch (IllegalStateException e) { // app in the background (Android 8+)
            Log.w("HmsMessaging", "cannot start " + intent.getComponent() + ": " + e);
            return null;
        }
        return intent;
    }
}
