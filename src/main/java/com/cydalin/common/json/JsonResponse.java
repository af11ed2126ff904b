package com.cydalin.common.json;

/**
 * Cloud reply: status code and message; subclasses add the result.
 */
public class JsonResponse extends JsonPayload2 {
    public int status;
    public String msg;

    @Override
    public String toString() {
        return "JsonResponse [status=" + status + ", msg=" + msg + "]";
    }
}
