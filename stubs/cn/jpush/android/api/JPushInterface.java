// Stand-in for cn.jpush.android.api.JPushInterface (JPush Android client 3.x, native, needs the JPush servers), not
// served by any registry. The registration id is made on this machine and kept in preferences. Messages handed to
// deliverMessage/deliverNotification/openNotification reach the app as the real client's broadcasts (action
// cn.jpush.android.intent.*, category and package = the app package, the EXTRA_* keys below); alias/tag/mobile
// operations are kept locally and their results go to the app's JPushMessageReceiver.
// Like the real client, deliverNotification shows the notification itself (app icon, channel "JPush") before the
// NOTIFICATION_RECEIVED broadcast; tapping it (its content intent) or openNotification sends NOTIFICATION_OPENED.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** Action, extras and operation names of the operation results read by JPushMessageReceiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_JPUSH_MESSAGE = "cn.jpush.android.JPUSH_MESSAGE";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String OP_TAG = "tag", OP_CHECK_TAG = "check_tag", OP_ALIAS = "alias", OP_MOBILE = "mobile";

    private static final Map<Integer, Bundle> sNotifications = new HashMap<>();
    private static final Random sRandom = new Random();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.stub", Context.MODE_PRIVATE);
    }

    /** Registers (once per install) and announces the registration id with the REGISTRATION broadcast. */
    public static void init(Context context) {
        // Unlike the real client, which contacts the JPush servers on each init, this stub returns
        // immediately once an id is stored. So the REGISTRATION broadcast is only sent the first
        // time.
        if (prefs(context).contains("registration_id")) return;
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REGISTRATION_ID, getRegistrationID(context));
        broadcast(context, ACTION_REGISTRATION_ID, extras);
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The stub always returns a non-empty id at once. The real client returns an empty
            // string until the server has registered the device.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        operationResult(context, OP_ALIAS, sequence, null, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        operationResult(context, OP_TAG, sequence, null, null);
    }

    public static void checkTagBindState(Context context, int sequence, String tag) {
        operationResult(context, OP_CHECK_TAG, sequence, tag, null);
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        prefs(context).edit().putString("mobile", mobileNumber).apply();
        operationResult(context, OP_MOBILE, sequence, null, mobileNumber);
    }

    private static void operationResult(Context context, String operation, int sequence, String checkTag, String mobile) {
        SharedPreferences prefs = prefs(context);
        JPushMessage message = new JPushMessage();
        message.sequence = sequence;
        message.alias = prefs.getString("alias", "");
        message.tags = new HashSet<>(prefs.getStringSet("tags", new HashSet<String>()));
        message.checkTag = checkTag;
        message.tagCheckStateResult = checkTag != null && message.tags.contains(checkTag);
        message.mobileNumber = mobile;
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_JPUSH_MESSAGE, message);
        extras.putString(EXTRA_OPERATION, operation);
        broadcast(context, ACTION_RECEIVE_MESSAGE, extras);
    }

    /** A custom (pass-through) message: MESSAGE_RECEIVED with EXTRA_MESSAGE / EXTRA_TITLE / EXTRA_EXTRA (JSON). */
    public static void deliverMessage(Context context, String title, String message, String extrasJson) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MSG_ID, String.valueOf(Math.abs(sRandom.nextLong())));
        extras.putString(EXTRA_TITLE, title);
        extras.putString(EXTRA_MESSAGE, message);
        extras.putString(EXTRA_EXTRA, extrasJson);
        broadcast(context, ACTION_MESSAGE_RECEIVED, extras);
    }

    /** A notification arriving: NOTIFICATION_RECEIVED; returns its id for openNotification. */
    public static int deliverNotification(Context context, String title, String alert, String extrasJson) {
        int id = sRandom.nextInt(Integer.MAX_VALUE);
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MSG_ID, String.valueOf(Math.abs(sRandom.nextLong())));
        extras.putInt(EXTRA_NOTIFICATION_ID, id);
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        extras.putString(EXTRA_EXTRA, extrasJson);
        synchronized (sNotifications) {
            sNotifications.put(id, extras);
        }
        showNotification(context, id, title, alert, extras);
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, extras);
        return id;
    }

    private static void showNotification(Context context, int id, String title, String alert, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("JPush", "JPush", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, "JPush");
        }
        Intent opened = intent(context, ACTION_NOTIFICATION_OPENED, extras);
        builder.setSmallIcon(context.getApplicationInfo().icon)
            .setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
            .setContentText(alert)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    /** The user tapping a delivered notification: NOTIFICATION_OPENED with its extras; false if unknown. */
    public static boolean openNotification(Context context, int notificationId) {
        Bundle extras;
        synchronized (sNotifications) {
            extras = sNotifications.remove(notificationId);
        }
        if (extras == null) return false;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        broadcast(context, ACTION_NOTIFICATION_OPENED, extras);
        return true;
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        context.sendBroadcast(intent(context, action, extras));
    }

    private static Intent intent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        return intent;
    }
}
