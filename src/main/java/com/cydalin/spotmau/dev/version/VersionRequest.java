/*
 * Wraps any req object as a JSON request body, expecting a plain JsonPayload2 response; valid
 * always returns 0.
 */
package com.cydalin.spotmau.dev.version;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class VersionRequest extends JsonRequest2 {
    public Object req;

    @Override
    public Object getGsonableObject() {
        return req;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return  new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
