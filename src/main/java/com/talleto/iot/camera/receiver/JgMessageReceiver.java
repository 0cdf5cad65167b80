/*
 * Receives JPush's asynchronous results for tag, tag-check, alias and mobile-number operations.
 * Each override first runs the base JPushMessageReceiver handling, then logs the alias carried by
 * the result. String.valueOf makes a null alias log as "null" rather than throw.
 */
package com.talleto.iot.camera.receiver;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JgMessageReceiver extends JPushMessageReceiver {
    /**
     * Tag results are logged by alias too, so the tags involved in the operation do not appear in
     * this log line.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult( context, jPushMessage );
        Log.d( "JgMessage----->", String.valueOf( jPushMessage.getAlias() ) );
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult( context, jPushMessage );
        Log.d( "JgMessage----->", String.valueOf( jPushMessage.getAlias() ) );

    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult( context, jPushMessage );
        Log.d( "JgMessage----->", String.valueOf( jPushMessage.getAlias() ) );

    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult( context, jPushMessage );
        Log.d( "JgMessage----->", String.valueOf( jPushMessage.getAlias() ) );

    }
}
