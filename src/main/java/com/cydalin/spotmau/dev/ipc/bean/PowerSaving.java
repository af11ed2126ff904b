/*
 * Power-saving settings made of an enable flag plus start_time and time values, usable as
 * DeviceExtendData and nested in MdbInfo and GetMdbExtendInfoRes.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.hal.DeviceExtendData;

public class PowerSaving  implements DeviceExtendData {

	public long start_time;
	public long time;
	public int enable;

	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("PowerSaving{");
		b.append("enable=").append(enable);
		b.append(", time=").append(time);
		b.append(", start_time=").append(start_time);
		b.append('}');
		return b.toString();
	}
	
}
