/*
 * Reply to the single-device version request, with its payload held in result.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import com.cydalin.common.json.JsonResponse;

public class DevNewVersionResponse extends JsonResponse {

    public DevNewVersionResult result;

}
