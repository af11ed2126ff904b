/*
 * Response body holding the returned path list fs and the string sk.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;

import java.util.List;

public class PathListResPayload extends JsonPayload2 {
    public List<String> fs;
    public String sk;
}
