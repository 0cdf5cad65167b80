/*
 * Builds a JSON object from key/value pairs; toString returns it as the POST request body.
 */
package com.syveren.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RequestDataBase
 * @Description: 请求参数，以JSON对象作为POST请求体<br>
 */
public class RequestDataBase {

    private static final String TAG = "RequestDataBase";
    private final JSONObject json = new JSONObject();

    public RequestDataBase(Context context) {
    }

    public void put(String key, Object value) {
        try {
            // JSONObject throws for a null key or a non-finite number; the error is logged and
            // that pair is skipped, while a null value removes the key.
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, "put " + key + " failed: " + e.getMessage());
        }
    }

    /**
     * @return JSON请求体
     */
    @Override
    public String toString() {
        return json.toString();
    }
}
