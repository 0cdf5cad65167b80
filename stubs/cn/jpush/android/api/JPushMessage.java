// Stand-in for cn.jpush.android.api.JPushMessage (JPush Android client 3.x), not served by any registry: the result of
// an alias/tag/mobile-number operation, handed to JPushMessageReceiver.
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

public class JPushMessage implements Serializable {
    int sequence;
    int errorCode;
    String alias;
    Set<String> tags;
    String checkTag;
    boolean tagCheckStateResult;
    String mobileNumber;

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
