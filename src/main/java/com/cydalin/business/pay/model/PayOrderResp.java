/*
 * Response payload mapping each payment channel name to its parameters.
 */
package com.cydalin.business.pay.model;

import com.cydalin.common.json.JsonResponse;

import java.util.HashMap;

public class PayOrderResp extends JsonResponse {
    public HashMap<String, HashMap<String, String>> result;
}
