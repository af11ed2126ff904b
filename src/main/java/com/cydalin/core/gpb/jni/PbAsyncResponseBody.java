/*
 * Response body fields whose protobuf encoding and decoding happen in native code. A link failure
 * in the static block is logged, not thrown.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * PbAsyncResponseBody
 */

public class PbAsyncResponseBody implements IProtobufPort {
	public String msg;
	public int status;
	public String gpb_type;
	public byte[] result;
	/**
	 * These two start at -1, while status starts at 0, so an unset value can be told apart from
	 * zero.
	 */
	public int detail_errcode = -1;
	public int content_type = -1;

	static {
		try {
			nativeInit();
		}
		catch (UnsatisfiedLinkError ex) {
			SpLogger.logError(ex.getMessage());
		}
	}

	public PbAsyncResponseBody() {
	}

	private native static int nativeInit();

	public native byte[] encodeProtobuf() throws ProtobufException;

	public native void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;
}
