package com.cydalin.core.cloudapi.bean;

public class ECaptcha {
	public String captcha_token;

	@Override
	public String toString() {
		return "ECaptcha [captcha_token=" + captcha_token + "]";
	}
}
