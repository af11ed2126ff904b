/*
 * Reply to the batch version request; result holds the returned DevVersionInfo entries.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class DevBatchNewVersionResponse extends JsonResponse {

    public List<DevVersionInfo> result;

}
