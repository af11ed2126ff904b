/*
 * Cloud reply whose result holds one ENickName bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.ENickName;

public class ENickNameResp extends ECloudResp {
	public ENickName result;
}
