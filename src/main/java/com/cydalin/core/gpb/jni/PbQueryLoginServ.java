/*
 * Login-server lookup request carrying a user id, app and OS details, a login label and a factory
 * type; unlike most messages here, it has no session id.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbQueryLoginServ implements IProtobufPort {
	public String user_id;
	public String app_os_info;
	public String app_name;
	public String app_ver;
	public String login_label;
	public int factory_type;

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
