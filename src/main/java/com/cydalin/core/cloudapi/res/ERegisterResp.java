/*
 * Cloud reply whose result holds one ERegister bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.ERegister;

public class ERegisterResp extends ECloudResp {

	public ERegister result;
}
