// Stand-in for com.pili.pldroid.player.AVOptions (Qiniu PLDroidPlayer 2.1.x), not served by any registry: player options.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_LOG_LEVEL = "log-level";
    public static final String KEY_PREFER_FORMAT = "prefer-format";

    private final Map<String, Integer> mIntegers = new HashMap<>();

    public void setInteger(String key, int value) {
        mIntegers.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = mIntegers.get(key);
        return value == null ? defaultValue : value;
    }
}
