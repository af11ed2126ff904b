/*
 * Request body for the recommend-ad call, carrying the channel, the number of adverts wanted and
 * the image size. It extends JsonRequest and names GetRecommendAdRes as its response payload.
 */
package com.cydalin.business.advert.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * OCS广告
 */

public class GetRecommendAdReq extends JsonRequest {
	public static final String TAG = "b";

	private String channel;	/**< 频道 */
	/**
	 * Defaults to one advert; AdvertHelper also sets 1 explicitly.
	 */
	private int nums = 1; /**< 期望返回的内容数量 */
	private int width; /**< 图像宽度 */
	private int height; /**< OCS广告图像高度 */

	@Override
	public JsonPayload2 newResPayload() {
		// Pairs this request with GetRecommendAdRes as its payload type.
		return new GetRecommendAdRes();
	}

	public String getChannel() {
		return channel;
	}

	public int getNums() {
		return nums;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "GetRecommendAdReq{" +
				"channel='" + channel + '\'' +
				", nums=" + nums +
				", width=" + width +
				", height=" + height +
				'}';
	}
}
