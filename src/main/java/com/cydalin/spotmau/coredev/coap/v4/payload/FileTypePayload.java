/*
 * Request body holding the file type ft and the int flag isf, both set only by the constructor.
 * Responses use plain JsonPayload2, and valid() is not overridden here.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * messages needed by device file sync
 */

public class FileTypePayload extends JsonRequest2 {
    public String ft;
    public int isf;


    public FileTypePayload(String ft, int isf) {
        this.ft = ft;
        this.isf = isf;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
