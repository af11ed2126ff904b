/*
 * Attributes of a cloud-storage package: display name, promotion text, a period with its unit, and
 * a weight.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStoreAttr {
	public String name;
	public String promotion;
	public int period;
	/**
	 * A unit of exactly "forever" is what CloudStorePackageInfo.isForeverType tests for.
	 */
	public String unit;

	public int weight;

	public String getUnitChar() {
		return name;
	}

	@Override
	public String toString() {
		return "CloudStoreAttr{" +
				"unit='" + unit + '\'' +
				", period=" + period +
				'}';
	}
}
