/*
 * Response to GetMdbExtendInfoReq, where result holds an MdbExtendInfo whose mdb_power_saving
 * carries the PowerSaving settings. Each toString appends the nested object, so logging the
 * response prints the whole tree.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.json.JsonResponse;

public class GetMdbExtendInfoRes extends JsonResponse {
	public MdbExtendInfo result;

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("GetMdbExtendInfRes{");
		// A null result prints as the text null rather than throwing, because
		// StringBuffer.append(Object) accepts null.
		b.append("result=").append(result);
		b.append('}');
		return b.toString();
	}
	
	public static class MdbExtendInfo {

		public PowerSaving mdb_power_saving;
		@Override
		public String toString() {
			StringBuffer b = new StringBuffer();
			b.append("MdbExtendInf{");
			b.append("mdb_power_saving=").append(mdb_power_saving);
			b.append('}');
			return b.toString();
		}
		
	}
	
}
