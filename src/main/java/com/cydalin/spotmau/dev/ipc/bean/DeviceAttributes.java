package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Status attributes a camera reports; ipc_id is the camera's P2P id as the shared code reads it.
 */
public class DeviceAttributes extends JsonPayload2 {
    public String ipc_id;
}
