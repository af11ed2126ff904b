package com.cydalin.spotmau.upgrade.interfaces;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.upgrade.api.DownloadListener;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

/**
 * App upgrade: checks the cloud for a newer version, then downloads and installs the package.
 */
public interface IUpgradeManager {

    void addCallback(ResultCallback<VersionInfo> callback);

    void prepareUpgrade(Context context, String apkPath);

    void startDownload(Context context, VersionInfo.VersionEntry info, String savePath, DownloadListener listener);

    void stopDownload();

    void setForced(boolean needUpgrade);

    boolean isDownloading();

    void setTestMode(boolean test);

    VersionInfo getUpgradeInfo();
}
