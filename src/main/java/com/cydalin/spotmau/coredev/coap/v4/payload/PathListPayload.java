/*
 * Request body listing paths in fs, with e left at 1 because no constructor sets it. Responses
 * parse into PathListResPayload.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.List;

/**
 * get path file list from device
 */

public class PathListPayload extends JsonRequest2 {
    public final List<String> fs;
    public int e = 1;

    public PathListPayload(List<String> fs) {
        this.fs = fs;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new PathListResPayload();
    }

    @Override
    public int valid() {
        // A null or empty list returns -1, while a list with one or more paths returns 0.
        return fs == null || fs.isEmpty() ? -1 : 0;
    }
}
