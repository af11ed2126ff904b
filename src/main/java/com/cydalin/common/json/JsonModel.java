package com.cydalin.common.json;

/**
 * JSON bean that can check its own content: valid() returns 0 when the content may be sent.
 */
public class JsonModel extends JsonBase {

    public int valid() {
        return 0;
    }
}
