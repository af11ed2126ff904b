package com.cydalin.core.net.bean;

import com.cydalin.spotmau.dev.log.entry.DeviceLogRequest;

/**
 * Query for a device's log entries (device, time point, compare, limit, user token, action); the
 * fields are those of DeviceLogRequest.
 */
public class DeviceLogReq extends DeviceLogRequest {
}
