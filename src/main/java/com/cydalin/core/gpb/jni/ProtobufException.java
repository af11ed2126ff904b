package com.cydalin.core.gpb.jni;

/**
 * Thrown by the protobuf codec (native GpbCodec or ProtobufCodec) when a message cannot be encoded or
 * decoded; code is the codec's error code.
 */
public class ProtobufException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public ProtobufException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
