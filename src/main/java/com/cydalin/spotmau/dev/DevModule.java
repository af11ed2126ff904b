/*
 * Registers the four built-in device categories with the device node: switchers, outlets, curtains
 * and LED lights. initialize binds the DevModuleApi component to DeviceNode in the component
 * registry. attachContext later fetches that DeviceNode and binds each category id to a resolver
 * that builds the matching device object from a device id and product id. notifyReady also fetches
 * the node and passes it to the two hook methods.
 */
package com.cydalin.spotmau.dev;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.api.DevModuleApi;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;

/**
 * 默认实现模块
 *
 */

public class DevModule implements DevModuleApi {

    /**
     * Paired by index with factories, so entry i here is bound to the resolver at factories[i].
     * Both arrays must keep the same length and order, and a type added here without a resolver
     * makes registerCategories throw ArrayIndexOutOfBoundsException.
     */
    private static final CategoryType[] supportedTypes = {
            CategoryType.Switcher,
            CategoryType.Outlet,
            CategoryType.Curtain,
            CategoryType.LedLight,
    };

    /**
     * Each resolver builds a new device object on every call, passing deviceId and productId
     * straight to its constructor. For example, index 2 pairs CategoryType.Curtain with new
     * Curtain(deviceId, productId).
     */
    private static final DeviceResolver[] factories = {
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String deviceId, int productId) {
                    return new SwitcherDevice(deviceId, productId);
                }
            },

            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String deviceId, int productId) {
                    return new OutletDevice(deviceId, productId);
                }
            },

            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String deviceId, int productId) {
                    return new Curtain(deviceId, productId);
                }
            },

            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String deviceId, int productId) {
                    return new LedLightDevice(deviceId, productId);
                }
            },
    };

    @Override
    public void initialize() {
        ComponentRegistry.bindComponent(DevModuleApi.class, DeviceNode.class);
    }

    @Override
    public void notifyReady() {
        DeviceNode devNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        bindCoreHooks(devNode);
        unbindCoreHooks(devNode);
    }

    @Override
    public void attachContext(ComponentContext context) {
        DeviceNode devNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        registerCategories(devNode);
    }

    private void registerCategories(DeviceNode node) {
        // 按下标将设备类别与对应的设备工厂绑定
        for (int i = 0; i < supportedTypes.length; i++) {
            node.bindDevice(supportedTypes[i].id, factories[i]);
        }
    }

    private void bindCoreHooks(DeviceNode handler) {

    }

    private void unbindCoreHooks(DeviceNode handler) {

    }

    @Override
    public void onDetach(ComponentContext context) {

    }
}
