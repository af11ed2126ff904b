/*
 * One line item of an add-order request: which commodity entity to buy, how many, and extra
 * parameters.
 */
package com.cydalin.business.cloudstore.model;

import java.util.HashMap;

public class CloudStoreCommodity {

	public HashMap<String, Object> add_params;
	public int commodity_entity_id;
	public int num;
}
