/*
 * Keeps one process-wide P2P session for the camera devices: it obtains the credentials, connects
 * through P2PHandler and tracks whether the connection is up. Credentials come from AccountPersist
 * when a saved account exists and otherwise from the cloud through IPCCloudService. They are kept
 * in the shared account field, which the connect step reads on the global thread pool. A user
 * change or a failed p2pConnect triggers the fetch, assigns the field and then connects, and a
 * fetched account is saved back to AccountPersist. Callers also use it to request the contact
 * status of cameras and to take screenshots.
 */
package com.cydalin.business.device.ipc.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.P2PInterface.ISetting;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.Account;
import com.cydalin.business.device.ipc.bean.JWUsrInfoResPayload;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.ipc.global.AccountPersist;
import com.cydalin.business.device.ipc.global.FList;
import com.cydalin.business.device.ipc.interfaces.IIPCCloudService;
import com.cydalin.business.device.ipc.interfaces.IYooseeIPCCore;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.ipc.fragment.P2PListener;
import com.cydalin.ehouse.ui.ipc.fragment.SettingListener;
import com.cydalin.main.AppContext;
import com.cydalin.main.OnAppLifeListenerAdapter;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类描述：摇头IPC UI相关 
 */
public class YooseeIPCCore extends OnAppLifeListenerAdapter implements
		IYooseeIPCCore {
	private static final String	TAG	= "YooseeIPC";
	/**
	 * Credentials for the P2P connect call, read on a pool thread by p2pConnectInterval, so they
	 * must be assigned before any connect attempt.
	 */
	private Account account;
	/**
	 * Written on a pool thread after each connect attempt and read from callers' threads, hence
	 * atomic; only a successful connect sets it true.
	 */
	private AtomicBoolean isP2PConnected = new AtomicBoolean(false);
	private Context	appContext;
	/**
	 * Global pool that runs the blocking P2PHandler connect off the caller's thread.
	 */
	private ScheduledExecutorService pool;
	private Handler	mainHandler;

	@Override
	public void onAppBecomingActive(Activity firstActivity) {
		
	}

	@Override
	public void onAppBecomingInactive(Activity lastActivity) {
		
	}

	@Override
	public void p2pInit(IP2P p2p, ISetting setting) {
		// Uses appContext, so it must run after the constructor has assigned it, as the
		// constructor's order ensures.
		P2PHandler.getInstance().p2pInit(appContext, p2p, setting);
	}

	@Override
	public void p2pConnect(final OnCallback<Boolean> cb) {
		// The first attempt reuses the current account; only a failure while the network is
		// available leads to the account refresh below.
		p2pConnectInterval(new OnCallback<Boolean>() {
			@Override
			public void onResultCallback(int state, Boolean data) {
				if(200 == state) {
					if(cb != null) {cb.onResultCallback(200, true);}
				} else if (!NetworkUtils.isNetworkAvailable(appContext)) {
					// Without a network the method gives up at once with -1, since refetching the
					// account could not help.
					if(cb != null) {cb.onResultCallback(-1, false);}
				} else {
					LogUtils.d(TAG, "p2p connect--failed, will try");
					// 失败, 尝试重新获取Account
					User usr = UserManager.getInstance().getCurrentUserInfo();
					if(usr == null) {
						if(cb != null) {cb.onResultCallback(-1, false);}
					} else {
						// force=true asks the server for fresh data, but getJWAccount returns a
						// persisted account first when one exists, so the retry may reuse the same
						// credentials.
						getJWAccount(usr, true, new OnCallback<Account>() {
							@Override
							public void onResultCallback(int state, Account data) {
								LogUtils.d(TAG, "get jw Account-" + state + "-" + data);
								if(200 == state) {
									account = data;
									// This retries exactly once: p2pConnectInterval is called
									// directly, so a second failure reaches cb without another
									// refresh.
									p2pConnectInterval(cb); // 尝试获取到Account后,再尝试一次连接
									// 更新本地数据
									AccountPersist.getInstance().setActiveAccount(appContext, account);
								} else {
									// 失败, 无计可施了
									if(cb != null) {cb.onResultCallback(state, false);}
								}
							}
						});
					}// end if-else 是否已经获取到了当前用户
				}// end if-else 网络可用
			}// end onResultCallback方法体
		});
	}

	/**
	 * Makes one connect attempt; cb runs on the caller's thread when already connected, otherwise
	 * on a pool thread.
	 */
	private void p2pConnectInterval(final OnCallback<Boolean> cb) {
		// 是否在连接中
		if (isP2PConnected()) {
			if(cb != null) {cb.onResultCallback(200, true);}
		} else {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						LogUtils.d(TAG, "p2p connecting---");
						// If account is still null this line throws, and the catch below reports
						// -1 like any other failure.
						boolean isOk = P2PHandler.getInstance().p2pConnect(
								account.three_number, account.rCode1, account.rCode2);
						isP2PConnected.set(isOk); // 如果无网络?? 上层已经拦截了
						LogUtils.d(TAG, "p2p connect---" + isOk);
						if(cb != null) {
							if(isOk) {
								cb.onResultCallback(200, isOk);
							} else {
								cb.onResultCallback(-1, isOk);
							}
						}
					} catch (Exception e) {
						LogUtils.e(TAG, "p2p connect err-" + Log.getStackTraceString(e));
						if(cb != null) {cb.onResultCallback(-1, false);}
					}
				}
			});
		}// end if-else
	}
	
	@Override
	public boolean isP2PConnected() {
		return this.isP2PConnected.get();
	}

	@Override
	public void p2pDisconnect() {
		LogUtils.d(TAG, "try disconnect----");
		this.isP2PConnected.set(false);
	}

	@Override
	public void reqUpdateAllStatus() {
		List<Device> ipcList = DeviceCenter.getInstance().getDevicesByProductId(ProductType.IPCJW.id);
		// No request is sent when there are no IPCJW devices; if every camera lacks a contact, an
		// empty array is still sent.
		if (null != ipcList && !ipcList.isEmpty()) {
			// Counting first sizes the array so that it has no null slots; for example, three
			// cameras with one lacking a contact give an array of two ids.
			int validSize = 0;
			for (Device dev : ipcList) {
				YooseeIPC ipc = (YooseeIPC)dev;
				if (ipc.ipcContact != null) {
					validSize++;
				}
			}
			String contactIds[] = new String[validSize];
			int i = 0;
			for (Device dev : ipcList) {
				YooseeIPC ipc = (YooseeIPC)dev;
				if(ipc.ipcContact != null) {
					contactIds[i] = ipc.ipcContact.contactId;
					i++;
				}
			}
			P2PHandler.getInstance().getFriendStatus(contactIds);
		}
		
	}

	@Override
	public void captureSceen(MediaPlayer.ICapture capture) {
		try {
			// The listener is set before capturing so the capture reaches this call's listener;
			// any exception is only logged.
			MediaPlayer.getInstance().setCaptureListener(capture);
			MediaPlayer.getInstance()._CaptureScreen();
		} catch (Exception e) {
			LogUtils.d(TAG, "capture err!");
		}
	}
	
	public void onUserChanged(User user) { // 切换用户, 登录等
		// The list reset is posted to the main thread and is not ordered against
		// doWhenUserChanged, which starts at once on the caller's thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// 切换用户, 重置精智列表
				new FList(); 
			}
		});
		
		// isforce is false here, so a persisted account is used when available.
		doWhenUserChanged(user, false);
	}

	// 用户变更的后续处理
	private void doWhenUserChanged(User user, boolean isforce) {
		// 是否连接过P2P
		if(isP2PConnected()) {
			// An existing connection is kept even after a user change; only a disconnected core
			// fetches an account and connects.
			LogUtils.d(TAG, "p2p connected--");
		} else {
			getJWAccount(user, isforce, new OnCallback<Account>() {
				@Override
				public void onResultCallback(int state, Account data) {
					LogUtils.d(TAG, "get jw Account-" + state + "-" + data);
					if(200 == state) {
						// The field is set before p2pConnect because the connect on the pool
						// thread reads it; statuses other than 200 are dropped without notice.
						account = data;
						
						// 连接JW
						p2pConnect(null);

						// 持久化Account
						AccountPersist.getInstance().setActiveAccount(appContext, account);
					}
				}// end onResultCallback方法体
			});
		}
	}

	// 获取jw Account
	private void getJWAccount(User user, boolean isForce, final OnCallback<Account> cb) {
		// A persisted account skips the cloud call whatever isForce says.
		Account tAccount = AccountPersist.getInstance().getActiveAccountInfo(appContext);
		if(tAccount != null) {
			LogUtils.d(TAG, "already have jw Account-");
			if(cb != null) {cb.onResultCallback(200, tAccount);}
			return;
		}
		
		LogUtils.d(TAG, "req jw Account-");
		// 请求jw帐号
		IIPCCloudService ipcCloudService = new IPCCloudService();
		// user must be non-null, since user.user_id is read before the request is sent.
		ipcCloudService.getJWAccount("OnUserChanged", user.user_id, isForce, new OnCallback<JWUsrInfoResPayload>() {
			@Override
			public void onResultCallback(int status, JWUsrInfoResPayload data) {
				// With a null cb the response is dropped and the account field is left untouched.
				if(cb != null) {
					if(200 == status) {
						// This overwrites the shared account field directly, before cb sees the
						// result.
						account = new Account();
						// jiwei_user_id 需要和0x7FFFFFFF 做and
						int jiwei_id = data.jiwei_user_id & 0x7FFFFFFF;
						account.three_number = String.valueOf(jiwei_id);
						account.rCode1 = data.P2PVerifyCode1;
						account.rCode2 = data.P2PVerifyCode2;
						// 成功
						cb.onResultCallback(200, account);
					} else {
						// Every cloud error becomes -1, so the original error code does not reach
						// p2pConnect's caller.
						cb.onResultCallback(-1, null);
					}
				}
			}// end onResultCallback方法体
		});
	}

	/**
	 * Private so that the holder's INSTANCE is the only instance; P2P is initialised with fixed
	 * listeners once, here.
	 */
	private YooseeIPCCore() {
		this.appContext = AppContext.getInstance().getApplication();
		this.pool = AppContext.getInstance().getGlobalThreadPool();
		this.mainHandler = new Handler(Looper.getMainLooper());

		this.p2pInit(new P2PListener(), new SettingListener());
	}
	
	
	/**
	 * The holder class loads on the first getInstance call, so construction, including p2pInit,
	 * happens lazily and once under the JVM's class-initialisation lock.
	 */
	private static class YooseeIPCCoreHolder{
		private static final YooseeIPCCore INSTANCE = new YooseeIPCCore();
	}
	// 静态内部类实现单例
	public static YooseeIPCCore getInstance() {
		return YooseeIPCCoreHolder.INSTANCE;
	}
	
	/**
	 * Replaces the credentials used by the next connect attempt; it neither persists them nor
	 * reconnects.
	 */
	public void updateAccount(Account account) {
		this.account = account;
	}
	
	public Account getAccount() {
		return this.account;
	}
}
