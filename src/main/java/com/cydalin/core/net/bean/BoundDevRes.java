/*
 * Public fields for one bound device; their names match the EConstants keys id, name, product_id,
 * category_id and product_name.
 */
package com.cydalin.core.net.bean;

public class BoundDevRes {
	public String id;
	public String name;
	public int product_id;
	public int category_id;
	public String product_name;

	@Override
	public String toString() {
		return "BoundDevRes [id=" + id + ", name=" + name + ", product_id=" + product_id + ", category_id=" + category_id + ", product_name=" + product_name + "]";
	}
}
