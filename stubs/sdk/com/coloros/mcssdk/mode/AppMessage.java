/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by any registry): an app message: its title and content.
 */
package com.coloros.mcssdk.mode;

import java.io.Serializable;

public class AppMessage implements Serializable {
    private final String title;
    private final String content;

    public AppMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
