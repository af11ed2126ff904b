/*
 * A purchasable cloud-storage package with list and promotional price, commodity entity id, name
 * and attributes. isSelect is a selection flag that toString leaves out.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStorePackageInfo {
	public float price;
	public float prom_price;
	public int commodity_entity_id;
	public String name;
	public CloudStoreAttr attrs;
	public boolean isSelect;


	/**
	 * Returns true only when attrs is present and its unit is exactly "forever"; null attrs gives
	 * false.
	 */
	public boolean isForeverType() {
		return attrs != null && "forever".equals(attrs.unit);
	}


	@Override
	public String toString() {
		return "CloudStorePackageInfo{" +
				"commodity_entity_id=" + commodity_entity_id +
				", name='" + name + '\'' +
				", price=" + price +
				", prom_price=" + prom_price +
				", attrs=" + attrs +
				'}';
	}
}
