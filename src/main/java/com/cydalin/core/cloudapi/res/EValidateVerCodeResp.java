/*
 * Cloud reply whose result holds one EValidateVerCode bean.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EValidateVerCode;

public class EValidateVerCodeResp extends ECloudResp {

	public EValidateVerCode result;

}
