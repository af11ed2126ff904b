/*
 * Describes a device by string id and name, int product and category ids, and product name;
 * EDeviceInfo extends it.
 */
package com.cydalin.core.cloudapi.bean;

public class EDevice {
	public String id;
	public String name;
	public int product_id;
	public int category_id;
	public String product_name;

	@Override
	public String toString() {
		return "EDevice [id=" + id + ", name=" + name + ", product_id="
				+ product_id + ", category_id=" + category_id + ", product_name=" + product_name + "]";
	}
}
