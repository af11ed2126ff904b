/*
 * Discovers cameras on the local network. It runs the ShakeManager search with a main-looper
 * Handler as its callback, and each "device found" message carries an id, flag and address in a
 * Bundle. An id is handled at most once per search: it is resolved from the locally stored
 * devices, or else by a cloud info request. The resulting YooseeIPC gets a LocalChannel holding
 * the found IP and the current Wi-Fi SSID before it is appended to foundDevices and reported. When
 * the search ends, a snapshot of foundDevices goes to the listener; startFind resets both lists,
 * and stopFindOnly silences callbacks that are still queued.
 */
package com.cydalin.business.device.ipc.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.p2p.shake.ShakeManager;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.ipc.bean.GetEDevResPayload;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.ipc.data.Contact;
import com.cydalin.business.device.ipc.interfaces.IIPCCloudService;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.db.bean.DBDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.exception.DeviceFoundException;
import com.cydalin.main.AppContext;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * find yoosee device
 */
public class YooseeIPCFound implements IDeviceFind{
	protected final static String TAG = "YooseeIPC";
	/**
	 * Held weakly, so a collected listener simply receives nothing; each notify re-reads get()
	 * before calling it.
	 */
	private WeakReference<OnDeviceFindListener> wrFindListener;//listener				
	/**
	 * Read when a posted notify runnable runs rather than when it is posted, so clearing it in
	 * stopFindOnly drops results already queued.
	 */
	private boolean shouldNotifyResult = true;//should notify find result  when stopFind not main thread
	private ArrayList<Device> foundDevices = new ArrayList<Device>(10);		
	/**
	 * Ids already passed to reqGetDeviceInfo, which guards against repeat messages while an
	 * asynchronous cloud lookup has not yet put the device into foundDevices.
	 */
	private ArrayList<String> processedIds = new ArrayList<String>(5);
	/**
	 * Search length in milliseconds, handed to ShakeManager on each startFind.
	 */
	private long searchDuration = 5000;
	/**
	 * Bound to the main looper, so both message cases and every posted notify runnable run on the
	 * main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 17://device find finished
				// Copies into an array before wrapping, so the listener's list is not backed by
				// foundDevices, which stopFind and the next startFind clear.
				Device[] deviceArray = new Device[foundDevices.size()];
				List<Device> devicesList = Arrays.asList(foundDevices.toArray(deviceArray));
				notifyFoundFinished(devicesList);
				break;
			case 18://device found
				Bundle bundle = msg.getData();
				String id = bundle.getString("id");				
				// Defaults to 1 when absent; the flag is copied onto the device's contact, and the
				// matcher switches on it.
				int flag = bundle.getInt("flag", 1);
				// Skips ids that are already resolved (foundDevices) or already being resolved
				// (processedIds).
				if (id != null && indexOfFoundDeviceBy(id)<0 && !processedIds.contains(id)) {
					processedIds.add(id);
					FoundDevice foundDevice = new FoundDevice();
					foundDevice.id = id;
					foundDevice.flag = flag;
					// reqGetDeviceInfo calls getHostAddress on this, so every found message needs
					// an address.
					foundDevice.address = (InetAddress) bundle.getSerializable("address");
					LogUtils.d(TAG, "found device "+foundDevice);
					reqGetDeviceInfo(foundDevice);
				}
				break;
			default:
				break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing by default.
			return false;
		}
	});
	//--------
	@Override
	public boolean loadDeviceFindModule(String productId) {
		return true;
	}
	@Override
	public void unloadDeviceFindModule(String productId) {
	}
	@Override
	public void startDeviceFindModule(String productId) {
	}
	@Override
	public void stopDeviceFindModule(String productId) {
	}
	@Override
	public void setFrequency(long frequency) {
	}
	@Override
	public void setFindDuration(long period) {
		// Taken without checks; the value reaches ShakeManager only on the next startFind.
		searchDuration = period;
	}
	//-------
	@Override
	public void startFind(String productId, String captcha) {
	}
	@Override
	public void startFind(String productId) {
		// A search that is already running is left alone, and its lists are not reset.
		if (!ShakeManager.getInstance().isShaking()) {
			shouldNotifyResult = true;
			foundDevices.clear();
			processedIds.clear();
			ShakeManager.getInstance().setSearchTime(searchDuration);
			// Set before shaking so that messages from this search reach this instance's handler.
			ShakeManager.getInstance().setHandler(mHandler);
			ShakeManager.getInstance().shaking();
		}
	}
	@Override
	public void stopFind() {
		// shouldNotifyResult is left unchanged here, but the lists are cleared, so a finish
		// message handled afterwards reports an empty list.
		ShakeManager.getInstance().stopShaking();
		foundDevices.clear();
		processedIds.clear();
	}
	@Override
	public void stopFindOnly() {
		shouldNotifyResult = false;
		stopFind();
	}
	@Override
	public boolean isFinding() {
		return ShakeManager.getInstance().isShaking();
	}
	@Override
	public void setOnDeviceFindListener(OnDeviceFindListener listener) {
		// A null listener is ignored, and the previous one stays registered.
		if (listener != null) {
			wrFindListener = new WeakReference<IDeviceFind.OnDeviceFindListener>(listener);
		}
	}
	//----------find result
	/**
	 * get found device by the last segment of its IP address
	 * @param ip
	 * @return may null
	 */
	public Device getFoundDeviceByIP(int ip) {		
		// Compares the last IP segment as text; for example, ip 23 matches a device whose local
		// channel address ends in ".23".
		int index = indexOfFoundDeviceByIP(String.valueOf(ip));
		return index<0 ? null : foundDevices.get(index);
	}

	/**
	 * get found device by contact id
	 * @param contactId
	 * @return may null
	 */
	public Device getFoundDeviceBy(int contactId) {
		int index = indexOfFoundDeviceBy(String.valueOf(contactId));
		return index<0 ? null : foundDevices.get(index);
	}
	//--------------ipc取得设备信息
	/**
	 * is contained in local
	 * @param foundDevice
	 */
	private void reqGetDeviceInfo(final FoundDevice foundDevice) {		
		// Devices already stored locally are reused instead of asking the cloud.
		List<Device> devs = DBDevice.getInstance().readLocal();
		final YooseeIPC existedIPC = getYooseeIPCInLocal(devs, foundDevice);
		if (null != existedIPC) {			
			LogUtils.d(TAG, "already has ipc device "+existedIPC);
			// Only the in-memory flag of the stored device is updated; nothing is saved here.
			existedIPC.ipcContact.flag = foundDevice.flag;
			{
				LocalChannel localChannel = new LocalChannel(existedIPC);
				localChannel.ip = foundDevice.address.getHostAddress();
				localChannel.gatewayId = NetworkUtils.getWifiSSID(AppContext.getInstance().getApplication());
				existedIPC.addChannel(localChannel);				
			}					
			doWhenIPCFound(existedIPC);
		} else {	
			LogUtils.d(TAG, "req ipc info "+foundDevice);
			IIPCCloudService ipcCloudService = new IPCCloudService();
			// The discovered id is also parsed as an int, so a non-numeric id throws
			// NumberFormatException here.
			ipcCloudService.getEDevInfo(foundDevice.id, Integer.valueOf(foundDevice.id), "1.0",
					new OnCallback<GetEDevResPayload>() {					
						@Override
						public void onResultCallback(int status, GetEDevResPayload data) {
							LogUtils.d(TAG, "req ipc info res "+status+"-"+data);
							// On any other status or a null payload the device is dropped, and
							// because its id stays in processedIds, later messages in the same
							// search skip it.
							if (200 == status && data != null) {			
								// The device id comes from the cloud payload, while the contact id
								// is the discovered id.
								YooseeIPC ipc = new YooseeIPC(data.device_id);
								{
									LocalChannel localChannel = new LocalChannel(ipc);
									localChannel.ip = foundDevice.address.getHostAddress();
									localChannel.gatewayId = NetworkUtils.getWifiSSID(AppContext.getInstance().getApplication());
									ipc.addChannel(localChannel);	
								}	
								ipc.ipcContact = new Contact();
								ipc.ipcContact.contactId = foundDevice.id;
								ipc.ipcContact.flag = foundDevice.flag;
								doWhenIPCFound(ipc);
							}
						}
					});
		}		
	}
	
	/**
	 * contained in local
	 * @param devs
	 * @param foundDevice
	 * @return
	 */
	private YooseeIPC getYooseeIPCInLocal(List<Device> devs, FoundDevice foundDevice) {
		// No local devices means null, which sends the caller to the cloud lookup.
		if (devs == null || devs.isEmpty()) {
			return null;
		}
		for (Device devTemp : devs) {
			if (!(devTemp instanceof YooseeIPC)) {
				continue;
			}
			// Stored devices are matched by contactId; entries without a contact are skipped.
			if (((YooseeIPC) devTemp).ipcContact != null) {
				String contactId = ((YooseeIPC) devTemp).ipcContact.contactId;
				if (foundDevice.id.equals(contactId)) {
					return (YooseeIPC) devTemp;
				}
			}
		}
		return null;
	}
	//----
	
	/**
	 * append ipc device to found list
	 * @param ipc
	 */
	private void doWhenIPCFound(YooseeIPC ipc) {
		// Duplicate detection relies on the device class's equals.
		if (!foundDevices.contains(ipc)) {
			foundDevices.add(ipc);
			notifyFound(ipc);
		}
	}
	//------utils
	/**
	 * 计算IP地址最后的一段数字
	 * @param ip last segment of the IP address
	 * @return no <0
	 */
	private int indexOfFoundDeviceByIP(String ip) {
		int index = -1;
		for (int i = 0; i < foundDevices.size(); i++) {
			// The cast holds because doWhenIPCFound is the only adder and takes YooseeIPC.
			YooseeIPC dev = ((YooseeIPC)foundDevices.get(i));
			String localIp =  dev.getLocalChannel().ip;
			// An address such as "a.b.c.105" yields "105"; without a dot, lastIndexOf returns -1
			// and the whole string is used.
			String lastSegment = localIp.substring(localIp.lastIndexOf(".") + 1, localIp.length());
			if (ip.equals(lastSegment)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * index of found device
	 * @param contactId
	 * @return no <0
	 */
	private int indexOfFoundDeviceBy(String contactId) {
		int index = -1;
		for (int i = 0; i < foundDevices.size(); i++) {
			YooseeIPC dev = ((YooseeIPC)foundDevices.get(i));
			// ipcContact is non-null for every entry, because both paths in reqGetDeviceInfo set
			// or check it before adding.
			if (contactId.equals(dev.ipcContact.contactId)) {
				index = i;
				break;
			}
		}
		return index;
	}
	//-------notify
	/**
	 * notify found finished
	 */
	private void notifyFoundFinished(final List<Device> devicesList) {
		if (wrFindListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again at run time, so a stopFindOnly between the post and the run
					// suppresses the callback.
					if (wrFindListener != null && shouldNotifyResult) {
						OnDeviceFindListener l = wrFindListener.get();
						if (l != null) {
							l.onDeviceFindFinished(devicesList);
						}
					}					
				}
			});
		}
	}
	
	/**
	 * notify found
	 */
	private void notifyFound(final Device dev) {
		if (wrFindListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (wrFindListener != null && shouldNotifyResult) {
						OnDeviceFindListener l = wrFindListener.get();
						if (l != null) {
							l.onDeviceFound(dev);
						}
					}					
				}
			});
		}
	}
	
	/**
	 * notify found error 
	 */
	private void notifyFoundErr(final Exception e) {
		if (wrFindListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (wrFindListener != null || shouldNotifyResult) {
						OnDeviceFindListener l = wrFindListener.get();
						if (l != null) {
							l.onDeviceFindExceptionCaught(new DeviceFoundException(-1,e.toString()));
						}
					}					
				}
			});
		}
	}
	//-----------static internal class	
	private static class FoundDevice {
		public String id;
		public int flag;
		public InetAddress address;
		@Override
		public String toString() {
			return "FoundDevice [id=" + id + ", flag=" + flag + ", address=" + address + "]";
		}
	}
}
