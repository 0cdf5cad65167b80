// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (Xiaomi MiPush SDK), not served by any registry. registerPush makes
// the registration id on this machine (kept in preferences) and reports it to the app's PushMessageReceiver as the
// "register" command result; deliverMessage / deliverNotificationClicked hand a message to that receiver with the
// broadcasts the real client sends (com.xiaomi.mipush.RECEIVE_MESSAGE / MESSAGE_ARRIVED, package = the app).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String KEY_MESSAGE = "key_message", KEY_COMMAND = "key_command";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.xiaomi.mipush.stub", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result.setResultCode(70000001);
            result.setReason("app id or app key missing");
        } else {
            String regId;
            synchronized (MiPushClient.class) {
                regId = prefs(context).getString("reg_id_" + appId, null);
                if (regId == null) {
                    regId = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                    prefs(context).edit().putString("reg_id_" + appId, regId).putString("reg_id", regId).apply();
                }
            }
            result.setCommandArguments(Collections.singletonList(regId));
        }
        broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(KEY_COMMAND, result));
    }

    /** The registration id of the last registered app id, or null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    /** A pass-through message (passThrough 1) reaches onReceivePassThroughMessage, a notification onNotificationMessageArrived. */
    public static void deliverMessage(Context context, MiPushMessage message) {
        boolean passThrough = message.getPassThrough() == 1;
        broadcast(context, new Intent(passThrough ? ACTION_RECEIVE_MESSAGE : ACTION_MESSAGE_ARRIVED).putExtra(KEY_MESSAGE, message));
    }

    /** The user tapping a notification message: onNotificationMessageClicked. */
    public static void deliverNotificationClicked(Context context, MiPushMessage message) {
        message.setPassThrough(0);
        message.setNotified(true);
        broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(KEY_MESSAGE, message));
    }

    private static void broadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
