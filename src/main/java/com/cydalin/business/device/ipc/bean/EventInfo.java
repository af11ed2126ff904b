package com.cydalin.business.device.ipc.bean;

import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;

/**
 * One recorded event of the camera's event list: its type, the time it happened and the kinds of
 * record kept for it. Time is EventTime in milliseconds, the key the lists are sorted on.
 */
public class EventInfo {

	public byte EventType;
	public STimeDay EventTime;
	public byte RecordTypes;
	public Long Time;

	public EventInfo(byte eventType, STimeDay eventTime, byte recordTypes) {
		this.EventType = eventType;
		this.EventTime = eventTime;
		this.RecordTypes = recordTypes;
		this.Time = eventTime.getTimeInMillis();
	}

	@Override
	public String toString() {
		return "EventInfo [EventType=" + EventType + ", Time=" + Time + ", RecordTypes=" + RecordTypes + "]";
	}
}
