package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Real-time status of a temperature and humidity sensor: temper in degrees Celsius and humid in
 * percent, one decimal each.
 */
public class TemperHumidityStatusPayload extends JsonPayload2 {
    public float temper;
    public float humid;
    public int signal;
    public int battery;

    @Override
    public String toString() {
        return "TemperHumidityStatusPayload [temper=" + temper + ", humid=" + humid + ", signal=" + signal + ", battery=" + battery + "]";
    }
}
