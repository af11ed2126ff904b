/*
 * Carries an access token and its salt; plain fields, no behavior.
 */
package com.cydalin.core.cloudapi.bean;

public class EAccessToken {
	public String access_token;
	public String access_salt;
}
