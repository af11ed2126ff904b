/*
 * Request body carrying home and device fields for the info and create endpoints. All fields are
 * public and stay null, or 0 for home_id, until the caller sets them.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.List;

public class FamilyInfoRequest extends JsonRequest {
    public String desc;
    public String device_id;
    public int home_id;
    public String image;
    public String name;
    public List<String> params;
    public String user_token;

    /**
     * Builds a new FamilyInfoResult on every call, so two requests never share a response payload
     * object.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new FamilyInfoResult();
    }
}
