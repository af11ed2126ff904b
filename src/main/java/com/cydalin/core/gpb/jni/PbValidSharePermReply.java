/*
 * Reply to share-permission validation carrying a status and user, full and device ids, converted
 * to and from protobuf natively.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbValidSharePermReply implements IProtobufPort {
	public long session_id;
	public int status;
	public String user_id;
    public String full_id;
	public String device_id;

	private static native int nativeInit();
	@Override
	public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
	@Override
	public native byte[] encodeProtobuf() throws ProtobufException;

	static {
		try {
			// A link error here is logged, and the class still loads.
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
		}
	}
}
