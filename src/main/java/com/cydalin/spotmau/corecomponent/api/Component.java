package com.cydalin.spotmau.corecomponent.api;

/**
 * A module the app registers with ComponentRegistry, looked up by the interface it was added
 * under.
 */
public interface Component {
}
