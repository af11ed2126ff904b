/*
 * Request body carrying an outlet's new name and channel list, keyed by device_id, for the
 * set-info call.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonRequest;

import java.util.ArrayList;

/**
 * 配置插座信息请求
 */

public class OutletUpdateRequest extends JsonRequest {

    public static final String TAG ="f";


    public String name;

    public String device_id;

    public ArrayList<Object> channels;

}
