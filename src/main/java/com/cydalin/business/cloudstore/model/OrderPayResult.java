/*
 * Payment state of one order: order number, total fee, payment method, status, and creation and
 * completion times.
 */
package com.cydalin.business.cloudstore.model;

public class OrderPayResult {
	public static final String COMPLETE = "complete";
	public String complete_time;
	public String create_time;
	public String order_no;
	public String pay_way;
	/**
	 * 支付状态
	 */
	public String status;
	public float total_fee;

	public static final String COMPLETE_PAY = "complete_pay";


	/**
	 * 支付是否成功
	 */
	public boolean isPaySuccess() {
		// Exactly two status strings count as success, "complete_pay" and "complete"; any other
		// value, null included, returns false.
		return COMPLETE_PAY.equals(status) || COMPLETE.equals(status) ;
	}


	@Override
	public String toString() {
		return "OderPayResult{" +
				"order_no='" + order_no + '\'' +
				", total_fee=" + total_fee +
				", pay_way='" + pay_way + '\'' +
				", status='" + status + '\'' +
				", complete_time='" + complete_time + '\'' +
				", create_time='" + create_time + '\'' +
				'}';
	}
}
