/*
 * Cloud reply whose result is a list of ECityEnv entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.ECityEnv;

import java.util.List;

public class ECityEnvResp extends ECloudResp {
	public List<ECityEnv> result;
}
