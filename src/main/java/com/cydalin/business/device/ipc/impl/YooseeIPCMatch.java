/*
 * Pairs a camera with the Wi-Fi network and the current account. startMatch stores the SSID,
 * password and security type, takes a multicast lock, and registers a receiver for init-password
 * results. It then sends the credentials through ElianNative smart connection in timed rounds and
 * starts a YooseeIPCFound search with itself as listener. An unbound device without a password is
 * bound to the user and home, given a generated password, has it uploaded as secure data and then
 * sent to the device over P2P; a bound one fetches secure data first. A success result from the
 * receiver reports OnMatched and saves the device, and when the search finishes stopMatch releases
 * everything and OnMatchFinished fires once.
 */
package com.cydalin.business.device.ipc.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mediatek.elian.ElianNative;
import com.p2p.core.P2PHandler;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.interfaces.IDeviceMatch;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.main.AppContext;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.List;

/**
 * ipc干端配对
 */
public class YooseeIPCMatch implements IDeviceMatch,IDeviceFind.OnDeviceFindListener{
	private final static String TAG = "YooseeIPC";
	private Context appContext = AppContext.getInstance().getApplication();
	public static int RECEIVE_PORT = 9988;
	
	private byte type;
	private ElianNative sdk;
	private String ssid;
	private String pwd;
	private WeakReference<OnDeviceMatchListener> wrListener;
    /**
     * Also cleared by notifyMatchFinished's runnable, so at most one finish is reported per
     * startMatch unless a new startMatch resets it.
     */
    private boolean shouldNotifyResult = true;//should notify match result when stopMatch not main thread
    //55秒配对时间
    private long duration = 55 * 1000;

    /**
     * Acquired in startMatch only when null, and released and nulled in stopMatch.
     */
    private WifiManager.MulticastLock lock;
    /**
     * Replaced with a fresh finder in each startMatch; stopMatch stops whichever instance is
     * current.
     */
    YooseeIPCFound devFound = new YooseeIPCFound();
    private volatile boolean isMatching = false;
    /**
     * Counts smart-connection rounds; startSmartConnection schedules another round only while this
     * is below 2.
     */
    private int times = 0;
    
    private static final int MSG_MATCH_START = 0;
    private static final int MSG_MATCH_STOP = 1;
    private static final int MSG_MATCH_TIMEOUT = 2;
    private static final int MSG_BINDING = 4;
    
    private static final SecureRandom PWD_RANDOM = new SecureRandom();
    
    /**
     * Runs on the main looper, so rounds, bindings and notify runnables never overlap one another.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MATCH_START://start send
					// The delayed second round raises times to 2, which stops a third round from
					// being scheduled.
					times++;
					LogUtils.d(TAG, "send wifi--"+times);
					startSmartConnection();
					break;
				case MSG_MATCH_STOP:					
					// A queued stop after stopMatch has already run is ignored.
					if (isMatching) {
						LogUtils.d(TAG, "stop wifi--"+times);
						stopSmartConnection();
					}
					break;
				case MSG_BINDING:
					YooseeIPC ipc = (YooseeIPC) msg.obj;
					bindYooseeIPC(ipc);
				default:
					break;
			}
			return true;
		}
	});
	
	public YooseeIPCMatch() {
		// The native library is loaded before the first ElianNative instance is created.
		ElianNative.LoadLib();
		sdk = new ElianNative();
	}
	
	@Override
	public void setFindDuration(long period) {
		// Non-positive periods are ignored and the previous duration is kept.
		if (period > 0) {
			duration = period;
		}
	}
	
	@Override
	public void startMatch(String ssid, String pwd) {
		if (!isMatching) {
				// Clears messages left over from an earlier run before starting a new one.
				handler.removeMessages(MSG_MATCH_START);
				handler.removeMessages(MSG_MATCH_STOP);
				handler.removeMessages(MSG_BINDING);
				
				isMatching = true;
				shouldNotifyResult = true;
				this.ssid = ssid;
				this.pwd = pwd;
				// Narrowed to a byte; startSmartConnection refuses negative values.
				this.type = (byte) NetworkUtils.getWifiSecurity(appContext);
				if (lock == null) {
					WifiManager manager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
					// A Wi-Fi multicast lock lets the device receive multicast packets, which
					// Android otherwise filters out.
					lock = manager.createMulticastLock("localWifi");
					lock.acquire();
				}
				
				registerIPCReciever();
				
				times = 1;
				startSmartConnection();
				// A fresh finder starts with empty lists and its own listener.
				devFound = new YooseeIPCFound();
				{
					devFound.setFindDuration(duration);
					devFound.setOnDeviceFindListener(this);
					// YooseeIPCFound.startFind(String) does not use the product id argument.
					devFound.startFind("2500");
				}
		}
	}

	@Override
	public void stopMatch() {
		isMatching = false;
		times = 0;
		unregisterIPCReciever();
		// Uses stopFindOnly, so finder callbacks still queued are dropped after matching stops.
		devFound.stopFindOnly();
		stopSmartConnection();
		handler.removeMessages(MSG_MATCH_START);
		handler.removeMessages(MSG_MATCH_STOP);
		handler.removeMessages(MSG_BINDING);
		if (lock != null) {
			lock.release();
			lock = null;
		}
	}

	@Override
	public void stopMatchOnly() {
		// Set before stopMatch so notify runnables that are already posted drop their results.
		shouldNotifyResult = false;
		stopMatch();
	}

	@Override
	public void setOnDeviceMatchListener(OnDeviceMatchListener listener) {
		if (listener != null) {
			wrListener = new WeakReference<IDeviceMatch.OnDeviceMatchListener>(listener);
		}
	}

	@Override
	public OnDeviceMatchListener getOnDeviceMatchListener() {
		return wrListener == null ? null : wrListener.get();
	}
	
	//------receiver
	private BroadcastReceiver receiver = null;
	
	/**
	 * The receiver is created once per registration cycle; unregisterIPCReciever nulls it so the
	 * next startMatch builds a new one.
	 */
	private void registerIPCReciever() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LogUtils.d(TAG, "received action:"+intent.getAction());
					if (intent.getAction().equals("com.yoosee.ACK_RET_SET_INIT_PASSWORD")) {
						int result = intent.getIntExtra("result", -1);
						// The contactId extra is looked up as a last IP segment; for example, 23
						// finds the device whose local address ends in ".23".
						int contactId = intent.getIntExtra("contactId", -1);
						LogUtils.d(TAG, "ack set init pwd res --"+result+"-"+contactId);
					} else if (intent.getAction().equals("com.yoosee.RET_SET_INIT_PASSWORD")) {	
						int result = intent.getIntExtra("result", -1);
						int contactId = intent.getIntExtra("contactId", -1);
						// Results for devices this search did not find are ignored.
						Device dev = devFound.getFoundDeviceByIP(contactId);
						if (dev != null) {
							LogUtils.d(TAG, "set init pwd res-"+result);
							switch (result) {
								case 0:
									// Result 0 reports the match and then saves the device
									// locally.
									notifyMatched((YooseeIPC) dev);	
									((YooseeIPC) dev).saveLocalData();//保存本地
									break;
								// This code only logs; no match is reported.
								case 43:
									LogUtils.d(TAG, "set init pwd already have!");
									break;
								default:
									LogUtils.d(TAG, "set init pwd err!"+result);
									// Other results retry only while on Wi-Fi; generatePwd keeps
									// the existing password, so the same one is sent again.
									if (NetworkUtils.isWifi(appContext)) {
										configInitPwd((YooseeIPC) dev);
									}
									break;
							}
						}
					}
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yoosee.ACK_RET_SET_INIT_PASSWORD");
		filter.addAction("com.yoosee.RET_SET_INIT_PASSWORD");
		appContext.registerReceiver(receiver, filter);
	}
	
	private void unregisterIPCReciever() {
		if (receiver != null) {
			appContext.unregisterReceiver(receiver);
			receiver = null;
		}	
	}
	
	private void startSmartConnection() {
		// Requires a non-empty SSID and a non-negative type; otherwise nothing is scheduled, and
		// only the finder's timeout ends matching.
		if (!TextUtils.isEmpty(ssid) && type>=0) {
			sdk.InitSmartConnection(null, 1, 1);
			sdk.StartSmartConnection(ssid, pwd, "", type);
			LogUtils.d(TAG, "ssidname=" + ssid + "--type=" + type);
			
			// Timeline for the default run: round 1 sends from 0 s to 20 s, round 2 starts at 25 s
			// and stops at 45 s, and the search ends at 55 s.
			handler.sendEmptyMessageDelayed(MSG_MATCH_STOP, 20 * 1000);
			if (times < 2) {
				handler.sendEmptyMessageDelayed(MSG_MATCH_START, 25 * 1000);
			}
		} else {
			LogUtils.e(TAG, "match invalid params-"+ssid+"-"+type);
		}
	}
	
	private void stopSmartConnection() {
		LogUtils.d(TAG, "stop smart connect-"+times);
		if (sdk != null) {
			sdk.StopSmartConnection();
		}
	}
		
	//-------notify
	/**
	 * notify match finished
	 */
	private void notifyMatchFinished(final List<Device> devicesList) {
		if (wrListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (wrListener != null && shouldNotifyResult) {
						// Cleared before delivery, which also drops any OnMatched posted after the
						// finish.
						shouldNotifyResult = false;
						OnDeviceMatchListener l = wrListener.get();
						if (l != null) {
							l.OnMatchFinished(devicesList);
						}
					}		
				}
			});
		}
	}
	
	/**
	 * notify matched
	 */
	private void notifyMatched(final Device dev) {
		if (wrListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (wrListener != null && shouldNotifyResult) {
						OnDeviceMatchListener l = wrListener.get();
						if (l != null) {
							l.OnMatched(dev);							
						}
					}		
				}
			});
		}
	}
	
	/**
	 * notify matched error
	 */
	private void notifyMatchedErr(final Exception e) {
		if (wrListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (wrListener != null && shouldNotifyResult) {
						OnDeviceMatchListener l = wrListener.get();
						if (l != null) {
							l.onExceptionCaught(e);
						}
					}
				}
			});
		}
	}

	/**
	 * found device
	 */
	@Override
	public void onDeviceFound(Device dev) {
		if (dev instanceof YooseeIPC) {
			final YooseeIPC ipc = (YooseeIPC) dev;
			boolean isExisted;
			// "Existing" means the device is already in the DeviceCenter list.
			if (DeviceCenter.getInstance().indexOfDevice(ipc) >= 0) {
				isExisted = true;
			} else {
				isExisted = false;
			}
			LogUtils.d(TAG, "on dev found-"+ipc+"----"+isExisted);
			// Flags other than 0 and 1 match no case and do nothing.
			switch (ipc.ipcContact.flag) {
				case 0://no pwd
					if (isExisted) {
						reqGetYooseSecureInfo(ipc);
					} else {
						//bind to the current user after a short delay
						Message msg = Message.obtain();
						msg.what = MSG_BINDING;
						msg.obj = ipc;
						// Binding is delayed by one second through MSG_BINDING; stopMatch removes
						// it if it is still pending.
						handler.sendMessageDelayed(msg, 1 * 1000);
					}
					return;
				case 1://has pwd
					if (isExisted) {
						LogUtils.d(TAG, "req ipc2 ecure info#"+ipc.id);
						// A bound device that already has a password counts as matched on a 200
						// status, without a new password being set.
						ipc.reqSecureData(null, new ResultCallback<SecureData>() {
							@Override
							public void onResultCallback(int status, final SecureData data) {
								if (200 == status) {
									notifyMatched(ipc);
								} else {
									LogUtils.w(TAG, "get yoosee jiwei secure data failed !");
								}
							}							
						});
					} else {//has pwd, but not bind
						// An unbound device with a password is only logged.
						LogUtils.w(TAG, "it has pwd, but not bind, The device is NEEDING RESET!!!");
					}
					return;
			}			
		}
	}
	
	/**
	 * find finished
	 */
	@Override
	public void onDeviceFindFinished(List<Device> devs) {
		LogUtils.d(TAG, "on dev found finished-"+devs);
		// Plain stopMatch leaves shouldNotifyResult set, so the finish below is still delivered.
		stopMatch();
		notifyMatchFinished(devs);
	}
	
	/**
	 * find err
	 */
	@Override
	public void onDeviceFindExceptionCaught(BaseRuntimeException ex) {
		LogUtils.e(TAG, "on dev found exception-"+ex);
		notifyMatchedErr(ex);
	}
	
	/**
	 * 向服务端查询安全数据
	 */
	private void reqGetYooseSecureInfo(final YooseeIPC ipc) {
		LogUtils.d(TAG, "req ipc ecure info#"+ipc.id);
		// For a bound device without a password, the secure data is fetched and then the init
		// password is sent; the returned data itself is not read.
		ipc.reqSecureData(null, new ResultCallback<SecureData>() {
			@Override
			public void onResultCallback(int status, SecureData data) {
				if (200 == status) {
					configInitPwd(ipc);	
				} else {
					LogUtils.w(TAG, "get yoosee jiwei secure data failed !");
				}
			}
		});					
	}	
	
	/**
	 * 向服务端更新安全数据
	 * @param ipc
	 */
	private void reqUpdateYooseSecureInfo(final YooseeIPC ipc) {
		LogUtils.d(TAG, "req update ipc secure info#"+ipc.id);
		ipc.reqUpdateSecureData(null, new ResultCallback<Boolean>() {
			@Override
			public void onResultCallback(int status, Boolean data) {
				LogUtils.d(TAG, "req update ipc secure info#"+ipc.id+"-"+status);
				if (200 == status) {
					configInitPwd(ipc);	
				} else {
					LogUtils.w(TAG, "set yoosee jiwei secure data failed !");
				}
			}
		});
	}
	
	/**
	 * binding yoosee device
	 * @param ipc
	 */
	private void bindYooseeIPC(final YooseeIPC ipc) {
		// Without a current user, the binding chain stops here.
		User usr = UserManager.getInstance().getCurrentUserInfo();
		if (usr == null) {
			LogUtils.d(TAG, "bind failed NO USER!");
		} else {
			LogUtils.d(TAG, "try bind device --"+ipc);
			ipc.bindDevice(usr.getValidUserName(), usr.password, "", new OnCallback<String>() {
				@Override
				public void onResultCallback(int status, String data) {
					LogUtils.d(TAG, "bind device res--"+status+"-"+data);
					if (200 == status) {
						bindFamily(ipc);
					}
				}
			});
		}
	}
	
	private void bindFamily(final YooseeIPC ipc){
		String deviceId = ipc.id;
		String app = "YooseeIPC";
		LogUtils.d(TAG, "bind family : "+ipc);
		IFamilyManager familyManager = FamilyFactory.getFamilyManager();
		// Binds to whichever home FamilyUtils reports as current.
		int homeId = FamilyUtils.getCurrentHomeId();
		familyManager.bindDevice(app, deviceId, homeId, new OnCallback<String>() {

			@Override
			public void onResultCallback(int status, String data) {
				LogUtils.d(TAG, "status:" + status + ",data:" + data + "  deviceId: " + ipc.id);
				if (status==200) {
					// The password is generated before the upload, and configInitPwd reuses it,
					// because generatePwd never overwrites a non-empty password.
					generatePwd(ipc);
					reqUpdateYooseSecureInfo(ipc);
				}
			}
		});
	}
	
	/**
	 * init ipc pwd
	 * @param ipc
	 */
	private void configInitPwd(YooseeIPC ipc) {
		generatePwd(ipc);
		String ipcPwd = ipc.ipcContact.contactPassword;
		String ip = ipc.getLocalChannel().ip;
		// The P2P call addresses the device by its last IP segment, the same key the receiver uses
		// to find it again.
		ip = ip.substring(ip.lastIndexOf(".")+1, ip.length());
		P2PHandler.getInstance().setInitPassword(ip, ipcPwd);
	}
	
	/**
	 * generate pwd
	 * @param ipc
	 */
	private void generatePwd(YooseeIPC ipc) {
		if (TextUtils.isEmpty(ipc.ipcContact.contactPassword)) {
			// nextInt(900000000) gives 0 to 899999999, so the password is always nine digits, from
			// "100000000" to "999999999".
			ipc.ipcContact.contactPassword = String.valueOf(100000000 + PWD_RANDOM.nextInt(900000000));
		}
	}
}
