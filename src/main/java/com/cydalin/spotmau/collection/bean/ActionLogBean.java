/*
 * JSON payload fields for one action log record; all are strings except the integer value, and
 * nothing here fills them.
 */
package com.cydalin.spotmau.collection.bean;

import com.cydalin.common.json.JsonPayload;

/**
 * 行为日志。
 */
public class ActionLogBean extends JsonPayload {
    public String type;
    public String app_id;
    public String user_id;
    public String device_id;
    public String category;
    public String action;
    public String label;
    public String uri;
    public String ctime;
    public int value;
}
