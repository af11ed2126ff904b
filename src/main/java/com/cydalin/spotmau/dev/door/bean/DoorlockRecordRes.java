/*
 * Reply to a record query: a list of DoorlockRecord entries, with status and msg inherited from
 * JsonResponse.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.ArrayList;

public class DoorlockRecordRes extends JsonResponse {
	public ArrayList<DoorlockRecord> result;

	@Override
	public String toString() {
		return "DoorlockRecordRes{" +
				"status=" + status +
				", msg='" + msg + '\'' +
				", result=" + result +
				'}';
	}
}
