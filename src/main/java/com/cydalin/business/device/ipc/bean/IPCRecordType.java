/*
 * Camera record types; declaration order gives UnKnown ordinal 0 and Timer ordinal 3.
 */
package com.cydalin.business.device.ipc.bean;

public enum  IPCRecordType {
    UnKnown, Alarm, Manual, Timer
}
