/*
 * Request body asking for the payment result of one order by order number. The user token is taken
 * from UserSettings at construction, and the reply is paired with OrderPayRes.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.util.UserSettings;

public class OrderPayReq extends JsonRequest {
	public String order_no;
	public String user_token =UserSettings.getUserToken();;

	public OrderPayReq(String orderNo) {
		order_no = orderNo;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new OrderPayRes();
	}
}
