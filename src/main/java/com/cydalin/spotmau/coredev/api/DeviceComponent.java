/*
 * Combines the service-component contract with the readiness signal notifyReady.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

public interface DeviceComponent extends ServiceComponent, DeviceEventListener.Notifiable {

}
