package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Reply of /ctrl/query_status for a temperature sensor: signal and battery state.
 */
public class TempSensorStatusPayload extends JsonPayload2 {
    public int signal;
    public int battery;

    @Override
    public String toString() {
        return "TempSensorStatusPayload [signal=" + signal + ", battery=" + battery + "]";
    }
}
