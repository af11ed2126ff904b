package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.EAppUserResp;

/**
 * Extends TypeToken so getType() yields EAppUserResp for Gson parsing, and stores its creating
 * listener.
 */
class BoundUsrAppUserTypeToken extends TypeToken<EAppUserResp> {
	final BoundUsrAppUserResponseListener listener;

	BoundUsrAppUserTypeToken(BoundUsrAppUserResponseListener o) {
		listener = o;
	}
}
