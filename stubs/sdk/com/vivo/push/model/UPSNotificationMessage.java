/*
 * Stand-in for the vivo push SDK (com.vivo.push, not served by any registry): a notification
 * message and its extra parameters.
 */
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage implements Serializable {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + params + "}";
    }
}
