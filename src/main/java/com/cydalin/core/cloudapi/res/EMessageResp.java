/*
 * Cloud reply whose result is a list of EMessage entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.business.message.bean.EMessage;

import java.util.List;

public class EMessageResp extends ECloudResp {

	public List<EMessage> result;

}
