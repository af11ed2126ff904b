/*
 * Request for new versions of a single device, given its current version, product id, firmware
 * label and mode. The constructor fills every field, toString prints them all, and newResPayload
 * picks DevNewVersionResponse as the reply type.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class DevNewVersionReq extends JsonRequest {


    /**
     * Both type constants hold the same value, so a receiver cannot tell them apart by value
     * alone.
     */
    public static final String TYPE_CBOX_UPGRADE = "firmware";
    public static final String TYPE_IPC_UPGRADE = "firmware";

    /**
     * Only these two values are defined for mode; nothing here stops another int from being passed
     * in.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_HAND = 1;

    public String device_id;
    public String current_version;
    public int product_id; //产品ID
    public String label; //固件的标签
    public int mode;


    /**
     * Arguments are copied straight into the fields with no null or range checks.
     */
    public DevNewVersionReq(String device_id, String current_version, int product_id, String label, int mode) {
        super();
        this.device_id = device_id;
        this.current_version = current_version;
        this.label = label;
        this.mode = mode;
        this.product_id = product_id;
    }


    @Override
    public String toString() {
        return "DevNewVersionReq [device_id=" + device_id
                + ", current_version=" + current_version + ", product_id=" + product_id + ", label=" + label + ", mode=" + mode + "]";
    }


    /**
     * Each call returns a new, empty single-device response for the reply.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new DevNewVersionResponse();
    }
}
