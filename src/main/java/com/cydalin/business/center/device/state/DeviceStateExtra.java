package com.cydalin.business.center.device.state;

import com.cydalin.business.device.interfaces.Querying;

/**
 * What comes with a change of a device's connection state: how the status query that found the
 * change ended.
 */
public class DeviceStateExtra {

    public final Querying.QueryResultType resultType;

    public DeviceStateExtra(Querying.QueryResultType resultType) {
        this.resultType = resultType;
    }

    @Override
    public String toString() {
        return "DeviceStateExtra{resultType=" + resultType + "}";
    }
}
