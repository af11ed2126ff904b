/*
 * Reply to a device-status query with a status and an array of PbDeviceStatus entries, converted
 * to and from protobuf natively.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbQueryDeviceStatusReply implements IProtobufPort {

    public long session_id;
    public String user_id;
    public int status;
    public String full_id;
    public PbDeviceStatus[] device_infos;

	private static native int nativeInit();
	@Override
	public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
	@Override
	public native byte[] encodeProtobuf() throws ProtobufException;

	static {
		try {
			nativeInit();
			// Shares the try with the line above, so it is skipped if that call fails.
			PbDeviceStatus.nativeInit();
		} catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
		}
	}
}
