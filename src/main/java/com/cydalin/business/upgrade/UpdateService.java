/*
 * Runs an UpgradeChecker for as long as the service lives. onCreate builds it with the app version
 * and user id and starts it, and onDestroy stops it. Binding hands out a binder over this service.
 * getCallback and getAppUpdater return that same checker, so both give null before onCreate runs.
 */
package com.cydalin.business.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cydalin.business.upgrade.checker.UpgradeChecker;
import com.cydalin.business.upgrade.callback.UpgradeCallback;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;
import com.cydalin.common.util.AppUtil;
import com.cydalin.core.cloudapi.MetaDataConfig;

import app.net.http.HttpHelper;

public class UpdateService extends Service {

    UpgradeChecker checker = null;

    @Override
    public IBinder onBind(Intent intent) {
        return new UpgradeBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String appVersion = MetaDataConfig.getAppVersion(getApplicationContext());
        // An empty or null version from the metadata falls back to the package's version name.
        appVersion = TextUtils.isEmpty(appVersion) ? AppUtil.getVersionName(getApplicationContext()) : appVersion;
        checker = new UpgradeChecker(this, appVersion, HttpHelper.getUserId());
        checker.start();
    }

    @Override
    public void onDestroy() {
        checker.stop();
        super.onDestroy();
    }

    public UpgradeCallback getCallback() {
        return checker;
    }

    public IAppUpdater getAppUpdater() {
        return checker;
    }
}
