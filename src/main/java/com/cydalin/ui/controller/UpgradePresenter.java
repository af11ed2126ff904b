/*
 * Runs the app-upgrade screen. It parses a JSON version description with Gson and picks the first
 * listed version. It then downloads that version into a cache directory and checks the file's MD5
 * against the version's `check_sum` before passing it to `prepareUpgrade`. Download callbacks are
 * reposted to the handler made in `init`, so `init` must run before `downloadUpgrade`. The
 * `downloadFinished` flag is set on completion, on failure and in `startUpgrade`, and it stops
 * progress updates that arrive afterwards.
 */
package com.cydalin.ui.controller;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;
import com.google.gson.Gson;
import com.cydalin.common.util.FileMd5Utils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.upgrade.api.DownloadListener;
import com.cydalin.spotmau.upgrade.api.UpgradeApi;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.ui.PresenterHost;
import com.cydalin.ui.usr.activity.UpgradeActivity;

public class UpgradePresenter extends BasePresenter {

    private UpgradeActivity activity;
    private Handler handler;
    private UpgradeApi upgradeApi;
    VersionInfo upgradeInfo = null;
    VersionInfo.VersionEntry selectedVersion = null;
    /**
     * Shared between the reposted download callbacks and `startUpgrade`; while it is true,
     * progress updates are ignored.
     */
    boolean downloadFinished = false;


    public UpgradePresenter(PresenterHost host) {
        super(host);
        upgradeApi = AppServices.getComponents().getUpgradeApi();
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (UpgradeActivity) activity;
    }

    @Override
    public void init() {
        handler = new Handler();
    }

    public void parseUpgradeInfo(String json) {
        if (json != null) {
            Gson gson = new Gson();
            try {
                // On a parse exception the trace is printed and `upgradeInfo` keeps its earlier
                // value, which is null on a first call.
                upgradeInfo = gson.fromJson(json, VersionInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no listed versions, `selectedVersion` stays null and is still passed to
            // `fillVersionInfo`.
            if (upgradeInfo != null && upgradeInfo.versions != null
                    && upgradeInfo.versions.size() > 0) {
                selectedVersion = upgradeInfo.versions.get(0);
            }
            // A null `json` does nothing at all; unparseable info shows the new-info error toast.
            if (upgradeInfo != null) {
                activity.fillVersionInfo(selectedVersion);
                activity.onUpgradeInfo(upgradeInfo);
            } else {
                activity.showToast(R.string.upgrade_result_newinfo_error);
            }
        }
    }

    public void downloadUpgrade() {
        if (upgradeInfo != null) {
            // The flag is reset so progress from this new download is shown again.
            downloadFinished = false;
            upgradeApi.startDownload(activity, selectedVersion, getDownloadDir(activity), new DownloadListener() {
                @Override
                public void onProgress(final int status, final int progress, final String path) {
                    // Each callback is reposted to the handler, so the activity is only touched on
                    // the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (status) {
                                case 2: // download finished
                                    downloadFinished = true;
                                    String md5 = FileMd5Utils.fileMd5(path);
                                    // The hash check ignores case. On a mismatch the downloaded
                                    // file is deleted, so a bad file is never passed to
                                    // `prepareUpgrade`.
                                    if (md5.equalsIgnoreCase(selectedVersion.check_sum)) {
                                        upgradeApi.prepareUpgrade(activity, path);
                                        activity.onUpgradeInfo(upgradeInfo);
                                    } else {
                                        activity.showToast(R.string.upgrade_result_error);
                                        FileUtils.deleteFile(path);
                                    }
                                    break;
                                case 1: // downloading
                                    if (!downloadFinished) {
                                        activity.updateProgress(progress);
                                    }
                                    break;
                                case 5: // download failed
                                    downloadFinished = true;
                                    activity.showToast(R.string.upgrade_result_down_failure);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    public void startUpgrade() {
        if (upgradeApi != null) {
            // The flag is set before `stopDownload`, so progress that arrives after stopping does
            // not move the bar.
            downloadFinished = true;
            upgradeApi.stopDownload();
            activity.onUpgradeInfo(upgradeInfo);
        }
    }

    private String getDownloadDir(Context context) {
        String dir;
        // The external cache is used when storage is mounted or cannot be removed; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            dir = context.getExternalCacheDir().getAbsolutePath();
        } else {
            dir = context.getCacheDir().getAbsolutePath();
        }
        return dir;
    }
}
