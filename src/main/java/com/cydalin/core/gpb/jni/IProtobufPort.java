package com.cydalin.core.gpb.jni;

/**
 * IProtobufPort
 */

public interface IProtobufPort {
    /**
     * Encode message to byte array.
     * 
     * @return Encoded byte array.
     */
    public byte[] encodeProtobuf() throws ProtobufException;

    /**
     * Decode byte array to message fields.
     * 
     * @param data Buffer of byte array data.
     * @param offset Buffer offset from start to copy.
     * @param length Byte array length to copy from offset.
     */
    public void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;
}
