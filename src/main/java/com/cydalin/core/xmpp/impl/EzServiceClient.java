/*
 * Lazily created singleton that starts, binds and unbinds the XmppService Android service and
 * forwards register and unregister calls to it over the IXmppService binder. bindSvc hands
 * mConnection to the system, and only when the system calls onServiceConnected is the static
 * mService set and the optional listener told. Until then, register and unregist just log and
 * return. mService and isBind are static, so they outlive the instance that unbindSvc drops, and a
 * later getNetClient builds a fresh instance with no listener set.
 */
package com.cydalin.core.xmpp.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cydalin.common.util.AppUtil;
import com.cydalin.common.util.Logger;
import com.cydalin.core.xmpp.bean.INetServiceCallback;
import com.cydalin.core.xmpp.bean.IXmppService;
import com.cydalin.core.xmpp.bean.XAppInfo;

public class EzServiceClient {
	
	private static final String TAG = "EzServiceClient";
	
	private static volatile EzServiceClient mNetClient = null;
	
	static IXmppService mService;
	private static boolean isBind = false;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder rawbinder) {
			mService = IXmppService.Stub.asInterface(rawbinder);
			if (listener != null) {
				listener.serviceStateChange(true);
			}
			Logger.error(TAG, "-> NETWORK SERVICE CLIENT Connected to service.");
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			if (listener != null) {
				listener.serviceStateChange(false);
			}
			Logger.error("-> NETWORK SERVICE CLIENT Disconnected from service");
		}
	};
	
	public interface IServiceListener {
		public void serviceStateChange(boolean isConnected);
	}
	
	IServiceListener listener;
	
	private EzServiceClient() {
		
	}

	public static EzServiceClient getNetClient() {
		// Double-checked locking: the second check inside the lock stops two threads that both saw
		// null from each creating an instance, and volatile makes the published instance visible
		// to other threads.
		if (mNetClient == null) {
			synchronized (EzServiceClient.class) {
				if (mNetClient == null) {
					mNetClient = new EzServiceClient();
				}
			}
		}
		return mNetClient;
	}
	
	public void bindSvc(Context context) {
		// isBind records only whether the system accepted the bind request, not whether the
		// connection is up yet; unbindSvc relies on it to avoid unbinding twice.
		isBind = context.bindService(new Intent(context, XmppService.class), mConnection, Context.BIND_AUTO_CREATE);
		Logger.info(TAG, "bindSvc() == " + isBind);
	}
	
	public IServiceListener getListener() {
		return listener;
	}
	
	public IXmppService getService() {
		return mService;
	}
	
	
	public void register(XAppInfo appInfo, INetServiceCallback.Stub callback) {
		if (mService == null ) {
			Logger.error(TAG, "service not binding");
		}
		if (appInfo == null) {
			Logger.error(TAG, "appInfo is null");
		}
		if (callback == null) {
			Logger.error(TAG, "callback is null");
		}
		
		// The checks above only log; this single test turns the call into a no-op when any of the
		// three is missing.
		if (mService == null || appInfo == null || callback == null) {
			Logger.info(TAG, "param error");
			return;
		}
		
		try {
			Logger.info(TAG, "register...");
			mService.register(appInfo, callback);
		} catch (RemoteException e) {
			Logger.error(TAG, "remote register error");
			e.printStackTrace();
		}
	} 
	
	
	public void setListener(IServiceListener listener) {
		this.listener = listener;
	}
	
	
	public void startSvc(Context context) {
		// A started service keeps running until stopService even after clients unbind, so calling
		// startSvc as well as bindSvc keeps it alive across unbinds.
		if (!AppUtil.isServiceRunning(context, XmppService.class.getName())) {
			context.startService(new Intent(context, XmppService.class));
			Logger.info(TAG, "now,xmpp service is running .....");
		} else {
			Logger.info(TAG, "xmpp service have been run");
		}
	}
	
	public void stopSvc(Context context) {
		context.stopService(new Intent(context, XmppService.class));
	}
	
	public void unbindSvc(Context context) {
		// Clearing isBind first makes a repeated call only log, and nulling mNetClient means the
		// next getNetClient returns a new instance without the old listener.
		if (isBind) {
			isBind = false;
			context.unbindService(mConnection);
			mNetClient = null;
			Logger.error(TAG, "-> NETWORK SERVICE CLIENT unbindSvc()");
		} else {
			Logger.error(TAG, "XMPP SERVICE CLIENT unbindSvc,but ,the service have been unbind");
		}
	}
	
	public void unregist(XAppInfo appInfo, INetServiceCallback.Stub callback) {
		// Unlike register, the else-if chain logs only the first missing value.
		if (mService == null ) {
			Logger.error(TAG, "service not binding");
		} else if (appInfo == null ) {
			Logger.error(TAG, "appInfo is null");
		} else if (callback == null) {
			Logger.error(TAG, "callback is null");
		} else {
			
			try {
				Logger.info(TAG, "unregister...");
				mService.unregister(appInfo, callback);
			} catch (RemoteException e) {
				Logger.error(TAG, "remote register error");
				e.printStackTrace();
			}
		}
	}
	
}
