package com.cydalin.core.cloudapi;

import com.cydalin.constant.StatusCode;

/**
 * Codes and tips the cloud API clients report when the server cannot be reached or answers with an
 * HTTP error.
 */
public class Exception_Code {

	/** No HTTP response at all (no connection, timeout): the connect error code. */
	public static final int HOST_ERROR = StatusCode.CONNECT_ERROR;

	/** Tip shown when the server answered with an HTTP error status. */
	public static final String E_TIP_HOST_ERROR = "服务器异常，请稍后重试";
}
