/*
 * Cloud reply whose result holds one EAppUser bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EAppUser;

public class EAppUserResp extends ECloudResp {
	public EAppUser result;
}
