package com.cydalin.business.upgrade.callback;

import com.cydalin.business.upgrade.bean.VersionInfo;

/**
 * Result of an app upgrade check. resultCode takes the IAppUpdater event values: 3 a new version
 * (version is set), 4 no new version, -3 the check failed.
 */
public interface UpgradeCallback {

    void onUpgradeResult(int resultCode, VersionInfo version);
}
