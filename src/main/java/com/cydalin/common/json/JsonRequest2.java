package com.cydalin.common.json;

/**
 * Body of a request. newResPayload gives the type that the reply is parsed into.
 */
public abstract class JsonRequest2 extends JsonPayload2 {

    public abstract JsonPayload2 newResPayload();

    /**
     * Holds the bytes of a received message as they are.
     */
    public static class RawPayload extends JsonRequest2 {
        @Override
        public JsonPayload2 newResPayload() {
            return new JsonPayload2();
        }
    }

    /**
     * Holds a device state notification as received.
     */
    public static class StateRequest extends JsonRequest2 {
        @Override
        public JsonPayload2 newResPayload() {
            return new JsonPayload2();
        }
    }
}
