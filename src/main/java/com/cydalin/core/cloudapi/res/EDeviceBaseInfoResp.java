/*
 * Cloud reply whose result holds one EDeviceBaseInfo bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EDeviceBaseInfo;

public class EDeviceBaseInfoResp extends ECloudResp {

	public EDeviceBaseInfo result;

}
