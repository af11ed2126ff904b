/*
 * Response whose result holds the curtain type id and firmware version; Curtain turns curtain_type
 * into a CurtainType, and unknown ids become LROpen.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonResponse;

public class CurtainInfoResPayload extends JsonResponse {

    public CurtainInfo result;

    public static class CurtainInfo {
        /**
         * 窗帘的打开方向
         * 1: 向左拉开
         * 2: 向右拉开
         * 3：向左右拉开
         * 4: 向上下拉开
         */
        public int curtain_type;
        public String firmware_version;
    }

}
