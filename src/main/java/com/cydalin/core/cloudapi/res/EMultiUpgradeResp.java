/*
 * Cloud reply holding a list of EMutilUpgradeInfoInternal entries. Its toString prints the result,
 * status and msg fields together.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EMutilUpgradeInfoInternal;

import java.util.List;

public class EMultiUpgradeResp extends ECloudResp {

	public List<EMutilUpgradeInfoInternal> result;

	@Override
	public String toString() {
		return "EMultiUpgradeResp [result=" + result + ", status=" + status
				+ ", msg=" + msg + "]";
	}

}
