/*
 * Login reply with status and description, the full id, and user details held both as a PbUserInfo
 * and as the user_info_json string, converted natively.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbServLoginReply implements IProtobufPort {
	public long session_id;
	public int status;
	public String status_desc;
    public String full_id;
    public PbUserInfo user_info;
    public String user_info_json;

	private static native int nativeInit();
	@Override
	public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
	@Override
	public native byte[] encodeProtobuf() throws ProtobufException;

	static {
		try {
			// Only this class's nativeInit runs; PbUserInfo gets no init call here.
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
		}
	}
}
