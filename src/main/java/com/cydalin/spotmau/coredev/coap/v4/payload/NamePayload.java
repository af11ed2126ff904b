/*
 * Name request body: f holds the new name and e holds the expandFlag argument. The field
 * initializer of 1 is always overwritten by the constructor. Responses parse into NameResPayload.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * set or get name
 */

public class NamePayload extends JsonRequest2 {
    public String f;
    public int e = 1;

    public NamePayload(String newName, int expandFlag) {
        this.f = newName;
        this.e = expandFlag;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new NameResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
