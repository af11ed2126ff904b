/*
 * Wraps several attributes in one map. getGsonableObject returns the map instead of this object,
 * so the map's keys become the top-level JSON keys.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.Map;

/**
 * 一个payload中包含多个属性，使用Map对象封装并导出到JSON字符串
 */
public class AttrMapPayload extends JsonRequest2 {
	public Map<String, Object> attrMap;

	@Override
	public Object getGsonableObject() {
		return attrMap;
	}

	@Override
	public JsonPayload2 newResPayload() {
		return new JsonPayload2();
	}
}
