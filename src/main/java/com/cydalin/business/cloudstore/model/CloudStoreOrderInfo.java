/*
 * Order summary returned when an order is created: the order id, order number and amount to pay.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStoreOrderInfo {
	public float amount;
	public int order_id;
	public String order_no;


	@Override
	public String toString() {
		return "CloudStoreOrderInfo{" +
				"order_id=" + order_id +
				", order_no='" + order_no + '\'' +
				", amount=" + amount +
				'}';
	}
}
