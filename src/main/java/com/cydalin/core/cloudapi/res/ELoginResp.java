/*
 * Cloud reply whose result holds one EUsr bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.business.user.bean.EUsr;

public class ELoginResp extends ECloudResp {
	public EUsr result;
}
