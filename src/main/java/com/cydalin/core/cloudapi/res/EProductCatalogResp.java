/*
 * Cloud reply whose result is a list of EProductCatalog entries.
 */
package com.cydalin.core.cloudapi.res;

import com.cydalin.core.cloudapi.bean.EProductCatalog;

import java.util.List;

public class EProductCatalogResp extends ECloudResp {

	public List<EProductCatalog> result;

}
