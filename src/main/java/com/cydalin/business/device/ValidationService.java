/*
 * Android service that finds the first CBox in DeviceCenter and runs a CBoxVerifier thread against
 * it, to decide whether the app or the CBox firmware should be upgraded. The verifier first reads
 * the CBox real-time status, using stored device info or up to three live queries. It reports type
 * 1 when the gateway needs a newer app. Otherwise it polls the firmware version about every five
 * seconds and reports type 0 with the version, or with null once retries run out. onVersionGot
 * turns a report into an upgrade broadcast and stops the service. Listeners registered in onCreate
 * restart or stop the verifier as the CBox connects, disconnects or is removed.
 */
package com.cydalin.business.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.cydalin.business.device.upgrade.UpgradeValidator;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxStatusResPayload;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.ServiceUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备后台升级检测服务：关注网关连接状态，获取网关固件版本及其依赖的App版本，并通知升级
 */
@Deprecated
public class ValidationService extends Service implements MonitorHost.ConnectStateListener, CBoxCallback, IDeviceSourceOperation.DeviceRemovedListener {

	private static final String TAG = "ValidationService";
	/**
	 * Null until onStartCommand finds a gateway; connection callbacks ignore events while it is
	 * null.
	 */
	private CBox cbox = null;



	/**
	 * A stopped verifier is replaced rather than restarted, because a Java Thread can be started
	 * only once.
	 */
	private CBoxVerifier verifier;


	private void registerListeners() {
		DeviceCenter.getInstance().addOnConnectionChangeListener(this);
		DeviceCenter.getInstance().addOperationListener(this);
	}

	/**
	 * Stops any current thread, then creates and starts a fresh one, which also brings a fresh
	 * listener reference, since a verifier clears its listener after reporting.
	 */
	private void restartVerifier() {
		if (null != verifier) {
			verifier.stopVerifying();
		}
		verifier = new CBoxVerifier(cbox, this);
		verifier.startVerifying();
	}


	/**
	 * Uses only the first CBox returned. A null or empty list, or a first entry that is not a
	 * CBox, gives false and leaves cbox unchanged.
	 */
	private boolean findCBox()  {
		List<DeviceBase> list = DeviceCenter.getInstance().getDevicesByClass(CBox.class);
		if(list == null || list.isEmpty()){
			return false;
		}
		DeviceBase deviceBase = list.get(0);
		if(deviceBase != null && deviceBase instanceof CBox){
			cbox = (CBox)deviceBase;
			return true;
		}
		return false;
	}

	private void unregisterListeners() {
		DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
		DeviceCenter.getInstance().removeOperationListener(this);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		SpLogger.logDebug(TAG, "onCreate:");
		registerListeners();
	}

	@Override
	public void onDestroy() {
		SpLogger.logDebug(TAG, "onDestroy");
		unregisterListeners();
		if (null != verifier) {
			verifier.stopVerifying();
			verifier = null;
		}
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs before any early return, so every start command promotes the service to the
		// foreground.
		ServiceUtils.promoteToForeground(this);
		// Before the app is initialized, the service neither looks for a gateway nor calls
		// stopSelf.
		if (!App.getInstance().isInitialized()) {
			return START_NOT_STICKY;
		}
		boolean needStart = findCBox();
		SpLogger.logDebug(TAG, "onStartCommand:" + needStart);
		if (!needStart) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Each start command with a CBox present replaces the running verifier, so checking begins
		// again with the retry count at zero.
		restartVerifier();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onConnectState(DeviceMonitor monitor, DeviceConnectState newState, String desc, Querying.QueryResultType type) {
		// Events that arrive before a gateway is found, or that lack device or id, are dropped.
		if(monitor == null || cbox == null || monitor.device == null || monitor.device.id == null){
			return;
		}
		SpLogger.logDebug(TAG, "target:" + monitor + "state:" + newState);
		if (cbox.id.equals(monitor.device.id)) {
			// On Connected, a new verifier starts only if none exists or the current one has
			// stopped. Any other state, null included, stops the verifier but keeps the object, so
			// the next Connected event sees running false and restarts it.
			if (newState != null && newState == DeviceConnectState.Connected) {
				SpLogger.logDebug(TAG, "init cbox");
				if (null == verifier || !verifier.running.get()) {
					restartVerifier();
				}
			} else {
				if (null != verifier) {
					verifier.stopVerifying();
				}
			}
		}
	}


	@Override
	public void onDeviceRemoved(DeviceBase device) {
		SpLogger.logDebug(TAG, "onDeviceRemoved:" + device);
		// Removal of some other device, or any missing id, is ignored.
		if (cbox == null || device == null || cbox.id == null || device.id == null) {
			return;
		}
		if (cbox.id.equals(device.id)) {
			if (null != verifier) {
				verifier.stopVerifying();
				// Clearing verifier lets a later Connected event for the same id create a new one.
				verifier = null;
			}
		}
	}

	/**
	 * type 为 0 表示网关固件版本结果，为 1 表示需要升级App
	 */
	@Override
	public void onVersionGot(CBox cbox, String version, int type) {
		SpLogger.logDebug(TAG, "onCboxVerGot:" + version + " tyep:" + type);
		// For a firmware report, a broadcast goes out only when UpgradeValidator judges the
		// version worth upgrading; the version is null when the verifier gave up.
		if (type == 0) {
			if (UpgradeValidator.checkCboxUpgrade(this, version)) {
				UpgradeValidator.sendCboxUpgradeBroadcast(this, cbox.id, version);
			}
		} else if (type == 1) {
			// For type 1 the verifier passes a null version.
			UpgradeValidator.sendAppUpgradeBroadcast(this, version);
		}
		// Any report ends the service, whatever its type; onDestroy then stops the verifier.
		stopSelf();
	}

	/**
	 * One-shot worker thread. running drives the loop, queryPending requests the single status
	 * check at start, and waitingForUpgrade switches on firmware polling. The listener is cleared
	 * after a report, so later reports find null and are skipped.
	 */
	public static class CBoxVerifier extends Thread {
		private CBoxCallback listener;
		/**
		 * -1 marks that no firmware request has been sent yet, so the first poll goes out at once.
		 */
		private long lastCheckTime = -1;
		private AtomicBoolean running = new AtomicBoolean(false);
		private AtomicBoolean waitingForUpgrade = new AtomicBoolean(false);
		private AtomicBoolean queryPending = new AtomicBoolean(false);
		private CBox cbox;
		/**
		 * Written by the firmware request callback and read by the polling loop.
		 */
		private volatile int retryCount = 0;

		public CBoxVerifier(CBox cbox, CBoxCallback listener) {
			this.cbox = cbox;
			this.listener = listener;
		}

		@Override
		public void run() {
			while (running.get()) {
				if (null == cbox) {
					SpLogger.logDebug(TAG, "cbox is null");
					running.set(false);
					break;
				}
				// The status check runs once per start; any live queries it triggers continue
				// asynchronously after queryPending is cleared.
				if (queryPending.get()) {
					checkRealTimeStatus();
					queryPending.set(false);
				}
				if (waitingForUpgrade.get()) {
					long curTime = SystemClock.elapsedRealtime();
					// Example: a request at 10000 ms elapsed time blocks another until a pass
					// after 15000 ms; the five-second sleep below makes the next pass land just
					// past that mark.
					if (lastCheckTime < 0 || (curTime - lastCheckTime) > 5000L) {
						SpLogger.logDebug(TAG, "check:" + retryCount);
						// retryCount counts failed replies, so requests keep going until eleven
						// failures have been counted.
						if (retryCount <= 10) {
							requestFirmwareVersion();
						} else {
							// Giving up still reports, as type 0 with a null version, before
							// stopping.
							notifyListener(null, 0);
							stopVerifying();
						}
						try {
							// stopVerifying interrupts this sleep; the exception is only logged,
							// and the loop ends on its next running check.
							Thread.sleep(5000L);
						} catch (InterruptedException e) {
							SpLogger.logError(TAG, "cboxthread error" + e.getMessage());
						}
					}
				}
			}
		}

		private void requestFirmwareVersion() {
			// A gateway that is not remotely connected ends verification instead of using up a
			// retry.
			if (!cbox.isRemoteConnected()) {
				stopVerifying();
				return;
			}
			// Stamped when the request is sent, so the interval is measured from send time, not
			// from the reply.
			lastCheckTime = SystemClock.elapsedRealtime();
			cbox.reqFirmwareVer("firmware", new ResultCallback<String>() {
				@Override
				public void onResultCallback(int status, String msg) {
					SpLogger.logDebug(TAG, "reqVer cbox:" + cbox + "status:" + status + "data:" + msg);
					// Success needs status 200 and a non-null body; the body is passed on as the
					// firmware version.
					if (200 == status && null != msg) {
						notifyListener(msg, 0);
						stopVerifying();
					} else {
						// Any other outcome only raises the count; the loop decides when to send
						// again.
						retryCount++;
					}
				}
			});

		}

		private void checkRealTimeStatus() {
			// Tries the status stored in DeviceCenter first; a null payload falls back to live
			// queries starting at attempt 0.
			CBoxStatusResPayload payload = (CBoxStatusResPayload) cbox.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceInfo(cbox.id));
			if (null == payload) {
				queryStatus(0);
				return;
			}
			// With a stored payload, the app dependency is checked only in verify mode 1; any
			// other mode starts firmware polling directly. Live replies in queryStatus are checked
			// whatever the mode.
			if (App.getInstance().getConfig().getAppVerifyMode() == 1) {
				if (UpgradeValidator.isAppNeedUpgrade(payload.dep_app_ver)) {
					if (null != listener) {
						listener.onVersionGot(cbox, null, 1);
						// Clearing the listener keeps any later report from reaching the service.
						listener = null;
					}
					waitingForUpgrade.set(false);
					stopVerifying();
				} else {
					waitingForUpgrade.set(true);
				}
			} else {
				waitingForUpgrade.set(true);
			}

		}

		private void notifyListener(String version, int type) {
			CBoxCallback target;
			// The swap happens under the lock, so when two threads report at once only one of them
			// gets the listener; the callback itself runs outside the lock.
			synchronized (this) {
				target = listener;
				listener = null;
			}
			if (null != target) {
				target.onVersionGot(cbox, version, type);
			}
		}

		public void stopVerifying() {
			// Only the first call acts: clearing running ends the loop, and interrupt wakes a pass
			// that is sleeping.
			if (running.get()) {
				running.set(false);
				interrupt();
			}
		}

		public void startVerifying() {
			// running is set before start() so the loop does not exit on its first check. Calling
			// start() a second time on the same thread throws IllegalThreadStateException, which
			// is why restartVerifier builds a new instance.
			if (!running.get()) {
				running.set(true);
				waitingForUpgrade.set(false);
				queryPending.set(true);
				start();
				retryCount = 0;
			}
		}


		private void queryStatus(final int index) {
			// index counts failed live queries. Attempts 0, 1 and 2 are made; index 3 skips the
			// app check and moves to firmware polling.
			if (index > 2) {
				waitingForUpgrade.set(true);
				return;
			}
			// A disconnected gateway ends verification, not just this query.
			if (!cbox.isRemoteConnected()) {
				stopVerifying();
				return;
			}
			cbox.queryRealTimeStatus(new ResultCallback<String>() {
				@Override
				public void onResultCallback(int status, String data) {
					SpLogger.logDebug(TAG, "query status:" + status + " data:" + data);
					if (200 == status && null != data) {
						CBoxStatusResPayload payload = (CBoxStatusResPayload) cbox.transformRealTimeStatus(data);
						// A parsed payload that needs a newer app reports type 1 and stops. A
						// payload that does not need one, or that fails to parse, switches to
						// firmware polling.
						if (null != cbox && null != payload && UpgradeValidator.isAppNeedUpgrade(payload.dep_app_ver)) {
							if (null != listener) {
								listener.onVersionGot(cbox, null, 1);
								listener = null;
							}
							waitingForUpgrade.set(false);
							stopVerifying();
						} else {
							waitingForUpgrade.set(true);
						}
					} else {
						// A non-200 or empty reply retries at once with the next index, with no
						// delay.
						queryStatus(index + 1);
					}
				}
			});
		}
	}
}
