package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * Record list query of a V4 camera: c records of types tys from time dt in direction di; the
 * reply is a raw JSON array of RecordEntry.
 */
public class GetRecordsReq extends JsonRequest2 {
    public String dt;
    public int[] tys;
    public int di;
    public int c;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
