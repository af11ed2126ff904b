/*
 * Plugs the smart door into the component system as a LockService. initialize calls bindComponent
 * with LockService and DeviceNode. attachContext registers a resolver so that DeviceNode builds a
 * SmartDoorDevice for each id of the SmartDoor category. attachContext needs DeviceNode registered
 * beforehand, since it uses the lookup result directly. notifyReady only hands DeviceNode to an
 * empty hook.
 */
package com.cydalin.spotmau.dev.smartdoor;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.lock.api.LockService;

public class SmartDoorModule implements LockService {

    @Override
    public void initialize() {
        ComponentRegistry.bindComponent(LockService.class, DeviceNode.class);
    }

    @Override
    public void notifyReady() {
        onCoreApiReady((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class));
    }

    private void onCoreApiReady(DeviceNode api) {

    }

    @Override
    public void attachContext(ComponentContext component) {
        DeviceNode deviceNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        // The resolver takes the adapter type from DeviceNode and always tags the device
        // SmartDoor.
        deviceNode.bindDevice(CategoryType.SmartDoor.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String devid, int adapterType) {
                return new SmartDoorDevice(devid, adapterType, CategoryType.SmartDoor);
            }
        });
    }

    @Override
    public void loadComponent(ComponentContext component) {
    }
}
