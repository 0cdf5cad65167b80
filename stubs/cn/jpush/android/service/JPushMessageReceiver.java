// Stand-in for cn.jpush.android.service.JPushMessageReceiver (JPush Android client 3.x), not served by any registry:
// receives cn.jpush.android.intent.RECEIVE_MESSAGE and dispatches the operation result to the callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        JPushMessage message = (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_JPUSH_MESSAGE);
        String operation = intent.getStringExtra(JPushInterface.EXTRA_OPERATION);
        if (message == null || operation == null) return;
        switch (operation) {
            case JPushInterface.OP_TAG:
                onTagOperatorResult(context, message);
                break;
            case JPushInterface.OP_CHECK_TAG:
                onCheckTagOperatorResult(context, message);
                break;
            case JPushInterface.OP_ALIAS:
                onAliasOperatorResult(context, message);
                break;
            case JPushInterface.OP_MOBILE:
                onMobileNumberOperatorResult(context, message);
                break;
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
