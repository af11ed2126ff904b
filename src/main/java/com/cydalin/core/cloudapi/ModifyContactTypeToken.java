package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ENewContactResp;

/**
 * A TypeToken subclass whose getType() gives ENewContactResp for Gson. It keeps the listener that
 * built it.
 */
class ModifyContactTypeToken extends TypeToken<ENewContactResp> {
	final ModifyContactResponseListener listener;

	ModifyContactTypeToken(ModifyContactResponseListener o) {
		listener = o;
	}
}
