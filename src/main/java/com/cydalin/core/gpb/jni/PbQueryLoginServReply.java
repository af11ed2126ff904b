/*
 * Login-server lookup reply with a status code, sever_ip and sever_port as ints, and a service
 * domain, converted to and from protobuf natively.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbQueryLoginServReply implements IProtobufPort {
	public int status_code;
	public int sever_ip;
    public int sever_port;
    public String service_domain;

	private static native int nativeInit();
	@Override
	public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
	@Override
	public native byte[] encodeProtobuf() throws ProtobufException;

	static {
		try {
			// A link failure is logged, not rethrown.
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
		}
	}
}
