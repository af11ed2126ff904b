/*
 * Real-time light status read from device JSON by LedLightDevice.transformRealTimeStatus, covering
 * signal, colour temperature range, white and hue levels, stream settings and mode.
 */
package com.cydalin.spotmau.dev.light.payload;

import com.cydalin.common.json.JsonPayload2;

public class LedLightStatus extends JsonPayload2 {
    public int status;
    public int signal;
    //暖白色色温最小值
    public int ct_min;
    //暖白色色温最大值
    public int ct_max;
    public int strm_time;
    public String dep_app_ver;
    //白光的色温
    public int white_ct;
    public int white_bris;
    public int hue_h;
    public int hue_bris;
    public int strm_hue;
    public int strm_dirt;
    public int mode;
}
