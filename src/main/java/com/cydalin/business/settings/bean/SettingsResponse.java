package com.cydalin.business.settings.bean;

import java.util.Map;

/**
 * The answer to a {@link SettingsRequest}, written as JSON.
 */
public class SettingsResponse {

    public String action;
    public String thread;
    public int status;
    public String msg;
    public Map<String, Object> result;
}
