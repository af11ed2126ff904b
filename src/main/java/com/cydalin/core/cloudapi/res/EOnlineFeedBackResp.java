/*
 * Cloud reply whose result holds one EOnlineFeedBack bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EOnlineFeedBack;

public class EOnlineFeedBackResp extends ECloudResp {
	public EOnlineFeedBack result;
}
