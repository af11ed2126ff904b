package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.List;

/**
 * 功 能：电器和传感器订阅上报。
 */
public class CSubscribeBatchReqPayload extends ReqPayload {
	/// 会话ID
	public String sess_id;
	/// 会话时间
	public short sess_time;
	public byte app_mode;
	public short app_port;
	public String app_ip;
	/**
	 * The constructor never fills dev_ids, so the caller must set it before sending.
	 */
	public List<String> dev_ids;
	public CSubscribeBatchReqPayload(String sessId, short sess_time, short app_port, String app_ip, AdapterType connectRole) {
		this.sess_id = sessId;
		this.sess_time = sess_time;
		this.app_port = app_port;
		this.app_ip = app_ip;
		// Only AdapterType.Remote sends mode 2. Any other role, including null, sends 1 because
		// the equals call on Remote returns false.
		this.app_mode = (byte) (AdapterType.Remote.equals(connectRole) ? 2 : 1);
	}

	@Override
	public ResPayload newResPayload() {
		return new CSubscribeBatchResPayload();
	}

	@Override
	public int valid() {
		// Always reports 0 and does no checks on its fields.
		return 0;
	}

	@Override
	public String toString() {
		// Prints only app_mode and sess_id. Ports, address and dev_ids are left out.
		return "BatchSubReq{" +
				"app_mode=" + app_mode +
				", sess_id='" + sess_id + '\'' +
				'}';
	}
}
