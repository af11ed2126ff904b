/*
 * Cloud reply whose result is a list of EUsr entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.business.user.bean.EUsr;

import java.util.List;

public class EBindUsrResp extends ECloudResp {
	public List<EUsr> result;
}
