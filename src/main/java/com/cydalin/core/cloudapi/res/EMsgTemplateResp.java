/*
 * Cloud reply whose result holds one EMsgTemplate bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EMsgTemplate;

public class EMsgTemplateResp extends ECloudResp {
	public EMsgTemplate result;
}
