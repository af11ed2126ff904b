/*
 * Cloud reply whose data fields sit directly on the class, with no nested result object.
 */
package com.cydalin.core.cloudapi.res;

public class EModifyContactResp extends ECloudResp {
	//result
	public String captcha_token;
	public String information;
	public String send_type;

}
