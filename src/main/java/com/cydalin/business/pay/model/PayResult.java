/*
 * Outcome of createOrder: the chosen payment way and the information to pass to it.
 */
package com.cydalin.business.pay.model;

public class PayResult {
    public String pay_way;
    public String pay_info;
}
