/*
 * Request body giving an upgrade type string and a force flag, both set by the constructor. valid
 * accepts any combination of values and the reply is a plain ResPayload.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class FirmUpgradeReqPayload extends ReqPayload {
	public static final String TYOE_FOR_CBOX = "firmware";
	
	/**
	 * is_force is meant to take UPGRADE_FORCE (1) or UPGRADE_NOT_FORCE (0), but nothing here
	 * checks that another value is not passed.
	 */
	public static final int UPGRADE_FORCE = 1;
	public static final int UPGRADE_NOT_FORCE = 0;

	public String type;
	public int is_force;

	public FirmUpgradeReqPayload(String type, int force) {
		this.type=type;
		this.is_force = force;
	}

	@Override
	public ResPayload newResPayload() {
		return new ResPayload();
	}

	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		return "FirmUpgradeReqPayload [type=" + type + ", is_force="
				+ is_force + "]";
	}

}
