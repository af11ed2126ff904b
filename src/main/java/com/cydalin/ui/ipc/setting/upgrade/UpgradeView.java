/*
 * Version-row states for the upgrade screen: plain version, upgrading, downloading, waiting, or
 * updatable to a named version; all but the plain state take a clickable flag.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import app.base.ContextProvider;

public interface UpgradeView extends ContextProvider<UpgradePresenter> {

    void showVersion(String version);

    void showUpgrading(boolean clickable);

    void showDownloading(boolean clickable);

    void showUpgradeWaiting(boolean clickable);


    void showUpdatable(String version, boolean clickable);
}
