/*
 * Cloud reply whose result is a list of EFindContent entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EFindContent;

import java.util.List;

public class EFindContentResp extends ECloudResp {
	
	public List<EFindContent> result;

}
