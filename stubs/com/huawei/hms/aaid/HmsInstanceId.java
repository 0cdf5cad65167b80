// Stand-in for com.huawei.hms.aaid.HmsInstanceId (Huawei HMS Core SDK), not served by any registry: getToken makes a
// push token on this machine (kept in preferences per app id) and, when new, also hands it to the app's
// HmsMessageService.onNewToken as the push client does.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.util.UUID;

public class HmsInstanceId {
    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocking, so like the real call it refuses the main thread. */
    public String getToken(String appId, String scope) throws ApiException {
        if (Looper.myLooper() == Looper.getMainLooper()) throw new ApiException(907122030, "operation in MAIN thread prohibited");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) throw new ApiException(907135000, "app id or scope missing");
        String token;
        synchronized (HmsInstanceId.class) {
            SharedPreferences prefs = mContext.getSharedPreferences("com.huawei.hms.aaid.stub", Context.MODE_PRIVATE);
            token = prefs.getString("token_" + appId + "_" + scope, null);
            if (token != null) return token;
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "");
            prefs.edit().putString("token_" + appId + "_" + scope, token).apply();
        }
        HmsMessaging.deliverNewToken(mContext, token);
        return token;
    }
}
