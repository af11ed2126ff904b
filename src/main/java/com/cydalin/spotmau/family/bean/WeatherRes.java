/*
 * Weather response that extends JsonPayload2 directly, so it declares its own status and msg
 * fields next to the WeatherData result.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;

public class WeatherRes extends JsonPayload2 {
    public int status;
    public String msg;
    public WeatherData result;

    @Override
    public String toString() {
        return "FamilyWeatherRes{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                '}';
    }
}
