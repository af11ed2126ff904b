/*
 * Describes one offered app version: version string, download url, checksum and description, all
 * printed by toString.
 */
package com.cydalin.core.cloudapi.bean;

public class EAppVersion {
	public String new_version;
	public String url;
	public String check_sum;
	public String description;
	@Override
	public String toString() {
		return "EAppVersion [new_version=" + new_version + ", url=" + url
				+ ", check_sum=" + check_sum + ", description=" + description
				+ "]";
	}
}
