/*
 * Response whose result holds the listed DeviceInfo entries and starts as null. FamilyDevicesReq
 * names it as its payload type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.ArrayList;

public class DeviceListRes extends JsonResponse{
    public ArrayList<DeviceInfo> result = null;
    @Override
    public String toString() {
        return "[result=" + result + "]";
    }
}
