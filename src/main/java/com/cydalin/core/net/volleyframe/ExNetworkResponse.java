/*
 * NetworkResponse that carries a typed result object instead of raw bytes and headers.
 */
package com.cydalin.core.net.volleyframe;

import com.android.volley.NetworkResponse;
import com.cydalin.common.util.Logger;

public class ExNetworkResponse<T> extends NetworkResponse {
	private static final String TAG = ExNetworkResponse.class.getSimpleName();

	public T resultData;

	public ExNetworkResponse(T resultData) {
		// Passes status 200 with null data and headers, so readers must take the result from
		// resultData.
		super(200, null, null, false);
		this.resultData = resultData;
		Logger.d(TAG, "new ExNetworkResponse:resultData="+resultData);
	}
	
	/**
	 * Allows a status code other than 200 and, unlike the one-argument constructor, logs nothing.
	 */
	public ExNetworkResponse(int statusCode, T resultData) {
		super(statusCode, null, null, false);
		this.resultData = resultData;
	}

}
