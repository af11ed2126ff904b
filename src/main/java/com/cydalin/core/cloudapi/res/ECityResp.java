/*
 * Cloud reply whose result is a list of ECity entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.ECity;

import java.util.List;

public class ECityResp extends ECloudResp {

	public List<ECity> result;

}
