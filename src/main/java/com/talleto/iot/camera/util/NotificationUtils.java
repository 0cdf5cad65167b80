/*
 * Decides whether motion-detection alarm notifications can reach the user and, if they cannot,
 * opens the matching system settings page. isNotificationEnabled passes only when the app's
 * notifications are on and the alarm channel is not set to importance NONE.
 * OpenNotificationSetting runs that check and then either calls the listener at once or starts the
 * settings activity. In the second case the listener is not called, so the caller has to check
 * again later, for example when the user comes back.
 */
package com.talleto.iot.camera.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知权限：检查是否允许（移动侦测）通知，未允许时打开系统的通知设置页
 */
public class NotificationUtils {

    /**
     * 移动侦测推送通知的渠道，由JPushReceiver创建
     */
    private static final String ALARM_CHANNEL_ID = "JUYI4";

    public static boolean isNotificationEnabled(Context context) {
        // Both conditions must hold: the app-wide switch being on is not enough if the user has
        // silenced only the alarm channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled() && !isAlarmChannelBlocked(context);
    }

    /**
     * 已允许通知时执行listener，否则跳转到本应用的通知设置
     */
    public static void OpenNotificationSetting(Context context, OnNextLitener listener) {
        if (isNotificationEnabled(context)) {
            if (listener != null) {
                listener.onNext();
            }
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, if app-wide notifications are on, the failed check must come
            // from the blocked channel. So the channel's own page is opened; otherwise the app's
            // notification page is opened.
            boolean channelOnly = NotificationManagerCompat.from(context).areNotificationsEnabled();
            intent = new Intent(channelOnly ? Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS : Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, ALARM_CHANNEL_ID);
        } else {
            // Before Android O there are no channels, so the app details page is the closest
            // settings screen.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the application
            // or a service, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean isAlarmChannelBlocked(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager == null ? null : manager.getNotificationChannel(ALARM_CHANNEL_ID);
        // A channel that has not been created yet (null) counts as not blocked.
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    public interface OnNextLitener {
        void onNext();
    }
}
