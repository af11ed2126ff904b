package com.cydalin.core.cloudapi;

import com.google.gson.reflect.TypeToken;
import com.cydalin.core.cloudapi.res.EMsgTemplateResp;

/**
 * A TypeToken subclass giving EMsgTemplateResp to Gson for parsing. It retains the listener that
 * creates it.
 */
class GetMsgTemplateTypeToken extends TypeToken<EMsgTemplateResp> {
	final GetMsgTemplateResponseListener listener;

	GetMsgTemplateTypeToken(GetMsgTemplateResponseListener o) {
		listener = o;
	}
}
