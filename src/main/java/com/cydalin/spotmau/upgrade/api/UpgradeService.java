package com.cydalin.spotmau.upgrade.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

/**
 * One implementation serves as both a service component and the upgrade API.
 */
public interface UpgradeService extends ServiceComponent, UpgradeApi {

}
