/*
 * Describes an app update: a force flag, type strings and the offered versions; toString omits
 * upgrade_type.
 */
package com.cydalin.core.cloudapi.bean;

import java.util.List;

public class EAppUpdateInfo {

	public boolean is_force;
	public String type;
	public List<EAppVersion> versions;
	public String upgrade_type;
	@Override
	public String toString() {
		return "EAppUpdateInfo [is_force=" + is_force + ", type=" + type
				+ ", versions=" + versions + "]";
	}
}
