/*
 * Process-wide singleton behind the upgrade service. It runs the upgrade check and reports the
 * outcome to a callback, remembers the last result that carried a newer version, and keeps a
 * reference to one AppDownloader, replacing it on each start. addCallback builds the request from
 * the app version and config and enqueues it. On success, the first entry of versions is compared
 * with the installed version, and only a newer one is stored for getUpgradeInfo. The test-mode and
 * forced flags are passed through to UpgradeSettings.
 */
package com.cydalin.spotmau.upgrade.manager;

import android.content.Context;

import com.cydalin.business.device.upgrade.UpgradeValidator;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.upgrade.api.UpgradeApi;
import com.cydalin.spotmau.upgrade.bean.UpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.bean.VersionInfo.VersionEntry;
import com.cydalin.spotmau.upgrade.api.DownloadListener;
import com.cydalin.spotmau.upgrade.interfaces.IUpgradeManager;
import com.cydalin.spotmau.upgrade.utils.AppDownloader;
import com.cydalin.spotmau.upgrade.utils.UpgradeSettings;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeManager implements IUpgradeManager {

    /**
     * The most recently started downloader. stopDownload does not clear it, so isDownloading
     * relies on its isRunning.
     */
    private AppDownloader downloadTask;
    /**
     * Set only when a check finds a newer version and never reset. A later check that finds
     * nothing newer leaves the earlier value in place.
     */
    private VersionInfo latestVersion;

    /**
     * Holder idiom: the JVM initializes this class, and so creates the instance, once and
     * thread-safely on the first getInstance call.
     */
    private static class InstanceHolder {
        public static UpgradeManager INSTANCE = new UpgradeManager();
    }

    public static UpgradeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void setTestMode(boolean test) {
        UpgradeSettings.setTestMode(test);
    }

    @Override
    public void addCallback(final ResultCallback<VersionInfo> callback) {
        final String version = AppInfoUtils.getAppVersion(App.getInstance().getApplication());

        UpgradeRequest request = new UpgradeRequest();
        request.current_version = version;
        request.label = App.getInstance().getConfig().getUpgradeType();
        request.mode = 1;
        request.app_id = App.getInstance().getConfig().getAppId();
        // is_test keeps its int default of 0 unless test mode is on.
        if (UpgradeSettings.isTestMode()) {
            request.is_test = 1;
        }
        RequestConfig requestConfig = new RequestConfig.Builder().ocsApi().https(true).build();
        // enqueue runs the request asynchronously, so addCallback returns before the result
        // arrives in the anonymous Callback.
        ServiceFactory.createSignedService(UpgradeApi.class,requestConfig).checkUpgrade(request).enqueue(new Callback<ApiResponse<VersionInfo>>() {
            @Override
            public void onFailure(Call<ApiResponse<VersionInfo>> call, Throwable t) {
                // A transport failure such as no network reaches the callback as a code from
                // HttpHelper.resolveErrorCode with null data.
                int code = HttpHelper.resolveErrorCode(t);

                if (null != callback){
                    callback.onResultCallback(code, null);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<VersionInfo>> call, Response<ApiResponse<VersionInfo>> response) {
                // Retrofit's body() is null for a non-2xx HTTP response, so such replies go to the
                // else branch and report -1.
                ApiResponse<VersionInfo> result = response.body();

                // Success also needs status 200 inside the body, not just a successful HTTP
                // exchange.
                if (null != result && result.status == 200){

                    VersionInfo versionInfo = result.result;
                    boolean newer = false;

                    if (versionInfo != null) {
                        if (versionInfo.versions != null && versionInfo.versions.size() > 0) {
                            // Only the first entry is compared; later entries in versions are not
                            // examined.
                            final VersionEntry version1 = versionInfo.versions.get(0);

                            final String version = AppInfoUtils.getAppVersion(App.getInstance().getAppContext());
                            // For example, installed "1.2.0" with a server version of "1.3.0"
                            // stores the result and reports 200. A server version of "1.2.0"
                            // matches the installed one and reports 201, still passing the server
                            // data.
                            if (isNewerVersion(version, version1.version)){
                                latestVersion = versionInfo;
                                newer = true;
                            }
                        }
                    }

                    // The callback gets the server result with 200 when it is newer than the
                    // installed version, else with 201 (the installed one is the newest).
                    if (null != callback){
                        callback.onResultCallback(newer ? 200 : 201, result.result);
                    }
                }else if (null != callback) {
                    // For example, a body with status 404 reports 404 with null data, and a
                    // missing body reports -1.
                    int code = result != null ? result.status : -1;
                    callback.onResultCallback(code, null);
                }
            }
        });

    }

    @Override
    public void startDownload(Context context, VersionInfo.VersionEntry info, String savePath, DownloadListener listener) {
        // The old downloader is cancelled before its reference is replaced, because afterwards it
        // could no longer be stopped through this manager.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloadTask = new AppDownloader(context, info, savePath);
        downloadTask.start(listener);
    }

    @Override
    public void stopDownload() {
        // The reference is kept after cancel. isDownloading then depends on the downloader
        // reporting that it is no longer running.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public boolean isDownloading() {
        return downloadTask != null && downloadTask.isRunning();
    }

    @Override
    public VersionInfo getUpgradeInfo() {
        return latestVersion;
    }

    @Override
    public void prepareUpgrade(Context context, String apkPath) {
        // The path goes straight to AppInfoUtils.installApk.
        AppInfoUtils.installApk(context, apkPath);
    }

    @Override
    public void setForced(boolean needUpgrade) {
        UpgradeSettings.setNeedUpgrade(needUpgrade);
    }

    /**
     * @param version 当前版本
     * @param latest 服务器上的最新版本
     * @return 是否有新版本
     */
    private boolean isNewerVersion(String version, String latest) {
        // A missing version on either side counts as not newer, so addCallback reports 201.
        if (version == null || latest == null) {
            return false;
        }

        // Identical strings return early without calling the comparator.
        if (version.equals(latest)) {
            return false;
        }
        // Compared part by part, as numbers where both parts are digits, so "1.10.0" counts as
        // newer than "1.9.0".
        if (UpgradeValidator.compareVersion(latest, version) > 0) {
            return true;
        }

        // Any result from compareVersion that is not positive ends here as not newer.
        return false;
    }
}
