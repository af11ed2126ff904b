/*
 * Request payload that lists video file names to delete; its reply is read into CapacityRes, which
 * carries total and used capacity.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.Arrays;

public class DelVideosReqPayload extends JsonRequest2 {

    public String[] files;

    public DelVideosReqPayload(String[] files) {
        this.files = files;
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints a null array as the word null; otherwise Arrays.asList renders it, so an array
        // {"a","b"} becomes files=[a, b].
        StringBuffer sb = new StringBuffer("DelVideosReq{");
        sb.append("files=");
        sb.append(files == null ? "null" : Arrays.asList(files).toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new CapacityRes();
    }
}
