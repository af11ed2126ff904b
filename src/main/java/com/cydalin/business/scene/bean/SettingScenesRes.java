/*
 * Response payload with status and message strings plus a map from string keys to integer results.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.core.command.bean.ResPayload;

import java.util.Map;

public class SettingScenesRes extends ResPayload{
	public Map<String,Integer> result;
	public String msg;
	public String status;
}
