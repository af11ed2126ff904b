package com.cydalin.core.cloudapi.bean;

public class ECaptcha {
	public String captcha_token;
	/** Seconds before another captcha may be asked for, as the server sent it. */
	public String resend_interval_second;

	public ECaptcha() {
	}

	public ECaptcha(String captcha_token, String resend_interval_second) {
		this.captcha_token = captcha_token;
		this.resend_interval_second = resend_interval_second;
	}

	@Override
	public String toString() {
		return "ECaptcha [captcha_token=" + captcha_token + ", resend_interval_second=" + resend_interval_second + "]";
	}
}
