/*
 * PATCH body for lock privileges: the device id and the list of user privilege entries.
 */
package com.cydalin.spotmau.dev.lock.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.ArrayList;

public class LockUserTempReq extends JsonRequest2 {
    public String device_id;
    public ArrayList<LockUserTemp> privileges;

    public LockUserTempReq() {
    }

    @Override
    public String toString() {
        return "SmartDoorUserTempReq{" +
                "device_id='" + device_id + '\'' +
                ", privileges=" + privileges +
                '}';
    }

    /**
     * Returns null, so no response payload object is created for this request.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return null;
    }
}
