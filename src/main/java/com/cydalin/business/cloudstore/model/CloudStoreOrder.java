/*
 * Order record joining the bought commodity (entity id, name, number, icon, attributes, list and
 * promotional price, quantity) with the order's id, number, creation time and amount.
 * CloudStoreApi saves and returns such an order.
 */
package com.cydalin.business.cloudstore.model;

import java.util.HashMap;

public class CloudStoreOrder {

	public float amount;
	public HashMap<String, Object> add_params;
	public int commodity_entity_id;
	public int num;
	public String commodity_icon;
	public String commodity_name;
	public String commodity_no;
	public CloudStoreAttr commodity_attrs;
	public float price;
	public float prom_price;
	public String ctime;
	public int id;
	public String order_no;

}
