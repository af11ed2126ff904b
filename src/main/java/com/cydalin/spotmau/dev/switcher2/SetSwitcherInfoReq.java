/*
 * Body for set_info: device id, name, and a ChannelSet created with the object.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonRequest;

public class SetSwitcherInfoReq extends JsonRequest {

    public String device_id;

    public String name;

    public ChannelSet name_setting = new ChannelSet();

}
