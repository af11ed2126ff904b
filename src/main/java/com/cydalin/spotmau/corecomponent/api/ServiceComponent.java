/*
 * Marker subtype of CoreComponent; removeComponent accepts only classes of this type.
 */
package com.cydalin.spotmau.corecomponent.api;

public interface ServiceComponent extends CoreComponent {

}
