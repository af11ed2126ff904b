/*
 * JSON reply for the app config request; result holds the returned CloudConfig list.
 */
package com.cydalin.main.model;

import com.cydalin.common.json.JsonResponse;
import com.cydalin.spotmau.main.cloudconfig.CloudConfig;

import java.util.List;

public class AppConfigResponse extends JsonResponse {

    public List<CloudConfig> result;

}
