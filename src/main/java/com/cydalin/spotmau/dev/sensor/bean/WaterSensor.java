/*
 * Water sensor device that uses CoAP version 4. It reports version 4, returns a new CoapApiV4
 * bound to itself, parses real-time status JSON into WaterStatusPayload with Gson, and lists five
 * attribute keys.
 */
package com.cydalin.spotmau.dev.sensor.bean;

import com.google.gson.Gson;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.v4.CoapApiV4;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class WaterSensor extends DeviceBase {
    private static final String TAG = "WaterSensor";

    /**
     * Attribute keys that getAllAttrNames returns in this order; unlike the gas and smoke sensors'
     * keys, they are public.
     */
    public static final String SN = "sn";
    public static final String WTSS = "wtss";
    public static final String DDS = "dds";
    public static final String SIGNAL = "sgn";
    public static final String POWER = "pwv";

    public WaterSensor(String deviceId, int devType) {
        super(deviceId, devType, CategoryType.WaterSensor);
    }

    @Override
    public int getCoapVer(){
        return 4;
    }

    @Override
    public CoapCommands getCoapApi() {
        return new CoapApiV4(this);
    }

    @Override
    public JsonPayload2 transformRealTimeStatus(String jsonPayLoad) {
        // A null string gives null. A malformed string makes Gson throw a JsonSyntaxException,
        // which is not caught here.
        if (jsonPayLoad != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonPayLoad, WaterStatusPayload.class);
        }
        return null;
    }

    @Override
    public String[] getAllAttrNames() {
        return new String[]{SN, WTSS, DDS, SIGNAL, POWER};
    }

}
