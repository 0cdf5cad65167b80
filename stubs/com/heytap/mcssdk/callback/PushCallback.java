// Stand-in for com.heytap.mcssdk.callback.PushCallback (OPPO push SDK 2.x), not served by any registry: the answers of
// PushManager's calls; only the registration's is kept here.
package com.heytap.mcssdk.callback;

public interface PushCallback {
    /** responseCode 0 = registered; registerID is the OPPO push registration id. */
    void onRegister(int responseCode, String registerID);
}
