/*
 * Wraps a single bind_token string; toString prints it.
 */
package com.cydalin.core.cloudapi.bean;

public class EValidateVerCode {
	public String bind_token;

	@Override
	public String toString() {
		return "EValidateVerCode [bind_token=" + bind_token + "]";
	}
}
