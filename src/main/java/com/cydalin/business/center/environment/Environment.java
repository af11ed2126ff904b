/*
 * Holds two private environment entities, one for GPS and one for temperature, with no accessors.
 */
package com.cydalin.business.center.environment;

public class Environment {

    private EnvironEntity entityGPS;
    private EnvironEntity entityTemperature;
}
