/*
 * Controller for one smart outlet that sits between DeviceCenter events and a DeviceHandler
 * delegate. bindDevice looks up the device, start() registers four DeviceCenter listeners, reports
 * the device and queries status, and stop() removes the listeners. The cached outletStatus is the
 * shared state: query replies, pushed packets, named-attribute updates and successful commands all
 * pass through handleStatus, which stores the status and forwards it only while the device is
 * connected. start() needs bindDevice to have found an OutletDevice first, because queryStatus
 * calls device directly.
 */
package com.cydalin.spotmau.dev.outlet;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.DeviceHandler;
import com.cydalin.spotmau.dev.outlet.bean.OutletChannel;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;

import java.util.List;

/**
 * 智能插座
 */
public class OutletController implements OutletApi, MonitorHost.PacketListener,
		MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener, IDeviceSourceOperation.DeviceAddedListener {
	public static final String TAG = "Outlet$" + OutletController.class.getSimpleName();
	/**
	 * Every listener callback and status update ends up here; onStart and onStop are only
	 * forwarded to it.
	 */
	private DeviceHandler delegate;
	private OutletDevice device;
	/**
	 * Null until the first status arrives. Command callbacks edit it in place before it is
	 * re-sent.
	 */
	private OutletStatus outletStatus;


	public OutletController(DeviceHandler delegate) {
		super();
		this.delegate = delegate;
	}

	private OutletDevice findDevice(String devId) {
		OutletDevice dev = null;
		// Returns null for an empty id, an unknown id, or a device that is not an OutletDevice.
		if (!StringUtils.isEmpty(devId)) {
			DeviceBase searchDev = DeviceCenter.getInstance().getDevice(devId);
			if (searchDev instanceof OutletDevice)
				dev = (OutletDevice) searchDev;
		}
		return dev;
	}

	public int getChannelStatus(String channelKey) {
		// -1 means unknown: no cached status, no channels, or no channel with this key.
		int status = -1;
		if (outletStatus != null && outletStatus.channels != null && !outletStatus.channels.isEmpty()) {
			OutletChannel channel = findChannel(channelKey);
			if (channel != null) {
				status = channel.chstatus;
			}
		}
		return status;
	}

	private OutletChannel findChannel(String channelKey) {
		if (outletStatus != null && outletStatus.channels != null && !outletStatus.channels.isEmpty()) {
			if (outletStatus.channels != null) {
				for (OutletChannel channel : outletStatus.channels) {
					// The first channel whose ch equals the key wins, so duplicate keys after it
					// are never reached.
					if (channel.ch.equals(channelKey)) {
						return channel;
					}
				}
			}
		}
		return null;
	}

	/**
	 * These four registrations must match the four removals in unregisterListeners, or this
	 * controller keeps receiving events after stop().
	 */
	private void registerListeners() {
		DeviceCenter.getInstance().addOnDeviceEventListener(this);
		DeviceCenter.getInstance().addOnRealtimeStateListener(this);
		DeviceCenter.getInstance().addDeviceAddListener(this);
		DeviceCenter.getInstance().addOnConnectionChangeListener(this);// onConnectState
	}

	/**
	 * 主动去查询一次
	 */
	private void queryStatus() {
		ResultCallback callback = new ResultCallback<JsonPayload2>() {
			@Override
			public void onResultCallback(int code, JsonPayload2 data) {
				SpLogger.logDebug(TAG, "query status callback status:" + code + ",data:" + data);
				// Only a 200 reply carrying an OutletStatus updates the cache; any other reply is
				// just logged.
				if (200 == code && data != null && data instanceof OutletStatus) {
					handleStatus((OutletStatus) data, null);
				}
			}
		};
		// The regular query is used once a status is cached, and the Now variant while none exists
		// yet.
		if (outletStatus != null) {
			SpLogger.logDebug(TAG, "start query status");
			device.queryRealTimeStatusPayload(callback);
		} else {
			SpLogger.logDebug(TAG, "start query status now");
			device.queryRealTimeStatusPayloadNow(callback);
		}
	}

	private void unregisterListeners() {
		DeviceCenter.getInstance().removeOnDeviceEventListener(this);
		DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
		DeviceCenter.getInstance().removeDeviceAddListener(this);
		DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
	}

	/**
	 * 切换夜灯状态
	 */
	public void toggleNightLight() {
		// A null light_status or any value other than 1 counts as off, so the toggle sends 1.
		if (outletStatus != null && outletStatus.light_status != null && outletStatus.light_status == 1) {
			controlNightLight(0);
		} else {
			controlNightLight(1);
		}
	}

	/**
	 * These calls only forward to the delegate; the controller uses onStart as its disconnected
	 * signal and onStop as its connected signal.
	 */
	@Override
	public void onStart() {
		delegate.onStart();
	}

	@Override
	public void onStop() {
		delegate.onStop();
	}

	/**
	 * toggle 开关
	 */
	public void toggleChannel(String channelKey) {
		if (device == null) {
			return;
		}
		// An unknown channel (-1) is treated as off, so toggling it sends 1 (open).
		int channelStatus = getChannelStatus(channelKey);
		if (1 == channelStatus) {
			controlChannel(channelKey, 0);
		} else {
			controlChannel(channelKey, 1);
		}
	}

	/**
	 * 绑定设备
	 */
	public void bindDevice(String devId) {
		// device may become null here; onDeviceAdded still forwards it, and a null device counts
		// as disconnected, which triggers onStart.
		device = findDevice(devId);
		final OutletDevice outlet = device;
		onDeviceAdded(outlet);
		if (!isDeviceConnected()) {
			onStart();
		}
	}

	public OutletDevice getDevice() {
		return device;
	}

	/**
	 * 控制某一路
	 */
	public void controlChannel(final String channelKey, final int channelStatus) {
		// Example: when connected, controlChannel("1", 1) calls openTheOutlet(["1"]), and a 200
		// reply sets the cached channel's chstatus to 1 and re-sends the status. Any other code
		// reports -2. When disconnected, no command is sent; -1 is reported and then onStart is
		// called.
		if (isDeviceConnected()) {
			SpLogger.logDebug(TAG, "start control channel:" + channelKey + ",channelStatus=" + channelStatus + ",devId=" + device.id);
			ResultCallback callback = new ResultCallback<Boolean>() {
				@Override
				public void onResultCallback(int code, Boolean data) {
					SpLogger.logDebug(TAG, "control callback status:" + code + " ,channel:" + channelKey + ",channelStatus="
							+ channelStatus + ",devId=" + device.id);
					if (200 == code) {
						OutletChannel channel = findChannel(channelKey);
						if (channel != null) {
							// The cache is updated from the command reply rather than from a
							// device report. A key missing from the cache produces no status
							// update.
							channel.chstatus = channelStatus;
							handleStatus(outletStatus, null);
						}
					} else {
						OutletController.this.onStateChange(-2);//状态改变
					}
				}
			};
			if (1 == channelStatus) {
				device.openTheOutlet(new String[]{channelKey}, callback);
			} else {
				device.closeTheOutlet(new String[]{channelKey}, callback);
			}
		} else {
			onStateChange(-1);
			onStart();
		}
	}

	/**
	 * Listeners are registered before the query so that a push arriving while the query is in
	 * flight still reaches handleStatus.
	 */
	public void start() {
		registerListeners();
		onDeviceAdded(getDevice());
		queryStatus();
	}

	/**
	 *
	 * @param lightStatus 0 关  1开
	 */
	public void controlNightLight(final int lightStatus) {
		if (isDeviceConnected()) {
			SpLogger.logDebug(TAG, "start control night light nightLightStatus=" + lightStatus + ",devId=" + device.id);
			ResultCallback callback = new ResultCallback<Boolean>() {
				@Override
				public void onResultCallback(int code, Boolean data) {
					SpLogger.logDebug(TAG, "control night light callback status:" + code + ",nightLightStatus="
							+ lightStatus + ",devId=" + device.id);
					if (200 == code) {
						// Without a cached status, a successful command is not reflected to the
						// delegate.
						if (outletStatus != null) {
							outletStatus.light_status = lightStatus;
							handleStatus(outletStatus, null);
						}
					} else {
						OutletController.this.onStateChange(-2);
					}
				}
			};
			// Only 0x01 opens the light; every other value, including 2, closes it.
			if (0x01 == lightStatus) {
				device.openTheOutletLigth(callback);
			} else {
				device.closeTheOutletLigth(callback);
			}
		} else {
			onStateChange(-1);
			onStart();
		}
	}

	public boolean isDeviceConnected() {
		// A null device counts as disconnected.
		return device != null && device.isRemoteConnected();
	}

	@Override
	public void onDeviceAdded(OutletDevice device) {
		delegate.onDeviceAdded(device);
	}

	public void stop() {
		unregisterListeners();
	}

	@Override
	public void onDeviceRemoved(OutletDevice device) {
		delegate.onDeviceRemoved(device);
	}

	@Override
	public void handleStatus(OutletStatus deviceStatus, List<String> diffAttributes) {
		// The status is cached even while disconnected, so onConnectState can replay it when the
		// connection returns.
		outletStatus = deviceStatus;
		if (isDeviceConnected()) {
			delegate.handleStatus(outletStatus, diffAttributes);
		}
	}

	@Override
	public void onStateChange(int state) {
		delegate.onStateChange(state);
	}
	
	@Override
	public void onPacket(CoapMessage message) {
		if (device == null) {
			return;
		}
		// Packets for other devices are ignored. A matching packet received while disconnected
		// triggers onStart instead of a status update.
		if (device.id != null && device.id.equals(message.devId)) {
			SpLogger.logDebug(TAG, "on device event notified notification:" + message);
			if (isDeviceConnected()) {
				if (message.payload != null && message.payload instanceof OutletStatus) {
					handleStatus((OutletStatus) message.payload,null);
				}
			} else {
				onStart();
			}
		}
	}

	@Override
	public void onNamedAttributes(DeviceMonitor monitor, String jsData, List<String> diffKeys) {
		// Only a missing monitor, monitor device or bound device reaches the error log. A
		// different device id returns silently.
		if (monitor != null && monitor.device != null && device != null) {
			if (device.id != null && device.id.equals(monitor.device.id)) {
				SpLogger.logDebug(TAG, "on real time state updated jsState:" + jsData + ",changedKeys:" + diffKeys);
				if (isDeviceConnected()) {
					if (!TextUtils.isEmpty(jsData)) {
						handleStatus((OutletStatus) device.transformRealTimeStatus(jsData), diffKeys);
					}
				} else {
					onStart();
				}
			}
			return;
		}
		SpLogger.logDebug(TAG, "on real time state updated error return!!!");
	}

	@Override
	public void onConnectState(DeviceMonitor monitor, DeviceConnectState state, String errMsg, Querying.QueryResultType queryType) {
		// Unlike the other listeners, this expects a bound device and a monitor with a device,
		// because it dereferences both without checks.
		if(monitor.device.id.equals(device.id)) {
			SpLogger.logDebug(TAG, "on connect changed state:" + state + ",jsState:" + errMsg);
			if(DeviceConnectState.Disconnected == state){//设备无连接
				onStart();
			}else{// 设备连接
				// Any state other than Disconnected counts as connected: the delegate gets onStop,
				// then the cached status is replayed through the connected check.
				onStop();
				handleStatus(outletStatus, null);
			}
		}
	}

	@Override
	public void onDeviceUpdated(DeviceBase dev) {
		// Only an update for the bound device, matched by equals, is re-reported through
		// onDeviceAdded.
		if(dev!=null && dev.equals(device)) {
			SpLogger.logDebug(TAG, "on device changed devId:" + dev.id);
			onDeviceAdded(device);
		}
	}

}
