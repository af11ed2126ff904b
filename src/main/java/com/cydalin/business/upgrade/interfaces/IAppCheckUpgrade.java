/*
 * Declares one asynchronous query for a newer app version, given token, product id, upgrade type
 * and current version, answered through a callback.
 */
package com.cydalin.business.upgrade.interfaces;

import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.core.net.volleyframe.OnResultCallback;

public interface IAppCheckUpgrade {
    public void getNewVersion(String access_token, final String product_id, final int upgrade_type,
                              final String current_version, OnResultCallback<VersionInfo> listener);
}
