// Stand-in for com.heytap.mcssdk.callback.PushAdapter (OPPO push SDK 2.x), not served by any registry: a PushCallback
// with empty answers, for apps that override only some.
package com.heytap.mcssdk.callback;

public class PushAdapter implements PushCallback {
    @Override
    public void onRegister(int responseCode, String registerID) {
    }
}
