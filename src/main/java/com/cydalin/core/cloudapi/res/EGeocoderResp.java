/*
 * Cloud reply whose result holds one EGeocoder bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EGeocoder;

public class EGeocoderResp extends ECloudResp {
	public EGeocoder result;
}
