/*
 * Request that lists files whose secret key is wanted, answered through FilesSecretRes.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.List;

public class FilesPayload extends JsonRequest2 {
    public final List<String> files;
    public int encry = 1;

    public FilesPayload(List<String> files) {
        this.files = files;
    }

    @Override
    public int valid() {
        // Rejects both a null list and an empty one with -1; any non-empty list passes with 0.
        if (files == null || files.isEmpty()) return -1;
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FilesSecretRes();
    }
}
