/*
 * Component contract that hands out the family service through one getter, on top of
 * ServiceComponent.
 */
package com.cydalin.spotmau.family.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

public interface FamilyComponent extends ServiceComponent {
    FamilyService getFamilyService();
}
