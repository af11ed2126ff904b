/*
 * Adds nothing to ECloudResp; it only gives that response a distinct type.
 */
package com.cydalin.core.cloudapi.bean;

import com.cydalin.core.cloudapi.res.ECloudResp;

public class ENickResp extends ECloudResp{

}
