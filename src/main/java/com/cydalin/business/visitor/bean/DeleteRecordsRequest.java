/*
 * Request naming a device, a user token and the list of record ids to delete; toString prints all
 * three fields and does not check them.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonRequest;

import java.util.List;

public class DeleteRecordsRequest extends JsonRequest {
    public String device_id;
    public String user_token;
    public List<String> record_ids;

    @Override
    public String toString() {
        return "DelRecordsReq{" +
                "device_id='" + device_id + '\'' +
                ", user_token='" + user_token + '\'' +
                ", record_ids=" + record_ids +
                '}';
    }
}
