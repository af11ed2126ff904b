/*
 * Runs as an Android service that exposes an IXmppService binder to client apps and passes each
 * call on to the shared SClient, which runs on its own thread. Apps register an
 * INetServiceCallback keyed by app id. Login results and events that SClient reports through
 * onListener go only to the callback whose key matches the app id of the account set by the last
 * login or relogin result. A connectivity receiver calls resume, which relogins on a new thread
 * when a mobile or Wi-Fi link comes up or the gateway id changes. A reported connection conflict
 * sets a flag that blocks relogin until a login success with tag 1 clears it.
 */
package com.cydalin.core.xmpp.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.DeviceUtils2;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.bean.IXmppService;
import com.cydalin.core.xmpp.bean.INetServiceCallback;
import com.cydalin.core.xmpp.bean.XAcount;
import com.cydalin.core.xmpp.bean.XAppAccount;
import com.cydalin.core.xmpp.bean.XAppInfo;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XMsgEvent;
import com.cydalin.core.xmpp.bean.XPushEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;
import com.cydalin.core.xmpp.bean.XUserAccount;

import java.util.concurrent.ConcurrentHashMap;

public class XmppService extends Service implements SClient.IXmppEventListener {
	String TAG = XmppService.class.getSimpleName();
	XmppService service;
	/**
	 * Shared SClient instance obtained in onCreate; every binder call that reaches the network
	 * goes through it, so onCreate must have run before any of them.
	 */
	SClient mClient;
	/**
	 * Account built from the latest login or relogin result, successful or not. While it is null,
	 * sendDev, isLogined and most event forwarding do nothing. Its app id picks which registered
	 * callback receives events.
	 */
	XAcount mAccount;

	static String account_name = "xmpp_account_name";
	static String account_pwd = "xmpp_account_pwd";
	static int isCancelUser = 0;
	static String imei = "";
	int iCount = 0;
	Thread mThread;
	Thread serverThread;

	private NetworkStateListener mReceiver;

	public TaskQueue taskQueue;
	XAppAccount curAppAccounts;
	Handler mCheckHandler;
	HandlerThread mCheckThread = new HandlerThread("checkTHread");
	/**
	 * Callbacks by app id, used for all event delivery in this class; a second register with the
	 * same app id replaces the earlier callback.
	 */
	ConcurrentHashMap<String, INetServiceCallback> mCallbacks = new ConcurrentHashMap<String, INetServiceCallback>();
	/**
	 * Holds the same callbacks as a RemoteCallbackList. Entries are registered and unregistered
	 * alongside the map, and the list is killed in onDestroy.
	 */
	final RemoteCallbackList<INetServiceCallback> mCallbackList = new RemoteCallbackList<INetServiceCallback>();
	/**
	 * Gateway id seen by the last handled connectivity broadcast; it is static, so every receiver
	 * instance shares it.
	 */
	public static String currentGatewayId = null;
	/**
	 * Set when the server reports a conflicting login. While true, relogin returns at once, so
	 * connection-close events and network changes do not log back in.
	 */
	boolean isXmppConflict = false; // 冲突登陆警告

	/**
	 * Host 服务
	 */
	private final IXmppService.Stub binder = new IXmppService.Stub() {

		// Reports on bizName only; appId is not passed on.
		@Override
		public boolean isLogined(String bizName, String appId) {
			return XmppService.this.isLogined(bizName);
		}

		@Override
		public void logout(String bizName, String appId) {
			XmppService.this.logout(bizName, appId);
		}

		@Override
		public void sendDev(final String gwId, final String dstId, final String data, boolean sc) {
			XmppService.this.sendDev(gwId, dstId, data, sc);
		}

		@Override
		public void login(String name, String value) {
			XmppService.this.login(name, value);
		}

		@Override
		public void queryDevStatus(String rid, String dest) {
			XmppService.this.queryDevStatus(rid, dest);
		}

		// Stores the callback in both the map and the RemoteCallbackList, then records the app
		// info as the current app account.
		@Override
		public void register(XAppInfo appInfo, INetServiceCallback listener) {
			Logger.info(TAG, "register callback = " + listener.toString() + "appInfo hashCode=" + appInfo.hashCode());
			mCallbacks.put(appInfo.appId, listener);
			mCallbackList.register(listener);
			XmppService.this.register(appInfo);
		}

		@Override
		public void validShare(String rid, String remoteId, String code, String ext) {
			XmppService.this.validShare(rid, remoteId, code, ext);
		}

		@Override
		public void unregister(XAppInfo appInfo, INetServiceCallback listener) {
			INetServiceCallback current = mCallbacks.get(appInfo.appId);
			// Compares binders rather than proxy objects, because the same remote callback can
			// arrive as different proxy instances. The two-argument remove leaves the entry alone
			// if another register replaced it in the meantime.
			if (current != null && current.asBinder() == listener.asBinder()) {
				mCallbacks.remove(appInfo.appId, current);
			}
			mCallbackList.unregister(listener);
		}

		@Override
		public void invoke() {
		}

		@Override
		public int getVersion() {
			return 0;
		}

		@Override
		public void updateBind(String rid, String remoteId, String userId) {
			XmppService.this.updateBind(rid, remoteId, userId);
		}

	};

	/**
	 * 登录
	 * 
	 * @param username
	 */
	final void login(final String username, final String password) {
		Logger.info(TAG, "try login...");
		// Both outcomes rebuild mAccount with this app's cloud API app id, so the result goes to
		// the callback registered under that id. Success reports status 10; failure builds the
		// event with 2 instead of 1 and sets no status.
		mClient.login(username, password, new OnResultCallback<Boolean>() {
			@Override
			public void onError(int errCode, Exception exception) {
				Logger.info(TAG, "AppAccount login err");
				mAccount = new XUserAccount(username, password, LibConstants.getCloudApiAppId(XmppService.this));
				XStatEvent statEvent = new XStatEvent(XEvent.TYPE_LOGIN, 2);
				statEvent.code = "1050";
				statEvent.usrname = username;
				sendResult(statEvent, username);
			}

			@Override
			public void onSuccess(Boolean result) {
				Logger.info(TAG, "AppAccount login success");
				mAccount = new XUserAccount(username, password, LibConstants.getCloudApiAppId(XmppService.this));
				XStatEvent statEvent = new XStatEvent(XEvent.TYPE_LOGIN, 1);
				statEvent.code = "1050";
				statEvent.usrname = username;
				statEvent.status = 10;
				sendResult(statEvent, username);
				// The conflict flag is cleared only when the event carries tag 1; otherwise
				// relogin stays blocked.
				if (statEvent.tag == 1) {
					isXmppConflict = false;
				}
			}
		});
		Logger.debug(TAG, "private login...");
	}

	/**
	 * 重新登录
	 * 
	 */
	final void relogin() {
		// Returns without contacting the server while a conflict is flagged; only a successful
		// login can clear the flag.
		if (isXmppConflict) {
			Logger.info(TAG, "try login,but XmppConflict");
			return;
		}
		try {
			// Credentials come from the current user held by UserManager. The concatenation turns
			// them into strings, and an empty id or password ends the attempt without sending any
			// event.
			final String userId = UserManager.getInstance().getCurrentUserInfo().user_id + "";
			final String password = UserManager.getInstance().getCurrentUserInfo().password + "";
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
				Logger.info(TAG, "try login,but the uId|pwd is empty");
				return;
			}
			Logger.debug(TAG, "try relogin...");
			// Results go out as they do for login, with three differences: success uses status 9,
			// failure uses STATUS_FAILURE, and success also passes the user id to CoapProxy before
			// the app is notified.
			mClient.restartLogin(userId, password, new OnResultCallback<Boolean>() {
				@Override
				public void onError(int errCode, Exception exception) {
					Logger.debug(TAG, "AppAccount relogin err");
					mAccount = new XUserAccount(userId, password, LibConstants.getCloudApiAppId(XmppService.this));
					XStatEvent statEvent = new XStatEvent(XEvent.TYPE_LOGIN, 2);
					statEvent.code = "1050";
					statEvent.status = XStatEvent.STATUS_FAILURE;
					statEvent.usrname = userId;
					sendResult(statEvent, userId);
				}

				@Override
				public void onSuccess(Boolean result) {
					Logger.debug(TAG, "AppAccount relogin success");
					mAccount = new XUserAccount(userId, password, LibConstants.getCloudApiAppId(XmppService.this));
					XStatEvent statEvent = new XStatEvent(XEvent.TYPE_LOGIN, 1);
					statEvent.code = "1050";
					statEvent.usrname = userId;
					statEvent.status = 9;
					CoapProxy.getInstance().updateUid(userId);
					sendResult(statEvent, userId);
				}
			});
		} catch (Exception e) {
			// Any exception thrown while reading the user or starting the relogin is printed and
			// swallowed, so callers such as onListener carry on.
			e.printStackTrace();
		}
		Logger.debug(TAG, "private relogin...");
	}

	/**
	 * Runs relogin on a fresh thread, so the connectivity receiver, which runs on the main thread,
	 * does not wait for it.
	 */
	final void resume() {
		new Thread() {
			public void run() {
				relogin();
			}
		}.start();
	}

	// ****************XmppService START**********************//
	// ****************8:login/logout/send**************//

	final void sendResult(XEvent evt, String x) {
		// Only an XStatEvent is delivered. Other event types are dropped silently, as are events
		// arriving while there is no account or no callback is registered under its app id. A
		// RemoteException from a dead client is printed and ignored.
		if (mAccount != null) {
			INetServiceCallback listener = mCallbacks.get(mAccount.getAppId());
			if (listener != null) {
				if (evt instanceof XStatEvent) {
					XStatEvent sevt = (XStatEvent) evt;
					try {
						listener.statEvent(sevt);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					return;
				}
			}
		}
	}

	/**
	 * Returns false without asking SClient until some login result has set mAccount.
	 */
	public boolean isLogined(String bizName) {
		boolean isLogin = false;
		if (mAccount != null) {
			Logger.debug(TAG, "islogin...");
			isLogin = mClient.isLogined(bizName);
		}
		return isLogin;
	}

	public boolean isLogout(String bizName) {
		return mClient.isLogout(bizName);
	}

	/**
	 * Both names must be non-empty. The logout reaches SClient only when usrname matches the
	 * current account's username, and mAccount is left as it is.
	 */
	public void logout(final String usrname, String appId) {
		if (usrname == null || appId == null || TextUtils.isEmpty(usrname) || TextUtils.isEmpty(appId)) {
			Logger.debug(TAG, "please check input param:  usrname: " + usrname + " appId : " + appId);
			return;
		}
		if (mAccount != null && mAccount.getUsername().equals(usrname)) {
			Logger.debug(TAG, "usrname logout ");
			mClient.logout(mAccount.username);
		} else {
			Logger.debug(TAG, "Please login ...");
		}
		Logger.warn(TAG, "web service logout");
	}

	// ****************XmppService S Life**********************//
	// ****************Bind/Registe/OnCreate/onDestroy/onStartCommand/unbind**************//

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind returns the same stub, so all clients share this service's single account and
		// SClient.
		Logger.info(TAG, "xmpp service bind..");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "service onCreate....");
		imei = DeviceUtils2.getImei(this);
		mClient = SClient.getInstance(this);

		// SClient is run as a Runnable on its own thread; the event listener is attached after
		// that thread starts.
		mThread = new Thread(mClient);
		mThread.start();
		mClient.setXmppEventListener(this);
		taskQueue = TaskQueue.getInstance();

		mReceiver = new NetworkStateListener();
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, intentFilter);

		// Starts with an empty callback map; an app receives events only after it calls register
		// on the binder.
		mCallbacks.clear();

		this.service = this;
		Logger.warn(TAG, " xmppservice start success ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the connectivity receiver and drops all callbacks. RemoteCallbackList.kill
		// also makes the list refuse later registrations.
		unregisterReceiver(mReceiver);
		mCallbacks.clear();
		this.mCallbackList.kill();

		Logger.warn(TAG, "Service Destory");
	}

	/**
	 * Receives events from SClient on whatever thread SClient calls it from and forwards them to
	 * the callback of the current account's app id. Every case except disconnection drops the
	 * event when no login result has set mAccount.
	 */
	@Override
	public void onListener(XEvent evt) {
		if (evt == null)
			return;
		Logger.info(TAG, evt.toString());

		// TYPE_DELIVER, TYPE_QUERY_STATUS and TYPE_UPDATE_BIND are cast to XMsgEvent and reach the
		// app through msgEvent. TYPE_NOTIFY_STATUS goes through statEvent and TYPE_PUSH_NOTIFY
		// through pushEvent.
		switch (evt.event_type) {
		case XEvent.TYPE_DELIVER: {
			XMsgEvent vcEvent = (XMsgEvent) evt;
			Logger.debug(TAG, vcEvent.toString());
			if (mAccount == null) {
				break;// 当前未登陆并且有事件回调，不合法，需要返回
			}
			Logger.debug(TAG, "EVT_CTL_INFO cb success");
			try {
				INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
				if (l != null) {
					l.msgEvent(vcEvent);
				} else {
					Logger.debug(TAG, " callback xmppclient bug!!!");
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case XEvent.TYPE_QUERY_STATUS: {
			XMsgEvent vcEvent = (XMsgEvent) evt;
			Logger.debug(TAG, vcEvent.toString());
			if (mAccount == null) {
				break;// 当前未登陆并且有事件回调，不合法，需要返回
			}
			Logger.debug(TAG, "EVT_CTL_INFO cb success");
			try {
				INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
				if (l != null) {
					l.msgEvent(vcEvent);
				} else {
					Logger.debug(TAG, " callback xmppclient bug!!!");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}

		case XEvent.TYPE_UPDATE_BIND: {
			XMsgEvent vcEvent = (XMsgEvent) evt;
			Logger.debug(TAG, vcEvent.toString());
			if (mAccount == null) {
				break;// 当前未登陆并且有事件回调，不合法，需要返回
			}
			Logger.debug(TAG, "EVT_CTL_INFO cb success");
			try {
				INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
				if (l != null) {
					l.msgEvent(vcEvent);

				} else {
					Logger.debug(TAG, " callback xmppclient bug!!!");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case XEvent.TYPE_NOTIFY_STATUS: {
			XStatEvent statEvt = (XStatEvent) evt;
			Logger.debug(TAG, statEvt.toString());
			if (mAccount == null) {
				break;// 当前未登陆并且有事件回调，不合法，需要返回
			}
			Logger.debug(TAG, "EVT_CTL_INFO cb success");
			try {
				INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
				if (l != null) {
					l.statEvent(statEvt);
				} else {
					Logger.debug(TAG, " callback xmppclient bug!!!");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case XEvent.TYPE_DISCONNECTION: { // 通知app
			XStatEvent statEvt = (XStatEvent) evt;
			// Only the close, authenticated and conflict statuses are handled; other statuses are
			// ignored. On a close the app is told first, and then relogin runs synchronously on
			// the calling thread, even when no account is set.
			switch (statEvt.status) {
			case XStatEvent.STATUS_CONNECTION_CLOSE:
				if (mAccount != null) {
					try {
						INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
						if (l != null) {
							l.statEvent(statEvt);
						} else {
							Logger.debug(TAG, "xmppclient close!!!");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				relogin();
				break;
			case XStatEvent.STATUS_CONNECTION_AUTHENTICATED:
				if (mAccount != null) {
					try {
						INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
						if (l != null) {
							l.statEvent(statEvt);
						} else {
							Logger.debug(TAG, " xmppclient login success!!!");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case XStatEvent.STATUS_CONNECTION_CONFLICT:
				// The flag is set before the app is notified, so any relogin triggered from here
				// on is refused.
				isXmppConflict = true;
				if (mAccount != null) {
					try {
						INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
						if (l != null) {
							l.statEvent(statEvt);
						} else {
							Logger.debug(TAG, " callback xmppclient bug!!!");
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			break;
		}
		case XEvent.TYPE_PUSH_NOTIFY: {
			XPushEvent evvt = (XPushEvent) evt;
			Logger.debug(TAG, evvt.toString());
			if (mAccount == null) {
				break;// 当前未登陆并且有事件回调，不合法，需要返回
			}
			Logger.debug(TAG, "EVT_PUSH cb success");
			try {
				INetServiceCallback l = mCallbacks.get(mAccount.getAppId());
				if (l != null) {
					l.pushEvent(evvt);
				} else {
					Logger.debug(TAG, "callback xmppclient bug!!!");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the system kills the service, it is not recreated only to redeliver
		// a start.
		return START_NOT_STICKY;
	}

	public void queryDevStatus(String rid, String dest) {
		mClient.queryDevStatus(rid, dest);
	}

	/**
	 * Replaces the previous app account on each register; only the latest app info is kept.
	 */
	protected void register(XAppInfo appInfo) {
		XAppAccount appAcc = new XAppAccount();
		appAcc.appInfo = appInfo;
		curAppAccounts = appAcc;
	}

	/**
	 * Dropped with a warning until some login result has set mAccount; the arguments go to SClient
	 * unchanged.
	 */
	public void sendDev(final String gwId, final String dstId, final String data, boolean sc) {
		if (mAccount != null) {
			Logger.debug(TAG, "sendDev ... ");
			mClient.sendDev(gwId, dstId, data, sc);
		} else {
			Logger.warn(TAG, "xmpp send Bug!!! ");
		}
	}

	public void unregister(Bundle extra) {
	}

	public void updateBind(String rid, String remoteId, String userId) {
		mClient.updateBind(rid, remoteId, userId);
	}

	public void validShare(String rid, String remoteId, String code, String ext) {
		mClient.validShare(rid, remoteId, code, ext);
	}

	/** * 监听网络变化情况在service中使用mReceiver */
	public class NetworkStateListener extends BroadcastReceiver {
		private static final String TAG = "NetworkStateListener";

		public static final int INVALID_NETWORK_TYPE = -1;
		public static final int MOBILE_NETWORK_TYPE = 0;
		public static final int WIFI_NETWORK_TYPE = 1;

		private ConnectivityManager mConnManager = null;
		/**
		 * Connection states from the previous broadcast. Both start false, so the first broadcast
		 * with a link up counts as a newly connected network.
		 */
		private boolean mIsMobileConnected = false;
		private boolean mIsWifiConnected = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Logger.info(TAG, "ConnectivityBroadcastReceiver.onReceive() action: " + action);
				Logger.info(TAG, "mIsMobileConnected= " + mIsMobileConnected + " mIsWifiConnected=" + mIsWifiConnected);

				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

					// Read before the connection checks so it can be compared with the static id
					// from the last broadcast.
					String currentGatewayID = NetworkUtils.getGatewayId(context);
					mConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

					NetworkInfo mobileInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					boolean isMobileConnected = (mobileInfo != null) ? mobileInfo.isConnected() : false;

					NetworkInfo wifiInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					boolean isWifiConnected = (wifiInfo != null) ? wifiInfo.isConnected() : false;

					Logger.info(TAG, "isMobileConnected=" + isMobileConnected + " isWifiConnected=" + isWifiConnected + " currentGatewayId=" + currentGatewayID);
					// Resumes only on a rising edge or a gateway change. Example: Wi-Fi was down
					// and now reports connected, so !false && true holds and resume runs. Wi-Fi
					// staying up with the same gateway id gives no resume, and losing a link never
					// triggers one.
					if ((!mIsMobileConnected && isMobileConnected)
							|| (!mIsWifiConnected && isWifiConnected)
							|| !(XmppService.currentGatewayId.equals(currentGatewayID))) {
						XmppService.this.resume();
					}
					// The states are saved after the check, so the next broadcast compares against
					// this one.
					mIsMobileConnected = isMobileConnected;
					mIsWifiConnected = isWifiConnected;
					XmppService.currentGatewayId = currentGatewayID;
				}
			} catch (Exception e) {
				// If handling throws before the updates above, the stored states and gateway id
				// keep their previous values.
				Logger.warn(TAG, "ex=" + Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Local binder that returns the enclosing service; onBind hands out the AIDL stub instead.
	 */
	public class XmppBinder extends Binder {

		public XmppService getService() {
			return XmppService.this;
		}

	}

}
