package com.cydalin.common.json;

/**
 * A JSON body that comes back as the result of a request or as a notification.
 */
public class JsonResult extends JsonPayload {
}
