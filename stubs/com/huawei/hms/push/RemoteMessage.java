// Stand-in for com.huawei.hms.push.RemoteMessage (Huawei Push Kit), not served by any registry: a data message.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    Bundle toBundle() {
        return mBundle;
    }

    public String getMessageId() {
        return mBundle.getString("message_id");
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    /** The data payload as a JSON object string. */
    public String getData() {
        return new JSONObject(getDataOfMap()).toString();
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> data = new HashMap<>();
        Bundle bundle = mBundle.getBundle("data");
        if (bundle != null) {
            for (String key : bundle.keySet()) data.put(key, bundle.getString(key));
        }
        return data;
    }

    public static class Builder {
        private final Bundle mBundle = new Bundle();
        private final Bundle mData = new Bundle();

        public Builder(String from) {
            mBundle.putString("from", from);
        }

        public Builder setMessageId(String messageId) {
            mBundle.putString("message_id", messageId);
            return this;
        }

        public Builder addData(String key, String value) {
            mData.putString(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            for (Map.Entry<String, String> e : data.entrySet()) mData.putString(e.getKey(), e.getValue());
            return this;
        }

        public RemoteMessage build() {
            Bundle bundle = new Bundle(mBundle);
            bundle.putBundle("data", new Bundle(mData));
            return new RemoteMessage(bundle);
        }
    }
}
