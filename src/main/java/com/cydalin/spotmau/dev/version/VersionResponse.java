package com.cydalin.spotmau.dev.version;

import com.cydalin.common.json.JsonPayload2;

// Fields are deserialized by name, so they keep the payload's short keys.
public class VersionResponse extends JsonPayload2 {
    /**
     * Keys absent from the payload leave strings null and ints at 0.
     */
    public String ver;
    public String dxv;
    public int ust;
    public int lst;
    public int  pwv;
    public int  sgn;
}
