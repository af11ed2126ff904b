/*
 * DeviceBase subclass with no behaviour of its own: it converts no status and performs no
 * configuration.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class PlaceholderDevice extends DeviceBase{

    public PlaceholderDevice(String deviceId, int pdt_id, CategoryType categoryType) {
        super(deviceId, pdt_id, categoryType);
    }

    /**
     * Uses CategoryType.Unknown when no category is given.
     */
    public PlaceholderDevice(String deviceId, int pdt_id) {
        this(deviceId, pdt_id, CategoryType.Unknown);
    }

    /**
     * Yields null for every status string, so callers get no real-time payload.
     */
    @Override
    public JsonPayload2 transformRealTimeStatus(String status) {
        return null;
    }

    /**
     * Does nothing when called.
     */
    @Override
    public void config() {

    }
}
