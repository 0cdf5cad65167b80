// Stand-in for com.heytap.mcssdk.mode.SptDataMessage (OPPO push SDK 2.x), not served by any registry: a transparent
// (data) message.
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
    private String description;
    private String content;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
