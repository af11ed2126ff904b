/*
 * Drives the upgrade screen: it parses a JSON version description, reads the remote APK size on a
 * worker thread, downloads the APK and checks its MD5 against the version's checksum before
 * installing it. Background results reach the activity through mHandlerUI, which initUIHandler
 * creates and which must exist before any post. updateShowNewVersionInfo has to run before
 * startUpgrade, which does nothing while checkUpgrade is null. The isDownloadCancel flag is shared
 * by the cancel, finish and failure paths so that late progress events are ignored.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.os.Environment;
import android.os.Handler;

import com.google.gson.Gson;
import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.interfaces.IAppDownLoader;
import com.cydalin.business.upgrade.utils.AppDownloader;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.MD5Checksum;
import com.cydalin.ehouse.ui.usr.activity.UpgradeActivity;
import com.cydalin.spotmau.R;

import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpgradeController extends BaseController {

	/**
	 * Set only by setBaseActivity, since the constructor hands the activity to the superclass
	 * alone; that setter must run before any method here touches the UI.
	 */
	private UpgradeActivity upgradeActivity;
	
	VersionInfo checkUpgrade = null;
	VersionInfo.Version appVersion = null;
	AppDownloader appDownloader = null;	
	String versionStr = null;
    /**
     * Reset to false by each startUpgrade and set true on cancel, completion or failure, after
     * which progress events are dropped.
     */
    boolean isDownloadCancel = false;


	public UpgradeController(BaseActivity baseActivity) {
		super(baseActivity);
	}

	public BaseActivity getActivity() {
		return upgradeActivity;
	}

	public void setBaseActivity(BaseActivity baseActivity) {
		this.upgradeActivity = (UpgradeActivity) baseActivity;
	}
	
	@Override
	public void initUIHandler() {
		mHandlerUI = new Handler();
	}



    public void updateShowNewVersionInfo(String newVersionStr) {
        if (newVersionStr != null) {
            Gson gson = new Gson();
            checkUpgrade = gson.fromJson(newVersionStr, VersionInfo.class);
            
            // Only the first entry of versions is used; with an empty or missing list, appVersion
            // keeps its earlier value (null on the first call) and that is what
            // updateVersionInfoUI receives.
            if (checkUpgrade != null && checkUpgrade.versions != null && checkUpgrade.versions.size() > 0) {
                appVersion = checkUpgrade.versions.get(0); 
            }

            // A null result from Gson leads to the error toast; malformed JSON throws from
            // fromJson instead of reaching this check.
            if (checkUpgrade != null) {
                upgradeActivity.updateVersionInfoUI(appVersion);
                upgradeActivity.upgradeFinishUpdateUI(checkUpgrade);
            } else {
                upgradeActivity.showUpgradeToast(R.string.upgrade_result_newinfo_error);
            }
            
        }

    }
    
    public void checkApkLength(final String netUrl) {
        new Thread (){
            public void run() {
                HttpURLConnection urlConnection = null;
                try {  
                    URL url = new URL(netUrl);  
                    urlConnection = (HttpURLConnection)url.openConnection();  
                    // getContentLength gives -1 when the server sends no length, and that is still
                    // formatted, as "-0.01MB".
                    int apkSize = urlConnection.getContentLength();  
                    updateApkSize(bytesToMB(apkSize));
                }catch (Exception e) {
                    e.printStackTrace();  
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }.start();
    }
    
    public static String bytesToMB(long bytesSize) {  
        BigDecimal filesize = new BigDecimal(bytesSize);  
        BigDecimal megabyte = new BigDecimal(1024 * 1024);  
        // ROUND_UP rounds away from zero at two decimals, e.g. 5,000,000 bytes / 1,048,576 =
        // 4.768... becomes 4.77, returned as "4.77MB".
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)  
                .floatValue();  
        return (returnValue + "MB");  
    }
    
    public void startUpgrade() {
        if (checkUpgrade != null) {
            isDownloadCancel = false;
            // The APK is written to a "downloads" folder under the external storage root.
            String downloadDir = Environment.getExternalStorageDirectory() + File.separator +"downloads";
            appDownloader = new AppDownloader(upgradeActivity, appVersion, downloadDir);
            appDownloader.startDownLoadApk(new IAppDownLoader() {
                @Override
                public void onEvent(final int event, final Object object) {
                    // Downloader events are handled on the thread that created mHandlerUI rather
                    // than the one that reports them.
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (event) {
                            // download finished: verify checksum, then install
                            case 2:
                                // Setting the flag here makes any progress event queued behind
                                // completion leave the progress bar alone.
                                isDownloadCancel = true;
                                String apkLocalPath = appDownloader.getApkLocalFilePath();
                                String checkSum = MD5Checksum.getMD5Checksum(apkLocalPath);
                                // The file is installed only if its MD5 matches
                                // appVersion.check_sum, compared case-insensitively so either hex
                                // case matches; otherwise an error toast is shown.
                                if (checkSum.equalsIgnoreCase(appVersion.check_sum)) {
                                    AppUtils.installApp(upgradeActivity, apkLocalPath);
                                    upgradeActivity.upgradeFinishUpdateUI(checkUpgrade);
                                } else {
                                    upgradeActivity.showUpgradeToast(R.string.upgrade_result_error);
                                }
                                break;
                            // download failed
                            case 5:
                                isDownloadCancel = true;
                                upgradeActivity.showUpgradeToast(R.string.upgrade_result_down_failure);
                                break;
                            // download progress
                            case 1:
                                if (object != null && !isDownloadCancel) {
                                    upgradeActivity.updateDownGress((Integer)object);
                                }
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

    /**
     * Does nothing until startUpgrade has made a downloader; the flag is set before cancelling so
     * that progress already posted is ignored.
     */
    public void cancelUpgrade() {
        if (appDownloader != null) {
            isDownloadCancel = true;
            appDownloader.cancelDownLoad();
            upgradeActivity.upgradeFinishUpdateUI(checkUpgrade);
        }
    }
	
	/**
	 * Called from the checkApkLength worker thread; the post hands the size text to the activity
	 * on the handler's thread.
	 */
	private void updateApkSize(final String apkSize) {
        mHandlerUI.post(new Runnable() {
            public void run() {
                upgradeActivity.updateApkSize(apkSize);
            }
        });
	}

}
