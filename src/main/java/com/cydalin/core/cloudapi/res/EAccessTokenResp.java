/*
 * Cloud reply whose result holds one EAccessToken bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EAccessToken;

public class EAccessTokenResp extends ECloudResp {

	public EAccessToken result;

}
