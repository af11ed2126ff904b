package com.cydalin.common.json;

/**
 * Cloud request body; unless a subclass says otherwise the reply is read as a JsonResponse.
 */
public class JsonRequest extends JsonRequest2 {

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonResponse();
    }
}
