/*
 * Lets a response expose the Device it belongs to and its list of IPCRecord entries.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.business.device.ipc.record.IPCRecord;
import com.cydalin.core.hal.bean.Device;

import java.util.List;

public interface GetIPCRecordsRes {

	Device getDevice();

	List<IPCRecord> getRecordList();

}
