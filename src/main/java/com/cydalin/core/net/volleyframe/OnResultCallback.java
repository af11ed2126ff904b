package com.cydalin.core.net.volleyframe;

/**
 * Result of an asynchronous cloud/xmpp request: onSuccess with the parsed result, or onError with an
 * error code (http status, server retcode or a local code) and the cause.
 */
public interface OnResultCallback<T> {

	void onSuccess(T data);

	void onError(int errorCode, Exception e);
}
