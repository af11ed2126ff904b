/*
 * Unpacks an XMPP message event into a command response. The device id, event type and thread are
 * copied directly, and status and result are parsed from the JSON in the event's content.
 */
package com.cydalin.core.xmpp;

import com.cydalin.common.util.Logger;
import com.cydalin.core.xmpp.bean.XMsgEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppResponseBean {
	public static final int STATUS_CODE_SUCCESS = 200;
	private static final String TAG = "DeviceCmdResponseBean";
	private String thread;
	private int status;
	private String result;
	private boolean success;
	private String device_id;
	private int type;
	public XmppResponseBean(XMsgEvent xMsgEvent){
		this.device_id = xMsgEvent.deviceId;
		this.type = xMsgEvent.event_type;
		this.thread = xMsgEvent.thread;
		try{
			String contentData = xMsgEvent.content;
			// A malformed or incomplete body leaves the unset fields at their defaults: status 0,
			// success false, result null. If only result is missing, status and success have
			// already been filled.
			try {
				JSONObject data = new JSONObject(contentData);
				this.status = data.getInt("status");
				// Success means exactly status 200.
				this.success = this.status == STATUS_CODE_SUCCESS;
				this.result = data.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}catch(Exception e){
			Logger.d(TAG, "occurent a error when exchange response data\n"+e.getMessage());
		}
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public String getResult() {
		return result;
	}
	public boolean isSuccess() {
		return success;
	}
	public String getDevice_id() {
		return device_id;
	}
	public int getType() {
		return type;
	}
	public String getThread() {
		return thread;
	}
}
