/*
 * Real-time curtain status parsed from the device's JSON status string: signal, app version, close
 * percent, direction, both boundaries and pull start. Curtain reads the boundary fields and
 * close_per to decide whether calibration is needed.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonPayload2;

/**
 * 窗帘状态信息
 * 设备上传状态
 *
 */

public class CurtainStatusPayload extends JsonPayload2 {
    /**
     * close_per 无边界值(设备还没做过边界校准)
     */
    public static final int NO_BOUND = -255;
    public int signal;
    public String dep_app_ver;
    /**
     * NO_BOUND here, or 0 in either boundary field, makes a rolling dual-motor curtain report that
     * calibration is needed.
     */
    public int close_per;
    public int direction;
    public int open_boundary;
    public int close_boundary;
    public int pull_start;

    @Override
    public String toString() {
        return "CurtainStatusPayload{" +
                "signal=" + signal +
                ", dep_app_ver='" + dep_app_ver + '\'' +
                ", close_per=" + close_per +
                ", direction=" + direction +
                ", open_boundary=" + open_boundary +
                ", close_boundary=" + close_boundary +
                ", pull_start=" + pull_start +
                '}';
    }
}
