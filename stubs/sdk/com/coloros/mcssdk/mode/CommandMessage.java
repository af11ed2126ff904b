/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by any registry): a command message: its parameters (JSON) and content.
 */
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class CommandMessage implements Serializable {
    private final String params;
    private final String content;

    public CommandMessage(String params, String content) {
        this.params = params;
        this.content = content;
    }

    public String getParams() {
        return params;
    }

    public String getContent() {
        return content;
    }
}
