package com.cydalin.spotmau.dev.ipc.bean;

/**
 * Request for one page of a door bell's records: a GetSpotmauRecordsReq whose reply is parsed
 * into GetMdbRecordsRes (the door bell's record list).
 */
public class GetMdbRecordsReq extends GetSpotmauRecordsReq {

	/**
	 * The first page: no datetime, all file types, older direction.
	 */
	public GetMdbRecordsReq() {
		super();
		configResPayload = new GetMdbRecordsRes();
	}

	/**
	 * The page next to ts (millis) in the given direction.
	 */
	public GetMdbRecordsReq(long ts, DirectType directType) {
		super(ts, directType);
		configResPayload = new GetMdbRecordsRes();
	}
}
