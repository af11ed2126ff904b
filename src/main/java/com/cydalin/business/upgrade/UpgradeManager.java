package com.cydalin.business.upgrade;

import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.callback.UpgradeCallback;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;

/**
 * App upgrade checks for the screens, through the updater that UpdaterCore binds. Before the
 * updater is bound a check answers -3 (error) and no version is known.
 */
public class UpgradeManager {

    private static class InstanceHolder {
        static final UpgradeManager INSTANCE = new UpgradeManager();
    }

    public static UpgradeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void checkUpdate(final UpgradeCallback callback) {
        IAppUpdater updater = UpdaterCore.getAppUpdater();
        if (updater == null) {
            if (callback != null) {
                callback.onUpgradeResult(IAppUpdater.EVENT_ERROR, null);
            }
            return;
        }
        updater.requestUpdate(new IAppUpdater.IAppVersionListener() {
            @Override
            public void onEvent(int event, VersionInfo version) {
                if (callback != null) {
                    callback.onUpgradeResult(event, version);
                }
            }
        });
    }

    public VersionInfo getVersionInfo() {
        IAppUpdater updater = UpdaterCore.getAppUpdater();
        return updater == null ? null : updater.getNewVersion();
    }
}
