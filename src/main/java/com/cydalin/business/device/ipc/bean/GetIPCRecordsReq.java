package com.cydalin.business.device.ipc.bean;

/**
 * A request for the recording list of a camera (answered by a {@link GetIPCRecordsRes}).
 */
public interface GetIPCRecordsReq {
}
