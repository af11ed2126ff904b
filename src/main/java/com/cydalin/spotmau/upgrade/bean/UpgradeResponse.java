/*
 * Reply payload for UpgradeRequest; result holds the parsed VersionInfo.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonResponse;

public class UpgradeResponse extends JsonResponse {

    public VersionInfo result;
}
