/*
 * Response payload for the recommend-ad request: status and msg come from JsonResponse, and result
 * holds the returned adverts.
 */
package com.cydalin.business.advert.model;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class GetRecommendAdRes extends JsonResponse {

    public static final String TAG = "c";

	public List<Advert> result;

	@Override
	public String toString() {
		return "GetRecommendAdRes{" +
				"status='" + status + '\'' +
				", msg='" + msg + '\'' +
				", result=" + result +
				'}';
	}
}
