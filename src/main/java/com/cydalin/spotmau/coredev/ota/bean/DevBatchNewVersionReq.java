/*
 * Request body that asks for new versions for a list of device ids under one app id, label and
 * current version; its reply is parsed into a DevBatchNewVersionResponse.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.List;

public class DevBatchNewVersionReq extends JsonRequest {

    public String app_id;
    public String label;
    public List<String> device_ids;
    public String current_version;

    /**
     * Each call hands back a new, empty batch response object to be filled from the reply.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new DevBatchNewVersionResponse();
    }
}
