/*
 * Response payload for an add-order request; the created order's id, number and amount arrive in
 * result.
 */
package com.cydalin.business.cloudstore.model;

import com.cydalin.common.json.JsonResponse;

public class CloudStoreAddOrderRes extends JsonResponse {
	public CloudStoreOrderInfo result;

}
