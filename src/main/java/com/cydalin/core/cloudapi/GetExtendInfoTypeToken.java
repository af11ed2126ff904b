package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ECloudResp;

/**
 * Extends TypeToken so getType() returns ECloudResp for Gson, and keeps the creating listener.
 */
class GetExtendInfoTypeToken extends TypeToken<ECloudResp> {
	final GetExtendInfoResponseListener listener;

	GetExtendInfoTypeToken(GetExtendInfoResponseListener o) {
		listener = o;
	}
}
