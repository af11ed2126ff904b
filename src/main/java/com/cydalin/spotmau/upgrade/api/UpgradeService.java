package com.cydalin.spotmau.upgrade.api;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.UpgradePrefs;
import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

/**
 * One implementation serves as both a service component and the upgrade API.
 */
public interface UpgradeService extends ServiceComponent, UpgradeApi {

    /*
     * The names the screens (com.cydalin.ui) call, for the operations above and the stored
     * "new version available" flag.
     */

    default void checkVersion(ResultCallback<VersionInfo> callback) {
        addCallback(callback);
    }

    default boolean hasNewVersion() {
        return UpgradePrefs.isNewVersionAvailable();
    }

    default void setHasNewVersion(boolean available) {
        UpgradePrefs.setNewVersionAvailable(available);
    }

    default void setGrayTestEnabled(boolean enabled) {
        setTestMode(enabled);
    }
}
