/*
 * Request body for the home location update, filled by LocatingHelper.uploadLocation with the user
 * token, home id and coordinates; toString lists all four fields.
 */
package com.cydalin.business.location.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class SetFamilyLocationReq extends JsonRequest2 {
    public String user_token;
    public int home_id;
    public double lat;
    public double lng;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        return "SetFamilyLoctionReq{" +
                "user_token='" + user_token + '\'' +
                ", home_id=" + home_id +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
