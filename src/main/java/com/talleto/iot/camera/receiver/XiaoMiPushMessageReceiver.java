/*
 * Receiver that keeps the registration id from a successful push registration in a static field,
 * which stays empty until then.
 */
package com.talleto.iot.camera.receiver;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送接收：保存注册 id
 */
public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

    public static String mXiaoMiRegId = "";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Only a register command with result code 0 and at least one argument updates the id, and
        // the first argument is the one stored.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && !message.getCommandArguments().isEmpty()) {
            mXiaoMiRegId = message.getCommandArguments().get(0);
        }
    }
}
