package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.ENewContactResp;

/**
 * A TypeToken subclass whose getType() gives ENewContactResp for Gson. It holds the listener that
 * builds it.
 */
class AddNewContactTypeToken extends TypeToken<ENewContactResp> {
	final AddNewContactResponseListener listener;

	AddNewContactTypeToken(AddNewContactResponseListener o) {
		listener = o;
	}
}
