/*
 * Request with device, token, start and end time and a cloud-only flag; newResPayload gives a new
 * CloudVisitorTimeRangeRes to receive the reply.
 */
package com.cydalin.business.visitor.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class CloudVisitorTimeRangeRequest extends JsonRequest {

    public String device_id;
    public String user_token;
    public String start_time;
    public String end_time;
    public int only_cloud;

    @Override
    public JsonPayload2 newResPayload() {
        return new CloudVisitorTimeRangeRes();
    }
}
