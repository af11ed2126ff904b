package com.cydalin.core.net.bean;

import com.cydalin.core.cloudapi.bean.EDeviceBaseInfo;

/**
 * A device's base information (firmware version, product, MAC, ...) as the device base info call
 * returns it in "result"; the fields are those of EDeviceBaseInfo.
 */
public class GetDevBaseInfoRes extends EDeviceBaseInfo {
}
