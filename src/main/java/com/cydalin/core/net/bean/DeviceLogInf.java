package com.cydalin.core.net.bean;

import com.cydalin.spotmau.dev.log.entry.DeviceLogEntry;

/**
 * One device log record, ordered by ctime; the fields are those of DeviceLogEntry.
 */
public class DeviceLogInf extends DeviceLogEntry {
}
