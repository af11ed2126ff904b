package com.cydalin.core.cloudapi;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydalin.business.message.bean.EMessage;
import com.cydalin.business.user.bean.EUsr;
import com.cydalin.core.cloudapi.bean.EAppUser;
import com.cydalin.core.cloudapi.bean.EContact;
import com.cydalin.core.cloudapi.bean.ERegister;
import com.cydalin.core.cloudapi.bean.EValidateVerCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the beans of the account API replies from their JSON objects. A reply that does not fit
 * the bean throws JSONException, which the API clients report as an unpacking error.
 */
class Utils {

	private static final Gson GSON = new Gson();

	private static <T> T parse(JSONObject obj, Class<T> cls) throws JSONException {
		if (obj == null) {
			throw new JSONException("no object for " + cls.getSimpleName());
		}
		try {
			return GSON.fromJson(obj.toString(), cls);
		} catch (JsonSyntaxException e) {
			throw new JSONException(e.getMessage());
		}
	}

	static EUsr parseUser(JSONObject obj) throws JSONException {
		return parse(obj, EUsr.class);
	}

	/**
	 * For the replies that open a session (login, oauth login, password reset): the user must come
	 * with its id and token.
	 */
	static EUsr parseUserPreCheck(JSONObject obj) throws JSONException {
		if (obj == null) {
			throw new JSONException("no user");
		}
		obj.getInt("user_id");
		obj.getString("user_token");
		return parseUser(obj);
	}

	static EValidateVerCode parseValidate(JSONObject obj) throws JSONException {
		return parse(obj, EValidateVerCode.class);
	}

	static EContact parseContact(JSONObject obj) throws JSONException {
		return parse(obj, EContact.class);
	}

	static EMessage parseMessage(JSONObject obj) throws JSONException {
		return parse(obj, EMessage.class);
	}

	static EAppUser parseEAppUser(JSONObject obj) throws JSONException {
		return parse(obj, EAppUser.class);
	}

	static ERegister parseRegister(JSONObject obj) throws JSONException {
		return parse(obj, ERegister.class);
	}
}
