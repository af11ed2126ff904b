/*
 * Request body for creating a cloud-storage order. It holds the user token, the commodities to
 * buy, the target device ids, a nickname and a fixed "app" origin. It names CloudStoreAddOrderRes
 * as its response payload.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.util.UserSettings;

import java.util.List;

public class CloudStoreAddOrderReq extends JsonRequest {

	/**
	 * The token is read from UserSettings once, when the request object is constructed.
	 */
	public String user_token = UserSettings.getUserToken();;
	public List<CloudStoreCommodity> commodity;
	public String customer_nickname;
	public String from = "app";
	public List<String> devices;

	@Override
	public JsonPayload2 newResPayload() {
		// Supplies a fresh CloudStoreAddOrderRes as the response payload paired with this request.
		return new CloudStoreAddOrderRes();
	}

	@Override
	public String toString() {
		return "CloudStoreAddOrderReq{" +
				"user_token='" + user_token + '\'' +
				", commodity=" + commodity +
				", customer_nickname='" + customer_nickname + '\'' +
				", from='" + from + '\'' +
				", devices=" + devices +
				'}';
	}
}
