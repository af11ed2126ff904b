/*
 * Marker interface for IPC device components; it adds no members beyond DeviceComponent.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

public interface IPCService extends DeviceComponent {
}
