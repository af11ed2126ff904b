/*
 * Request that sets a camera's id and password for a device under a user token. It is a plain
 * class, not a ReqPayload.
 */
package com.cydalin.business.device.ipc.bean;

import android.text.TextUtils;

public class SetIPCSecDataReq {
	public String device_id;
	public String user_token;
	public String ipc_id;
	public String ipc_password;
	
	/**
	 * Uses the same mapping as IPCSecureData: "12" gives "bc". Anything unparsable falls back to
	 * the raw password, and null or empty input is returned unchanged.
	 */
	private String convertPwd(){
		if(TextUtils.isEmpty(ipc_password)){
			return ipc_password;
		}else{
			String t = "";
			try{
				StringBuilder sb = new StringBuilder();
				String pp = ipc_password;
				for(int i = 0; i < pp.length(); i++){
					int num = Integer.parseInt(String.valueOf(pp.charAt(i))) + 97;
					sb.append((char)num);
				}
				t = sb.toString();
			}catch(Exception ex){
				t = ipc_password;
			}
			return t;
		}
	}

	@Override
	public String toString() {
		return "IPCScureData [device_id=" + device_id + ", user_token="
				+ user_token + ", ipc_id=" + ipc_id + ", p=" + convertPwd() + "]";
	}
	
}
