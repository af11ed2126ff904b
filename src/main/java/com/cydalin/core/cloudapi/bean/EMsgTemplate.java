/*
 * Wraps a single message template string with no other fields.
 */
package com.cydalin.core.cloudapi.bean;

public class EMsgTemplate {
	public String template;
}
