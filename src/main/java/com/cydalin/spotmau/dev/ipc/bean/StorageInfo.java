/*
 * Event payload that reports a device's total and used storage capacity as two integers.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.coredev.coap.payload.EventPayload;

public class StorageInfo extends EventPayload {
    public int total_cap;//总存储大小
    public int used_cap;//已使用存储大小
}
