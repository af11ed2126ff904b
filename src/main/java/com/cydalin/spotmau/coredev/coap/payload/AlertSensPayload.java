/*
 * Request payload that holds a single alert_sens integer. The constructor sets it, and the getter
 * and setter read or replace it; the reply is a bare JsonPayload2.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * alert sens request
 */
public class AlertSensPayload extends JsonRequest2 {

    private int alert_sens;


    public int getAlert_sens() {
        return alert_sens;
    }

    public void setAlert_sens(int alert_sens) {
        this.alert_sens = alert_sens;
    }

    public AlertSensPayload(int alert_sens) {
        this.alert_sens = alert_sens;
    }

    /**
     * Makes no range check on alert_sens, so any integer is sent as given.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
