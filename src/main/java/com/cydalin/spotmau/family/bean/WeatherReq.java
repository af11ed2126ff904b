/*
 * Weather request for one home that also sends three int fields named location, weather and aqi.
 * newResPayload returns a fresh WeatherRes as the response type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class WeatherReq extends JsonRequest2 {
    public int home_id;
    public int location;
    public int weather;
    public int aqi;

    @Override
    public JsonPayload2 newResPayload() {
        return new WeatherRes();
    }
}
