package com.cydalin.business.device.ipc.bean;

import com.cydalin.business.family.bean.IPCCapInfo;

import java.util.List;

/**
 * The data of a camera detection log: its type (1 = with captured photos) and the photos.
 */
public class IPCDetectLogInfo {
	public int type;
	public List<IPCCapInfo> capinfos;

	@Override
	public String toString() {
		return "IPCDetectLogInfo [type=" + type + ", capinfos=" + capinfos + "]";
	}
}
