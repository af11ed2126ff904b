/*
 * Describes one downloadable version: version string, url, checksum, description and file size,
 * all strings printed by toString.
 */
package com.cydalin.core.cloudapi.bean;

public class Version {
	public String new_version;
	public String url;
	public String check_sum;
	public String description;
	public String file_size;
	@Override
	public String toString() {
		return "Version [new_version=" + new_version + ", url=" + url
				+ ", check_sum=" + check_sum + ", description=" + description + ", file_size=" + file_size
				+ "]";
	}
}
