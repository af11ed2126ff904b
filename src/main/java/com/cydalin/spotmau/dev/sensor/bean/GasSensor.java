/*
 * Gas sensor device that uses CoAP version 4. It reports version 4, hands out a new CoapApiV4
 * bound to itself, parses real-time status JSON into GasStatusPayload with Gson, and lists its
 * five attribute keys.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.v4.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class GasSensor extends DeviceBase {
    private static final String TAG = "GasSensor";

    /**
     * Attribute keys that getAllAttrNames returns in this order; SN, SIGNAL and POWER are visible
     * to subclasses.
     */
    protected static final String SN = "sn";
    private static final String GSAS = "gsas";
    private static final String DFS = "dfs";
    protected static final String SIGNAL = "sgn";
    protected static final String POWER = "pwv";

    public GasSensor(String deviceId, int devType) {
        super(deviceId, devType, CategoryType.GasSensor);
    }

    @Override
    public int getCoapVer() {
        return 4;
    }

    @Override
    public CoapCommands getCoapApi() {
        return new CoapApiV4(this);
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String str) {
        if (str != null) {
            Gson gson = new Gson();
            return gson.fromJson(str, GasStatusPayload.class);
        }
        return null;
    }

    @Override
    public String[] getAllAttrNames() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new String[]{SN, GSAS, DFS, SIGNAL, POWER};
    }

}
