/*
 * Registers the central box with the device node. initialize binds CBoxApi to DeviceNode in the
 * component registry. attachContext binds the CentralBox category id to a resolver that creates a
 * new CBox from the device id and product id. notifyReady registers the diagnose feedback event on
 * the node and then runs bindCoreHooks.
 */
package com.cydalin.spotmau.dev.cbox;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.api.CBoxApi;
import com.cydalin.spotmau.dev.cbox.payload.CBoxDiagnosePayload;

/**
 * CBox Module Management
 *
 */

public class CBoxModule implements CBoxApi {
    @Override
    public void initialize() {
        ComponentRegistry.bindComponent(CBoxApi.class, DeviceNode.class);
    }

    @Override
    public void notifyReady() {
        DeviceNode node = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        registerDiagnose(node);
        bindCoreHooks(node);
    }

    @Override
    public void attachContext(ComponentContext context) {
        DeviceNode node = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        node.bindDevice(CategoryType.CentralBox.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String deviceId, int productId) {
                return new CBox(deviceId, productId);
            }
        });
    }

    private void registerDiagnose(DeviceNode node) {
        // A new CBoxDiagnosePayload is created on each call, so each registration hands the node
        // its own payload object.
        node.notifyEvent(
                1,
                "ctrl/diagnose_feedback",
                null,
                new CBoxDiagnosePayload());
    }

    private void bindCoreHooks(DeviceNode node) {

    }

    @Override
    public void onDetach(ComponentContext context) {

    }

}
