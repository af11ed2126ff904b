/*
 * Implements UpgradeService as a thin front. checkUpgrade asks ServiceFactory for a signed
 * Retrofit service on each call and returns the Call without running it, so the caller decides
 * whether to execute or enqueue. Every other upgrade operation forwards to the UpgradeManager
 * singleton, so the download task and the last newer-version result are shared by all users of
 * this service. initialize, attachContext and onDetach do nothing.
 */
package com.cydalin.spotmau.upgrade;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.upgrade.bean.UpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.api.DownloadListener;
import com.cydalin.spotmau.upgrade.api.UpgradeApi;
import com.cydalin.spotmau.upgrade.api.UpgradeService;
import com.cydalin.spotmau.upgrade.manager.UpgradeManager;

import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import retrofit2.Call;

public class UpgradeDelegate implements UpgradeService {

    /**
     * Nothing to set up here: UpgradeManager builds itself lazily on its first getInstance call.
     */
    @Override
    public void initialize() {

    }

    /**
     * The HTTP call goes to the same signed OCS endpoint that UpgradeManager checks.
     */
    @Override
    public Call<ApiResponse<VersionInfo>> checkUpgrade(UpgradeRequest request) {
        return ServiceFactory.createSignedService(UpgradeApi.class,
                new RequestConfig.Builder().ocsApi().https(true).build()).checkUpgrade(request);
    }

    /**
     * Despite the name, this starts a full upgrade check in the manager. The callback is invoked
     * once with that check's outcome, not kept for later events.
     */
    @Override
    public void addCallback(ResultCallback<VersionInfo> callback) {
        UpgradeManager.getInstance().addCallback(callback);
    }

    /**
     * The manager cancels any downloader it already holds before starting this one.
     */
    @Override
    public void startDownload(Context context, VersionInfo.VersionEntry info, String savePath,
            DownloadListener listener) {
        UpgradeManager.getInstance().startDownload(context, info, savePath, listener);
    }

    @Override
    public void setTestMode(boolean testMode) {
        UpgradeManager.getInstance().setTestMode(testMode);
    }

    @Override
    public void prepareUpgrade(Context context, String apkPath) {
        UpgradeManager.getInstance().prepareUpgrade(context, apkPath);
    }

    @Override
    public void setForced(boolean needUpgrade) {
        UpgradeManager.getInstance().setForced(needUpgrade);
    }

    @Override
    public void stopDownload() {
        UpgradeManager.getInstance().stopDownload();
    }

    /**
     * True only while the manager's current downloader exists and reports itself running.
     */
    @Override
    public boolean isDownloading() {
        return UpgradeManager.getInstance().isDownloading();
    }

    /**
     * Stays null until a check has found a version newer than the installed one.
     */
    @Override
    public VersionInfo getUpgradeInfo() {
        return UpgradeManager.getInstance().getUpgradeInfo();
    }

    @Override
    public void attachContext(ComponentContext context) {

    }

    @Override
    public void onDetach(ComponentContext context) {

    }
}
