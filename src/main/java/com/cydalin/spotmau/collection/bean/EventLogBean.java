/*
 * JSON payload for one event log record, carrying a key-value pair as strings plus identifying
 * fields.
 */
package com.cydalin.spotmau.collection.bean;

import com.cydalin.common.json.JsonPayload;

public class EventLogBean extends JsonPayload {
    public String type;
    public String app_id;
    public String user_id;
    public String device_id;
    public String key;
    public String value;
    public String uri;
    public String ctime;
}
