/*
 * Request body carrying the file names in fs, set by the constructor. Responses parse into
 * ResPayload with its fields tc and uc, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * messages needed by transmitting  in v4 payload
 */

public class FileListPayload extends JsonRequest2 {
    public String[] fs;

    public FileListPayload(String[] fs) {
        this.fs = fs;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new ResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
