/*
 * Checks the server for newer app versions on its own HandlerThread and downloads and installs the
 * newest one. init starts the thread and queues an immediate check, and each background response
 * queues the next one two hours later. All checks go through one ACTION_REQUESTUPDATE message.
 * mLastUpdateInfo holds the last response whose first version is newer than mCurVersion, and
 * getNewVersion and startInstall read it. Every public method except the constructor uses
 * mHandler, so init must run first.
 */
package com.cydalin.business.upgrade.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydalin.business.device.upgrade.UpgradeValidator;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.interfaces.IAppDownLoader;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;
import com.cydalin.business.upgrade.utils.AppDownloader;
import com.cydalin.business.upgrade.utils.AppRequestApi;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.RequestQueueManager;

public class AppUpdaterImp implements IAppUpdater {
	private static final String TAG = "AppUpdaterImp";
	/**
	 * Passed as the update-mode argument on both request paths.
	 */
	private static final int APP_UPDATE_MODE_CUSTEM = 0x01;
	Context mContext;
	String mDownloadDir = "";

	HandlerThread mHandlerThread = null;

	Handler mHandler = null;
	private static final int ACTION_REQUESTUPDATE = 0x01;

	/**
	 * Delay of 100 ms before a check triggered by getNewVersion.
	 */
	private static final int TIMEOUT_USERCALL = 100;
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours between background checks.
	 */
	private static final int TIMEOUT_QUERYUPDATE = 2 * 60 * 60 * 1000;

	String mCurVersion = "";

	VersionInfo mLastUpdateInfo = null;

	AppDownloader mAppDownloader = null;
	/**
	 * stopInstall sets this flag and startInstall clears it. While it is set, a finished download
	 * with no file does not report EVENT_ERROR.
	 */
	boolean isCancleInstall = false;

	public AppUpdaterImp(Context context, String curAppVersion,
			String downloadDir) {
		mContext = context.getApplicationContext();
		mDownloadDir = downloadDir;
		mCurVersion = curAppVersion;
	}

	public void init() {

		// Background checks are sent from this thread's looper, not from the caller's thread.
		mHandlerThread = new HandlerThread(AppUpdaterImp.class.getSimpleName());
		mHandlerThread.start();

		mHandler = new Handler(mHandlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_REQUESTUPDATE:
					// Sends the current version, "0", the upgrade type and the custom mode. The
					// listener later gets a response code and the parsed info.
					AppRequestApi.requestUpdate(RequestQueueManager.getInstance(
							mContext).getHttpRequestQueue(), mCurVersion, "0",
							LibConstants.getUpgradeType(),
							APP_UPDATE_MODE_CUSTEM,
							new AppRequestApi.AppRequestApiListener() {

								@Override
								public void onResponse(final int respCode,
										VersionInfo info) {
									switch (respCode) {
									case AppRequestApi.RESPONSE_OK:
										// Only the first entry of versions is checked. It is
										// stored and broadcast only if UpgradeValidator ranks it
										// above mCurVersion.
										if (null != info
												&& null != info.versions
												&& info.versions.size() > 0) {
											VersionInfo.Version ver = info.versions
													.get(0);
											if (isNewVer(mCurVersion,
													ver.new_version)) {
												mLastUpdateInfo = info;
												if (mLastUpdateInfo != null) {
													LogUtils.i(
															TAG,
															"==== App has new ver : "
																	+ ver.new_version);
													Intent intent = new Intent();
													intent.setAction("com.e1719.app.broadcast.appupdate");
													// The "progress" extra carries the VersionInfo text
													// from toString, not a number.
													intent.putExtra(
															"progress",
															mLastUpdateInfo
																	.toString());
													mContext.sendBroadcast(
															intent);
												}
											}
										}
										break;
									case AppRequestApi.RESPONSE_NETERR:
									case AppRequestApi.RESPONSE_PARSERERR:
									case AppRequestApi.RESPONSE_UNKNOWERR:
									case AppRequestApi.RESPONSE_SERVERERR:
									// In the background path, "no new version" is only logged, the
									// same as the errors.
									case AppRequestApi.RESPONSE_NONEWVER:

										LogUtils.i(TAG,
												"==== App updater request err : "
														+ respCode);
										break;
									}

									// 访问最新版本完成，设置下次访问网络
									mHandler.sendEmptyMessageDelayed(
											ACTION_REQUESTUPDATE,
											TIMEOUT_QUERYUPDATE);
								}
							});
					break;
				default:
					break;
				}
			}
		};
		// Queues the first check at once; later checks are queued by each response.
		mHandler.sendEmptyMessage(ACTION_REQUESTUPDATE);
	}

	public void unInit() {
		if (null != mAppDownloader) {
			mAppDownloader.cancelDownLoad();
		}
		// Removes the pending check before quitting the looper, so the polling chain stops.
		mHandler.removeMessages(ACTION_REQUESTUPDATE);
		mHandlerThread.getLooper().quit();
	}

	@Override
	public VersionInfo getNewVersion() {
		// Returns the cached result from an earlier check right away and schedules a fresh check
		// 100 ms later. Removing the pending message first keeps one check chain, not two.
		mHandler.removeMessages(ACTION_REQUESTUPDATE);
		mHandler.sendEmptyMessageDelayed(ACTION_REQUESTUPDATE, TIMEOUT_USERCALL);

		return mLastUpdateInfo;
	}

	@Override
	public void requestUpdate() {
		mHandler.removeMessages(ACTION_REQUESTUPDATE);
		mHandler.sendEmptyMessage(ACTION_REQUESTUPDATE);
	}

	@Override
	public void requestUpdate(final IAppVersionListener listener) {
		// Pauses the periodic check while this direct request runs. The response queues an
		// immediate background check, which then restarts the two-hour cycle.
		mHandler.removeMessages(ACTION_REQUESTUPDATE);

		// Runs on the caller's thread and passes the platform value where the background check
		// passes the upgrade type.
		AppRequestApi.requestUpdate(RequestQueueManager.getInstance(mContext)
				.getHttpRequestQueue(), mCurVersion, "0",
				LibConstants.getPlatform(mContext), APP_UPDATE_MODE_CUSTEM,
				new AppRequestApi.AppRequestApiListener() {

					@Override
					public void onResponse(final int respCode, VersionInfo info) {
						switch (respCode) {
						case AppRequestApi.RESPONSE_OK:
							if (null != info && null != info.versions
									&& info.versions.size() > 0) {
								VersionInfo.Version ver = info.versions.get(0);
								// A RESPONSE_OK whose first version is not newer sends the
								// listener no event.
								if (isNewVer(mCurVersion, ver.new_version)) {
									mLastUpdateInfo = info;
									if (mLastUpdateInfo != null) {
										LogUtils.i(TAG,
												"==== App has new ver : "
														+ ver.new_version);

										if (listener != null) {
											listener.onEvent(
													IAppUpdater.EVENT_GOT_NEWVERSION,
													mLastUpdateInfo);
										}
									}
								}
							}
							break;
						case AppRequestApi.RESPONSE_NETERR:
						case AppRequestApi.RESPONSE_PARSERERR:
						case AppRequestApi.RESPONSE_UNKNOWERR:
						case AppRequestApi.RESPONSE_SERVERERR:
							LogUtils.i(TAG,
									"==== App updater request err : "
											+ respCode);
							if (listener != null) {
								listener.onEvent(IAppUpdater.EVENT_ERROR, null);
							}
							break;

						// Unlike the errors, "no new version" is reported to the listener as
						// EVENT_GOT_NOVERSION.
						case AppRequestApi.RESPONSE_NONEWVER:
							LogUtils.i(TAG, "==== App updater no new ver : ");

							if (listener != null) {
								listener.onEvent(IAppUpdater.EVENT_GOT_NOVERSION, null);
							}
							break;
						}

						// 访问最新版本完成，设置下次访问网络
						mHandler.sendEmptyMessage(ACTION_REQUESTUPDATE);
					}
				});
	}

	@Override
	public void startInstall(final IAppInstallListener listener) {
		// Clears any earlier cancel so errors from this run are reported.
		isCancleInstall=false;
		// Needs a stored result from an earlier successful check. Without one, the listener gets
		// ERR_UNKOWN, and in that case the listener must not be null.
		if (null != mLastUpdateInfo && null != mLastUpdateInfo.versions
				&& mLastUpdateInfo.versions.size() > 0) {

			// Cancels any earlier download so only one downloader is active for mDownloadDir.
			if (null != mAppDownloader) {
				mAppDownloader.cancelDownLoad();
			}

			mAppDownloader = new AppDownloader(mContext,
					mLastUpdateInfo.versions.get(0), mDownloadDir);
			mAppDownloader.startDownLoadApk(new IAppDownLoader() {

				@Override
				public void onEvent(int eventId, Object param) {
					// On DOWN_FINISH, a null local path means the download failed.
					if (AppDownloader.DOWN_FINISH == eventId) {

						Intent intent = new Intent();
						final String downFilePath = mAppDownloader
								.getApkLocalFilePath();

						if (null == downFilePath) { //下载失败
							intent.setAction("com.e1719.app.upgrade.installerr");
							mContext.sendBroadcast(intent);
							// The failure broadcast is always sent, but the listener hears of the
							// error only if stopInstall was not called.
							if (isCancleInstall == false) {
								listener.onEvent(IAppUpdater.EVENT_ERROR, IAppUpdater.ERR_INSTALL);
							}
						} else { //下载成功开始安装
							intent.setAction("com.e1719.app.upgrade.installing");
							mContext.sendBroadcast(intent);
							// EVENT_INSTALLDONE is reported before installApp is called, so it
							// marks the start of the install.
							listener.onEvent(IAppUpdater.EVENT_INSTALLDONE, 0);
							AppUtils.installApp(mContext, downFilePath);
						}

					} else {
						Intent intent = new Intent();
						intent.setAction("com.e1719.app.upgrade");
						// Every other event sends the generic action. The progress extra is added
						// only for DOWN_GRESS with a non-null param.
						if (AppDownloader.DOWN_GRESS == eventId
								&& null != param) {
							intent.putExtra("progress", (Integer) param);
						}
						mContext.sendBroadcast(intent);
						if (listener != null) {
							// param is cast to Integer for every non-finish event, so a param of
							// another type throws ClassCastException.
							listener.onEvent(eventId, (Integer) param);
						}
					}

				}
			});
		} else {
			listener.onEvent(IAppUpdater.EVENT_ERROR, IAppUpdater.ERR_UNKOWN);
		}
	}

	@Override
	public void stopInstall() {
		// The flag is set before cancelling, so a failed finish that arrives afterwards is not
		// reported as an error.
		isCancleInstall = true;
		if (null != mAppDownloader) {
			mAppDownloader.cancelDownLoad();
		}
	}

	/**
	 * True only when newVew ranks strictly above oldVer, so an equal version is not new. Note that
	 * the new version is the first argument to compareVersion.
	 */
	private static boolean isNewVer(String oldVer, String newVew) {
		return UpgradeValidator.compareVersion(newVew, oldVer) > 0;
	}
}
