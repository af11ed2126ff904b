/*
 * Request payload with an array of time strings and a video type, both assigned directly because
 * no constructor takes them.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class VideoTimesReq extends JsonRequest2 {
    public String[] video_times;
    public int video_type;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
