/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by any registry): a pass-through data message: its description and content.
 */
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class SptDataMessage implements Serializable {
    private final String description;
    private final String content;

    public SptDataMessage(String description, String content) {
        this.description = description;
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
