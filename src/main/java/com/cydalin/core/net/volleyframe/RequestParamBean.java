package com.cydalin.core.net.volleyframe;

import org.json.JSONObject;

/**
 * What RequestConfig.takeConfig works out for one cloud call: the full url, the http method (0 get,
 * 1 post, 3 download) and the JSON body.
 */
public class RequestParamBean {

	private String uri;
	private int method;
	private JSONObject jsonRequest;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public JSONObject getJsonRequest() {
		return jsonRequest;
	}

	public void setJsonRequest(JSONObject jsonRequest) {
		this.jsonRequest = jsonRequest;
	}

	@Override
	public String toString() {
		return "RequestParamBean [uri=" + uri + ", method=" + method + ", jsonRequest=" + jsonRequest + "]";
	}
}
