/*
 * Response whose result object carries a dev_sn string, matching the name DevSnRequest lists in
 * its params.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonResponse;

public class DevSnResponse extends JsonResponse {
    public static final String TAG = "k";
    public DevSnInfo result;

    public static class DevSnInfo {
        public String dev_sn;
    }
}
