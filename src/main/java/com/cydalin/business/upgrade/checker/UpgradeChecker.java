package com.cydalin.business.upgrade.checker;

import android.content.Context;

import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.callback.UpgradeCallback;
import com.cydalin.business.upgrade.impl.AppUpdaterImp;
import com.cydalin.common.util.Logger;
import com.cydalin.main.AppPaths;

/**
 * The app updater run by UpdateService for the signed-in user: start begins the periodic version
 * check, stop ends it. Downloads go under the app folder.
 */
public class UpgradeChecker extends AppUpdaterImp implements UpgradeCallback {

    private static final String TAG = "UpgradeChecker";

    private final String userId;

    public UpgradeChecker(Context context, String appVersion, String userId) {
        super(context, appVersion, AppPaths.rootDir);
        this.userId = userId;
    }

    public void start() {
        Logger.info(TAG, "start upgrade checking, user=" + userId);
        init();
    }

    public void stop() {
        Logger.info(TAG, "stop upgrade checking, user=" + userId);
        unInit();
    }

    @Override
    public void onUpgradeResult(int resultCode, VersionInfo version) {
        Logger.info(TAG, "upgrade result " + resultCode + ": " + version);
    }
}
