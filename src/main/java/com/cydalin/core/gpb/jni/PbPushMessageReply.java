/*
 * Push-message reply holding only a session id; along with native protobuf conversion, it defines
 * equality by that id, so replies with the same session compare and hash equal.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbPushMessageReply implements IProtobufPort {

    public long session_id;

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        // Uses a getClass comparison, not instanceof, so a subclass instance is never equal.
        if(obj == null || obj.getClass() != PbPushMessageReply.class)
            return false;
        
        PbPushMessageReply other = (PbPushMessageReply)obj;

        if(this.session_id != other.session_id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode; for example, session_id 0x500000007 hashes to 5 XOR 7 = 2.
        return (int)(this.session_id ^ (this.session_id >>> 32));
    }
}
