/*
 * Describes a product: int id, category id and sort, plus name, icon, lang, category and version
 * strings.
 */
package com.cydalin.core.cloudapi.bean;

public class EProduct {
	public int id;
	public String name;
	public String icon;
	public String lang;
	public int category_id;
	public String category;
	public String version;
	public int sort;

	/**
	 * Each package string has a matching checksum field: config_package with config_check_sum,
	 * html_package with html_check_sum.
	 */
	public String config_check_sum;
	public String config_package;
	public String html_package;
	public String html_check_sum;

	@Override
	public String toString() {
		return "EProduct [id=" + id + ", name=" + name + ", icon=" + icon
				+ ", lang=" + lang + ", category_id=" + category_id + ", category="
				+ category + ", version=" + version + ", sort=" + sort + ", config_check_sum=" + config_check_sum
				+ ", config_package=" + config_package + ", html_package="+html_package + ", html_check_sum="+ html_check_sum + "]";
	}
}
