// Stand-in for com.huawei.agconnect.config.AGConnectServicesConfig (Huawei AppGallery Connect core), not served by any
// registry: reads the app's assets/agconnect-services.json; getString("client/app_id") walks the JSON objects.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private final JSONObject mConfig;

    private AGConnectServicesConfig(JSONObject config) {
        mConfig = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject config = new JSONObject();
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            android.util.Log.w("AGConnectServicesConfig", "no usable agconnect-services.json: " + e);
        }
        return new AGConnectServicesConfig(config);
    }

    /** The value at a '/'-separated path, or null. */
    public String getString(String path) {
        JSONObject node = mConfig;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) return null;
        }
        Object value = node.opt(parts[parts.length - 1]);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
