/*
 * Cloud reply whose result holds one EContact bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EContact;

public class ENewContactResp extends ECloudResp {
	public EContact result;
}
