/*
 * Cloud reply whose result is a list of EProduct entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EProduct;

import java.util.List;

public class EProductsResp extends ECloudResp {

	public List<EProduct> result;

}
