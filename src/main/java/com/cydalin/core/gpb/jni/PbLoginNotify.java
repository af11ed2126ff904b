/*
 * Login notification with session, user, full-id and login-resource fields; encoding and decoding
 * happen in native code. Unlike the sibling messages, it defines no equals or hashCode, so
 * instances compare by identity. The static block logs a link failure instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * Login notify message.
 */
@Deprecated
public class PbLoginNotify implements IProtobufPort {
    public long session_id;
    public String user_id;
    public String full_id;
    public String login_resource;
    
    static {
        try {
        	nativeInit();
        }
        catch (UnsatisfiedLinkError ex) {
        	SpLogger.logError(ex.getMessage());
        }
    }

    private native static int nativeInit();

    public native byte[] encodeProtobuf() throws ProtobufException;

    public native void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;
}
