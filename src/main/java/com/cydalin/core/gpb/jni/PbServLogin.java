/*
 * Login request with session, user names, several credential fields and an expired_time, converted
 * to and from protobuf by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbServLogin implements IProtobufPort {
	public long session_id;
	public String user_name;
	public String app_user_id;
	public String user_pwd;
	public String autolog_password;
    public String access_token;
	public String app_password;
	/**
	 * Declared as an int, unlike the String expire_time in PbValidSharePerm.
	 */
	public int expired_time;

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
}
