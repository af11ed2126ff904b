/*
 * Cloud reply whose result nests a whole ECaptchaResp, which carries its own status, msg and
 * captcha.
 */
package com.cydalin.core.cloudapi.res;

public class ERegisterCaptchaResp extends ECloudResp {
	public ECaptchaResp result;
}
