/*
 * Holds a send type, the contact information and a captcha token, all strings printed by toString.
 */
package com.cydalin.core.cloudapi.bean;

public class EContact {
	public String send_type;
	public String information;
	public String captcha_token;
	@Override
	public String toString() {
		return "EContact [send_type=" + send_type + ", information="
				+ information + ", captcha_token=" + captcha_token + "]";
	}
	
}
