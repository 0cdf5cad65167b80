/*
 * Handles JPush broadcasts, branching on the intent action to log registration, connection and
 * notification events. Two actions do real work. A custom message whose extra JSON is a recent
 * call alarm opens the call video screen, and a tapped notification opens the motion detection
 * image list for the device named in its extra JSON. Every exception thrown while handling is
 * caught and printed in onReceive, so a bad payload is dropped rather than crashing the receiver.
 */
package com.talleto.iot.camera.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.syveren.common.util.LogUtil;
import com.talleto.iot.camera.R;
import com.talleto.iot.camera.application.MyApplication;
import com.talleto.iot.camera.device.camera.activity.CameraEyesCallVideoActivity;
import com.talleto.iot.camera.device.sound.model.DeviceDetailVo;
import com.talleto.iot.camera.device.sound.model.DeviceVo;
import com.talleto.iot.camera.main.activity.MotionDetectionAllImageActivity;
import com.talleto.iot.camera.util.DataUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收 JPush 推送广播
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Rebuilt by printBundle(Context, Bundle) for each custom message, so it only ever holds the
     * device from the most recent call alarm payload.
     */
    DeviceVo deviceVo;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Bundle bundle = intent.getExtras();
            // Logging the extras here reads bundle.keySet(), so an intent without extras fails at
            // this point and lands in the catch below.
            LogUtil.d( TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle( bundle ) );

            if ("cn.jpush.android.intent.REGISTRATION".equals( intent.getAction() )) {
                String regId = bundle.getString( "cn.jpush.android.REGISTRATION_ID" );
                LogUtil.d( TAG, "[JPushReceiver] 接收Registration Id : " + regId );

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals( intent.getAction() )) {

                LogUtil.d( TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString( "cn.jpush.android.MESSAGE" ) );
                // The custom message path does more than log: the Context overload of printBundle
                // parses the extra JSON and may start the call video activity.
                printBundle( context, bundle );

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals( intent.getAction() )) {
                LogUtil.d( TAG, "[JPushReceiver] 接收到推送下来的通知" );

                int notifactionId = bundle.getInt( "cn.jpush.android.NOTIFICATION_ID" );
                LogUtil.d( TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId );

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals( intent.getAction() )) {
                LogUtil.d( TAG, "[JPushReceiver] 用户点击打开了通知" );
                // The extra must be a JSON object containing "deviceNo"; invalid JSON or a missing
                // key throws JSONException, which the outer catch absorbs, so nothing opens.
                String extraJson = bundle.getString( "cn.jpush.android.EXTRA" );
                //打开自定义的Activity
                if (TextUtils.isEmpty( extraJson ))
                    return;
                JSONObject object = new JSONObject( extraJson );
                DeviceDetailVo detailVo = new DeviceDetailVo();
                detailVo.setDeviceNo( object.getString( "deviceNo" ) );
                detailVo.setDeviceName( context.getString( R.string.str_my_eyes ) );
                Intent i = new Intent( context, MotionDetectionAllImageActivity.class );
                // The original JPush extras are copied along, so the target activity can still
                // read the raw message fields in addition to EVENT and EXTRA_DATA.
                i.putExtras( bundle );
                // NEW_TASK is required because a receiver context has no activity task; CLEAR_TOP
                // reuses an existing instance of the screen instead of stacking another.
                i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                i.putExtra( "EVENT", "4" );
                i.putExtra( "EXTRA_DATA", detailVo );
                context.startActivity( i );
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals( intent.getAction() )) {
                LogUtil.d( TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString( "cn.jpush.android.EXTRA" ) );

            } else if ("cn.jpush.android.intent.CONNECTION".equals( intent.getAction() )) {
                boolean connected = intent.getBooleanExtra( "cn.jpush.android.CONNECTION_CHANGE", false );
                LogUtil.w( TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected );
            } else {
                LogUtil.d( TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction() );
            }
        } catch (Exception e) {
            // Catches JSONException as well as runtime errors such as a NumberFormatException from
            // the helper below, so one malformed push cannot crash the receiver.
            e.printStackTrace();
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per extra. Notification ID and connection flag
        // are read with their typed getters, and the JSON extra is expanded into one line per
        // inner key.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals( "cn.jpush.android.NOTIFICATION_ID" )) {
                sb.append( "\nkey:" + key + ", value:" + bundle.getInt( key ) );
            } else if (key.equals( "cn.jpush.android.CONNECTION_CHANGE" )) {
                sb.append( "\nkey:" + key + ", value:" + bundle.getBoolean( key ) );
            } else if (key.equals( "cn.jpush.android.EXTRA" )) {
                if (TextUtils.isEmpty( bundle.getString( "cn.jpush.android.EXTRA" ) )) {
                    LogUtil.i( TAG, "This message has no Extra data" );
                    // An empty or absent extra adds no line for that key; the remaining keys are
                    // still listed.
                    continue;
                }

                try {
                    JSONObject json = new JSONObject( bundle.getString( "cn.jpush.android.EXTRA" ) );
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append( "\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString( myKey ) + "]" );
                    }
                } catch (JSONException e) {
                    // A JSON parse failure is only logged; lines already added to the builder are
                    // kept.
                    LogUtil.e( TAG, "Get message extra JSON error!" );
                }

            } else {
                sb.append( "\nkey:" + key + ", value:" + bundle.get( key ) );
            }
        }
        return sb.toString();
    }

    /**
     * Parses the custom message extra into a DeviceVo and, for a recent call alarm, opens the call
     * video page. It reads device_no, deviceId, uid, msgId, createDate and alarmType. Any missing
     * key throws JSONException and stops the method before an activity starts.
     */
    private void printBundle(Context context, Bundle bundle) {
        String hdcamPlusExtra = bundle.getString( "cn.jpush.android.EXTRA" );
        if (TextUtils.isEmpty( hdcamPlusExtra ))
            return;
        try {
            JSONObject extrasJson = new JSONObject( hdcamPlusExtra );
            LogUtil.e( "extraJson====>", extrasJson + "" );
            // Builds the cache key from two fields, e.g. device_no "CAM01" and deviceId "42" give
            // "CAM01_42", which looks up the stored password.
            String deviceNo = extrasJson.getString( "device_no" ) + "_" + extrasJson.getString( "deviceId" );
            String pwd = DataUtil.getInstance().getDeviceCache( context, deviceNo );
            // createDate is treated as seconds, since it is compared with currentTimeMillis
            // divided by 1000; a non-numeric value throws NumberFormatException, which escapes
            // this catch and is caught in onReceive.
            long time = Long.parseLong( extrasJson.getString( "createDate" ) );

            deviceVo = new DeviceVo();
            deviceVo.setDeviceName( "网络摄像机" );
            deviceVo.setDeviceNo( extrasJson.getString( "device_no" ) );
            deviceVo.setPassword( pwd );
            deviceVo.setPid( "00000000" );
            deviceVo.setSn( extrasJson.getString( "uid" ) );
            deviceVo.setId( Long.parseLong( extrasJson.getString( "deviceId" ) ) );
            deviceVo.setUserId( Long.parseLong( "0000000000000" ) );
            deviceVo.setVersion( "1.1.1.6" );

            deviceVo.setMsgId( extrasJson.getString( "msgId" ) );

            // 3 分钟内的呼叫告警，且当前不在视频页面时，打开呼叫视频页面
            if (((System.currentTimeMillis() / 1000) - time) < 180) {
                // Only alarmType "2" opens the call page; other alarm types are parsed but have no
                // further effect.
                if (extrasJson.getString( "alarmType" ).equals( "2" )) {
                    // A null current activity passes both checks, so the page opens when the app
                    // has no foreground activity; otherwise it is skipped while either video
                    // screen is already showing.
                    if (MyApplication.getInstance().currentActivity() == null || !"device.camera.activity.CameraEyesVideoActivity".equals( MyApplication.getInstance().currentActivity().getLocalClassName() )) {
                        if (MyApplication.getInstance().currentActivity() == null || !"device.camera.activity.CameraEyesCallVideoActivity".equals( MyApplication.getInstance().currentActivity().getLocalClassName() )) {
                            Intent notificationIntent = new Intent( context, CameraEyesCallVideoActivity.class );
                            // NEW_TASK is needed to start an activity from a broadcast receiver
                            // context.
                            notificationIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            notificationIntent.putExtra( "EXTRA_DATA", deviceVo );
                            context.startActivity( notificationIntent );
                        }
                    }


                }
            }

        } catch (JSONException e) {
            LogUtil.e( TAG, e.toString() );
        }
    }

    /**
     * Posts a motion detection notification with the given text that runs contentIntent when
     * tapped. On Android O and later it first removes any channel with the id
     * "hdcamplus_motion_detection", then registers channel JUYI4 at high importance with the alarm
     * sound. A channel's sound is fixed once the channel is created, so changing it here has no
     * effect on devices that already have JUYI4.
     */
    private void sendNotification(Context context, String message, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        String channelId = "JUYI4";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> notificationChannelList = notificationManager.getNotificationChannels();
            for (int i = 0; i < notificationChannelList.size(); i++) {
                NotificationChannel channel = notificationChannelList.get( i );
                if (channel.getId().equals( "hdcamplus_motion_detection" ))
                    notificationManager.deleteNotificationChannel( channel.getId() );
            }

            //这里如果创建的NotificationChannel已经存在，则无效果
            NotificationChannel channel = new NotificationChannel( channelId, context.getString( R.string.notification_motion_detection ), NotificationManager.IMPORTANCE_HIGH );
            Uri sound = Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.on_alarm );
            channel.setSound( sound, Notification.AUDIO_ATTRIBUTES_DEFAULT );
            notificationManager.createNotificationChannel( channel );
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder( context, channelId )
                .setSmallIcon( R.mipmap.ic_launcher )
                .setContentTitle( "移动侦测" )
                .setContentText( message )
                .setWhen( System.currentTimeMillis() )
                .setSound( Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.on_alarm ) )
                .setContentIntent( contentIntent );

        Random random = new Random();
        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A random id makes each alert a separate notification instead of replacing the previous
        // one; two equal random values would still overwrite each other.
        notificationManager.notify( random.nextInt(), notification );
    }
}
