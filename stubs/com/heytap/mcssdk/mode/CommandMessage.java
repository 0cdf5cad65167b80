// Stand-in for com.heytap.mcssdk.mode.CommandMessage (OPPO push SDK 2.x), not served by any registry: the result of a
// client command (register, ...).
package com.heytap.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
    private int command;
    private int responseCode;
    private String content;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
