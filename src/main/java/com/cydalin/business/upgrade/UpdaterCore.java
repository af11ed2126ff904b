/*
 * Starts and binds the update service, then hands out a static IAppUpdater whose calls go to the
 * service's own updater once binding completes. init must run before getAppUpdater returns
 * non-null. Until onServiceConnected sets mUpdateService, getNewVersion returns null, startInstall
 * reports EVENT_ERROR with ERR_UNKOWN, and the other calls do nothing. unInit clears both fields
 * and unbinds, so it needs the context that init stored.
 */
package com.cydalin.business.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;
import com.cydalin.common.util.LogUtils;

public class UpdaterCore {
	static UpdateService mUpdateService = null;
	static Context mContext = null;
	static IAppUpdater mAppUpdater = null;

	public static void init(Context context, Class<?> serviceClass) {
		LogUtils.d("jdoe", "init...");
		// The application context is kept so that this static field does not hold the caller's
		// shorter-lived context.
		mContext = context.getApplicationContext();

		Intent intent = new Intent(mContext, serviceClass);
		// Starting the service before binding keeps it running after unbindService, as Android
		// does for started services.
		mContext.startService(intent);
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		mAppUpdater=new IAppUpdater() {
			@Override
			public VersionInfo getNewVersion() {
				return (null == mUpdateService) ? null : mUpdateService
						.getAppUpdater().getNewVersion();
			}
			
			@Override
			public void startInstall(IAppInstallListener listener) {
				if (null == mUpdateService) {
					listener.onEvent(IAppUpdater.EVENT_ERROR, IAppUpdater.ERR_UNKOWN);
				} else {
					mUpdateService.getAppUpdater().startInstall(listener);
				}
			}
			
			@Override
			public void stopInstall() {
				if (null != mUpdateService) {
					mUpdateService.getAppUpdater().stopInstall();
				}
			}
			
			@Override
			public void requestUpdate() {
				if (null != mUpdateService) {
					mUpdateService.getAppUpdater().requestUpdate();
				}				
			}

			@Override
			public void requestUpdate(IAppVersionListener listener) {
				if (null != mUpdateService) {
					mUpdateService.getAppUpdater().requestUpdate(listener);
				}				
			}
		};
	}
	
	public static void unInit(){
		mAppUpdater=null;
		mUpdateService=null;
		// mContext is set only by init, so calling unInit first throws NullPointerException.
		mContext.unbindService(mConnection);
	}

	private static ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder returned by the service must be an UpgradeBinder, or this cast throws
			// ClassCastException.
			mUpdateService = ((UpgradeBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			
		}
	};
	
	public static IAppUpdater getAppUpdater(){
		return mAppUpdater;
	}
}
