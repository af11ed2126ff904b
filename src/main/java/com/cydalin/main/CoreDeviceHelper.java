/*
 * Fetches the registered DeviceNode component from ComponentRegistry and returns its state as a
 * CloudApi.
 */
package com.cydalin.main;

import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;

public class CoreDeviceHelper {

    public static CloudApi getCoreDevice() {
        return ((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class)).getState();
    }

}
