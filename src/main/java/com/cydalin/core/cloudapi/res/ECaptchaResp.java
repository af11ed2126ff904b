/*
 * Cloud reply whose result holds one ECaptcha bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.ECaptcha;

public class ECaptchaResp extends ECloudResp {
	public ECaptcha result;
}
