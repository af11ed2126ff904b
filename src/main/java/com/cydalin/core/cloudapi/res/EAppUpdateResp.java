/*
 * Cloud reply whose result holds one EAppUpdateInfo bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EAppUpdateInfo;

public class EAppUpdateResp extends ECloudResp {
	public EAppUpdateInfo result;
}
