/*
 * Cloud reply whose result is a list of EFeedback entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EFeedback;

import java.util.List;

public class EFeedbackResp extends ECloudResp {
	public List<EFeedback> result;
}
