/*
 * Loads the GpbCodec native library once and forwards decode and encode calls to any
 * IProtobufPort, wrapping unexpected exceptions.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class ProtobufCodec {

    static {
        try {
            System.loadLibrary("GpbCodec");
        } catch(UnsatisfiedLinkError | Exception e){
            SpLogger.logError("load gpbcodec err!");
        }
    }

    /**
     * Empty; calling it only triggers the static initializer and its one library load attempt.
     */
    public static void init() { }


    public static void decodeProtobuf(IProtobufPort protobuf, byte[] buffer, int offset, int length) throws ProtobufException {
        try {
            protobuf.decodeProtobuf(buffer, offset, length);
        } catch (ProtobufException e) {
            throw e;
        } catch (Exception e) {
            // Other Exceptions become ProtobufException with code -30000; Errors are not caught
            // and pass through unchanged.
            throw new ProtobufException(-30000, e.toString());
        }
    }

    public static byte[] encodeProtobuf(IProtobufPort protobuf) throws ProtobufException {
        try {
            return protobuf.encodeProtobuf();
        } catch (ProtobufException e) {
            throw e;
        } catch (Exception e) {
            throw new ProtobufException(-30000, e.toString());
        }
    }
}
