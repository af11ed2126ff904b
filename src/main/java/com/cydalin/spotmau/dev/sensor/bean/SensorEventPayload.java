/*
 * Sensor event payload that adds the arming state to EventPayload's fields; toString prints it
 * next to pdt_id and thread.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.cydalin.spotmau.coredev.coap.payload.EventPayload;

public class SensorEventPayload extends EventPayload {
    public int security;

    @Override
    public String toString() {
        return "SensorEventPayload [security=" + security + ", pdt_id=" + pdt_id + ", thread=" + thread + "]";
    }
}
