/*
 * Cloud reply whose result is a list of EDevice entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EDevice;

import java.util.List;

public class EDeviceListResp extends ECloudResp {

	public List<EDevice> result;

}
