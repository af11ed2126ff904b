package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.EValidateVerCodeResp;

/**
 * A TypeToken subclass whose getType() yields EValidateVerCodeResp for Gson parsing. It keeps a
 * reference to its creating listener.
 */
class ValidateVerCodeTypeToken extends TypeToken<EValidateVerCodeResp> {
	final ValidateVerCodeResponseListener listener;

	ValidateVerCodeTypeToken(ValidateVerCodeResponseListener o) {
		listener = o;
	}
}
