/*
 * Response payload for a payment-result query; result holds the OrderPayResult.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonResponse;

public class OrderPayRes extends JsonResponse {
	public OrderPayResult result;

}
