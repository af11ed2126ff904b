package com.cydalin.core.cloudapi.bean;

/**
 * One product category of the cloud catalog (product/get_all_category).
 */
public class EProductCatalog {
	public int id;
	public String name;
	public String icon;
	public int sort;

	@Override
	public String toString() {
		return "EProductCatalog [id=" + id + ", name=" + name + ", icon=" + icon + ", sort=" + sort + "]";
	}
}
