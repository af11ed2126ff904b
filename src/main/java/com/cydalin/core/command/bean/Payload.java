/*
 * Base for request and response bodies exchanged as JSON through Gson. fromJson(byte[]) keeps the
 * raw bytes, decodes them as UTF-8 and passes the text to fromJson(String). That method builds a
 * new instance of the runtime subclass and copies rawData onto it. Both parsing and toJson use
 * version 1.0, so Gson skips rawData, marked @Since 1.1, in both directions.
 */
package com.cydalin.core.command.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Since;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.interfaces.GsonAble;
import com.cydalin.main.AppContext;

import java.io.UnsupportedEncodingException;

public abstract class Payload implements GsonAble {

	public final static double VERSION = 1.0;
	public final static double VERSION_FOR_HIDING = 1.1;

	@Since(VERSION_FOR_HIDING)
	public byte[] rawData;
	
	/**
	 * Returns 0 when the body is acceptable; Commond.isValid treats any other value as invalid.
	 */
	public abstract int valid();

	public Payload() {
	}
	
	public Payload(byte[] rawData) {
		this.rawData = rawData;
	}

	@Override
	public Payload fromJson(byte[] json) {
		if (json == null) {
			return null;
		}
		// The bytes are stored on this template object first so that fromJson(String) can copy
		// them to the new object it returns.
		this.rawData = json;
		Payload payload = null;
		try {
			payload = (Payload) fromJson(new String(this.rawData, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.error(AppContext.getInstance().getLogTag(), "parse payload encode:" + Log.getStackTraceString(e));
		}
		return payload;
	}

	@Override
	public GsonAble fromJson(String json) {
		if (json == null) {
			return null;
		}
		Payload payload = null;
		GsonBuilder builder = new GsonBuilder();
		builder.setVersion(VERSION);
		Gson gson = builder.create();
		try {
			// The result is a new object of this runtime class, and this object serves only as a
			// template; parse errors are logged and give null.
			payload = gson.fromJson(json, this.getClass());
			if (payload != null) {
				payload.rawData = this.rawData;
			}
		} catch (Exception e) {
			Logger.error(AppContext.getInstance().getLogTag(), "parse payload err:" + Log.getStackTraceString(e));
		}
		return payload;
	}

	public String getPayloadString() {
		String payloadStr = null;
		if (rawData != null) {
			try {
				payloadStr = new String(rawData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.error(AppContext.getInstance().getLogTag(), "parse payload encode:" + Log.getStackTraceString(e));
			}
		}
		return payloadStr;
	}

	@Override
	public String toJson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setVersion(VERSION);
		Gson gson = builder.create();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return "Payload [rawData=" + getPayloadString() + "]";
	}
	
	
}
