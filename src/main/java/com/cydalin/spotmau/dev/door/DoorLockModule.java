/*
 * Registers door lock support with the component registry and tells the device node which lock
 * class to create for each product. initialize binds the API. notifyReady registers the two
 * unlocking event URIs. attachContext installs resolvers for the DoorLock and DoorLockYW
 * categories.
 */
package com.cydalin.spotmau.dev.door;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.api.DoorlockApi;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEvent;
import com.cydalin.spotmau.dev.door.bean.UnlockingEvent;

/**
 * 门锁模块
 *
 */

public class DoorLockModule implements DoorlockApi {

    @Override
    public void initialize() {
        //注册服务
        ComponentRegistry.bindComponent(DoorlockApi.class, DeviceNode.class);
    }

    @Override
    public void notifyReady() {
        // The registry result is cast, so a DeviceNode must already be bound there.
        DeviceNode node = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        registerEvents(node);
        registerDefaults(node);
    }

    @Override
    public void attachContext(ComponentContext context) {
        DeviceNode node = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        node.bindDevice( CategoryType.DoorLock.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String devId, int proId) {
                // Product ids 2005 and 2006 get RemoteDoorLock, and the listed ids from 2010 to
                // 2019 get DoorLockV4. Any other id, for example 2015, falls through to
                // AutoDoorLock.
                switch (proId) {
                    case 2005:
                    case 2006:
                        return new RemoteDoorLock(devId, proId, CategoryType.DoorLock);
                    case 2010:
                    case 2011:
                    case 2012:
                    case 2013:
                    case 2014:
                    case 2018:
                    case 2019:
                        return new DoorLockV4(devId, proId, CategoryType.DoorLock);
                }
                return new AutoDoorLock(devId, proId, CategoryType.DoorLock);
            }
        });

        // Every product in the DoorLockYW category uses DoorLockV4, tagged with that category.
        node.bindDevice(CategoryType.DoorLockYW.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String devId, int proId) {
                return new DoorLockV4(devId, proId, CategoryType.DoorLockYW);
            }
        });
    }

    /**
     * 注册事件
     *
     * @param node
     */
    private void registerEvents(DeviceNode node) {
        // Registers each unlocking event URI together with a fresh bean instance of its event
        // type.
        node.notifyEvent(1, "event/unlocking", null, new UnlockingEvent());
        node.notifyEvent(1, "event/unlocking_error", null, new UnlockingErrEvent());
    }

    private void registerDefaults(DeviceNode node) {
    }

    @Override
    public void onDetach(ComponentContext context) {
    }

}
