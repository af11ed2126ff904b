/*
 * Marker interface that adds nothing to ServiceComponent; MiddleComponentImpl implements it.
 */
package com.cydalin.spotmau.middle.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

public interface MiddleComponent extends ServiceComponent {
}
