/*
 * JSON request for extended device settings, answered by GetMdbExtendInfoRes.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class GetMdbExtendInfoReq extends JsonRequest {
	public String user_token;	
	public String device_id; 
	/**
	 * Defaults to a single key, named the same as the field MdbExtendInfo.mdb_power_saving.
	 */
	public String[] params = {
			"mdb_power_saving"
	};

	@Override
	public JsonPayload2 newResPayload() {
		return new GetMdbExtendInfoRes();
	}

}
