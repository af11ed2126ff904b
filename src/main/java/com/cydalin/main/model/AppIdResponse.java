/*
 * JSON reply wrapper for device creation; result carries the AppId.
 */
package com.cydalin.main.model;

import com.cydalin.common.json.JsonResponse;

public class AppIdResponse extends JsonResponse {
    public AppId result;
}
