/*
 * Connects the family feature to the component framework. initialize binds FamilyComponent to
 * DeviceNode in ComponentRegistry. loadComponent empties the shared FamilyService from
 * FamilyServiceFactory. attachContext does nothing.
 */
package com.cydalin.spotmau.family;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.family.api.FamilyComponent;
import com.cydalin.spotmau.family.api.FamilyService;

public class FamilyComponentImpl implements FamilyComponent {
    @Override
    public void initialize() {
        ComponentRegistry.bindComponent(FamilyComponent.class, DeviceNode.class);
    }

    @Override
    public void loadComponent(ComponentContext component) {
        // This is the factory's one shared instance, so the clear also wipes state seen by every
        // other caller of the factory.
        FamilyService family = this.getFamilyService();
        family.clear();
    }

    @Override
    public void attachContext(ComponentContext component) {

    }

    @Override
    public FamilyService getFamilyService() {
        return FamilyServiceFactory.getFamilyService();
    }
}
