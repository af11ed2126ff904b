/*
 * Message made of a header object and a raw body; both encoding and decoding happen in native
 * code. The static block initializes this class and PbAsyncMessageHeader on the native side, and
 * it logs a link failure instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * PbAsyncMessage
 */

public class PbAsyncMessage implements IProtobufPort {
    public PbAsyncMessageHeader header;
    public byte[] body;
    
    static {
        try {
        	nativeInit();
        	// Skipped when the nativeInit call above throws, because both calls share one try.
        	PbAsyncMessageHeader.nativeInit();
        }
        catch (UnsatisfiedLinkError ex) {
        	SpLogger.logError(ex.getMessage());
        }
    }

    public PbAsyncMessage() {
        // header is never null after construction.
        header = new PbAsyncMessageHeader();
    }

    private native static int nativeInit();

    public native byte[] encodeProtobuf() throws ProtobufException;

    public native void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;
}
