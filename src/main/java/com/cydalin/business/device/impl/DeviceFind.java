/*
 * Finds devices on the local network by sending a CoAP finding request over UDP, again and again,
 * to a configured broadcast or host address and port, and collecting the replies. startFind
 * records the product id and captcha, clears the found set and raises the shared finding flag. It
 * then starts a sender thread and a receiver thread that share one DatagramSocket, and schedules a
 * Timer that calls stopFind after the find duration. The receiver parses each reply, stamps the
 * device's local channel with the current Wi-Fi SSID and a Connected state, and reports each new
 * device once. stopFind lowers the flag, posts the collected list as the result, closes the socket
 * and drops the threads, so the next search rebuilds them. Listener callbacks are posted to the
 * main looper and are suppressed once stopFindOnly has run.
 */
package com.cydalin.business.device.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CFindResPayload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.exception.DeviceFoundException;
import com.cydalin.main.AppContext;
import com.cydalin.spotmau.main.App;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceFind implements IDeviceFind {

	private static final String TAG = "DeviceFind";
	/**
	 * Default target port, replaced by the port part of the configured host when one is given.
	 */
	private final int BROADCAST_INT_PORT = 8090;
	private int mFindPort = BROADCAST_INT_PORT;
	private final int PACKET_SEND_PERIOD = 2000;
	/**
	 * Default search length of 40 seconds; setFindDuration ignores values of zero or less.
	 */
	private long mFindDuration = 40 * 1000L;
	private long mFrequency = PACKET_SEND_PERIOD;

	/**
	 * Read and written by the receiver thread and by stopReceive, so every access synchronizes on
	 * the set itself; duplicates are detected through Device equality.
	 */
	private HashSet<Device> mFoundDevices = new HashSet<Device>(10);
	private DatagramSocket mDatagramSocket;
	private PacketReceiveThread mPacketReceiveThread;
	private PacketSendThread mPacketSendThread;
	private OnDeviceFindListener mFindListener;

	private InetAddress mBroadAddress;
	/**
	 * Polled by both thread loops; lowering it is how the loops are told to end.
	 */
	private AtomicBoolean mIsFinding;
	/**
	 * Set to false only by stopFindOnly; the posted runnables check it when they run, so callbacks
	 * already queued are dropped too.
	 */
	private boolean mShouldNotifyResult = true;
	private Handler mHandlerMain;

	private Timer mTimerTimeout;
	private String mCaptcha;
	private int mProductId;

	/**
	 * The socket and both threads are made here, and again by a search started after stopFind
	 * dropped them (openSocket).
	 */
	public DeviceFind() {
		mIsFinding = new AtomicBoolean(false);
		mHandlerMain = new Handler(Looper.getMainLooper());
		try {
			// The flavor's deviceFindHost: "address" or "address:port" (default the broadcast address).
			String[] target = App.getInstance().getConfig().getDeviceFindHost().split(":");
			mBroadAddress = InetAddress.getByName(target[0]);
			if (target.length > 1) {
				mFindPort = Integer.parseInt(target[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "Init Error");
			return;
		}
		openSocket();
	}

	/**
	 * Makes the socket and both threads. If that fails, the fields stay null and the null checks
	 * further down skip them.
	 */
	private void openSocket() {
		try {
			mDatagramSocket = new DatagramSocket();
			mPacketReceiveThread = new PacketReceiveThread();
			mPacketSendThread = new PacketSendThread();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.d(TAG, "Init Error");
		}
	}

	@Override
	public boolean loadDeviceFindModule(String productId) {
		return true;
	}

	@Override
	public void unloadDeviceFindModule(String productId) {
		// do nothing
	}

	@Override
	public void startDeviceFindModule(String productId) {
		// do nothing
	}

	@Override
	public void stopDeviceFindModule(String productId) {
		// do nothing
	}

	@Override
	public void setFindDuration(long period) {
		if (period > 0) {
			mFindDuration = period;
		}
	}

	@Override
	public void startFind(String productId) {
		startFindInternal(productId, null);
	}

	@Override
	public boolean isFinding() {
		return mIsFinding.get();
	}

	@Override
	public void startFind(String productId, String captcha) {
		startFindInternal(productId, captcha);
	}

	private void startFindInternal(String productId, String captcha) {
		// A non-numeric id makes Integer.valueOf throw NumberFormatException; negative ids are
		// clamped, so "-5" becomes product 0.
		int proId = Integer.valueOf(productId);
		if (proId < 0) {
			proId = 0;
		}
		mProductId = proId;
		if (captcha == null) {
			captcha = "";
		}
		mCaptcha = captcha;
		synchronized (mFoundDevices) {
			// Cleared so that devices from an earlier search are reported again in this one.
			mFoundDevices.clear();
		}
		mIsFinding.set(true);
		// stopFind nulls the socket and threads; openSocket builds fresh Thread objects, because a
		// Thread can only be started once.
		if (mDatagramSocket == null) {
			openSocket();
		}
		// A repeat call during a running search keeps the live threads, and only the timeout is
		// rearmed.
		if (mPacketSendThread != null && !mPacketSendThread.isAlive()) {
			mPacketSendThread.start();
		}
		if (mPacketReceiveThread != null && !mPacketReceiveThread.isAlive()) {
			mPacketReceiveThread.start();
		}
		// Cancels any earlier timeout so it cannot end this new search early.
		if (mTimerTimeout != null) {
			mTimerTimeout.cancel();
		}
		mTimerTimeout = new Timer("DeviceFind" + System.currentTimeMillis());
		// stopFind runs on the timer's own thread, not on the main looper.
		mTimerTimeout.schedule(new TimerTask() {
			@Override
			public void run() {
				stopFind();
			}
		}, mFindDuration);
	}

	@Override
	public void stopFind() {
		LogUtils.d(TAG, "stopFind...");
		mIsFinding.set(false);
		// The receiver's stopReceive posts the result list first; closing the socket afterwards
		// unblocks receive() with an exception, which is not reported because the flag is already
		// false.
		if (mPacketReceiveThread != null) {
			mPacketReceiveThread.stopReceive();
		}
		if (mPacketSendThread != null) {
			mPacketSendThread.stopReceive();
		}
		if (mDatagramSocket != null) {
			mDatagramSocket.close();
		}
		// Dropping the references lets the next startFind see a null socket and rebuild
		// everything.
		mPacketReceiveThread = null;
		mPacketSendThread = null;
		mDatagramSocket = null;
		if (mTimerTimeout != null) {
			mTimerTimeout.cancel();
			mTimerTimeout = null;
		}
	}

	@Override
	public void stopFindOnly() {
		mShouldNotifyResult = false;
		stopFind();
	}

	@Override
	public void setFrequency(long frequency) {
		if (frequency > 0) {
			mFrequency = frequency;
		}
	}

	@Override
	public void setOnDeviceFindListener(OnDeviceFindListener l) {
		this.mFindListener = l;
	}

	private void notifyFindFinish(final List<Device> devicesList) {
		if (mFindListener != null) {
			// Posting moves listener calls onto the main thread whatever thread found the result.
			mHandlerMain.post(new Runnable() {
				public void run() {
					if (mFindListener != null && mShouldNotifyResult) {
						mFindListener.onDeviceFindFinished(devicesList);
					}
				}
			});
		}
	}
	
	private void notifyDeviceFindErr(final DeviceFoundException e) {
		if (mFindListener != null) {
			mHandlerMain.post(new Runnable() {
				public void run() {
					if (mFindListener != null && mShouldNotifyResult) {
						mFindListener.onDeviceFindExceptionCaught(e);
					}
				}
			});
		}
	}

	private void notifyDeviceFound(final Device device) {
		if (mFindListener != null) {
			mHandlerMain.post(new Runnable() {
				public void run() {
					if (mFindListener != null && mShouldNotifyResult) {
						mFindListener.onDeviceFound(device);
					}
				}
			});
		}
	}

	class PacketReceiveThread extends Thread {
		public void stopReceive() {
			List<Device> devicesList;
			synchronized (mFoundDevices) {
				// The list is a snapshot taken under the lock; Arrays.asList gives a fixed-size
				// list.
				Device[] deviceArray = new Device[mFoundDevices.size()];
				devicesList = Arrays.asList(mFoundDevices.toArray(deviceArray));
			}
			notifyFindFinish(devicesList);
		}

		@Override
		public void run() {
			LogUtils.d(TAG, "run:1.mIsFinding.get()=" + mIsFinding.get());
			while (mIsFinding.get()) {
				try {
					DatagramPacket inPacket = new DatagramPacket(new byte[1024], 1024);
					// The socket may have been closed and nulled by stopFind between iterations.
					if (mDatagramSocket == null || mDatagramSocket.isClosed()) {
						return;
					}
					mDatagramSocket.receive(inPacket);
					// A datagram that arrives after the search ended is dropped rather than
					// reported.
					if (!mIsFinding.get()) {
						return;
					}
					int len = inPacket.getLength();
					// Packets under 13 bytes are thrown as errors, so they reach the catch below
					// and are reported while searching.
					if (len < 13 || len > (65536 - 2)) {
						throw new Exception("Socket data len exception: len=" + len);
					}
					// Copies only the received bytes out of the 1024-byte buffer, so the parser
					// sees the exact payload.
					byte[] data = new byte[inPacket.getLength()];
					System.arraycopy(inPacket.getData(), 0, data, 0, len);
					Reply findRes = CoapProxy.getInstance().parseFindingResponse(data);
					// Replies that fail to parse or are not successful are skipped silently.
					if (findRes != null && findRes.isSuccess()) {
						CFindResPayload payload = (CFindResPayload) findRes.payload;
						Device dev = payload.toDevice();
						LocalChannel channel = dev.getLocalChannel();
						channel.gatewayId = NetworkUtils.getWifiSSID(AppContext.getInstance().getApplication());
						channel.setDeviceConnectState(DeviceConnectState.Connected);
						// Without a listener nothing is recorded, so the finish list stays empty.
						if (mFindListener != null) {
							synchronized (mFoundDevices) {
								if (!mFoundDevices.contains(dev)) {
									LogUtils.d(TAG, "on device found id=" + dev);
									mFoundDevices.add(dev);
									notifyDeviceFound(dev);
								}
							}
						}
					}
				} catch (Exception e) {
					// 关闭socket时也会抛出异常，仅在查找状态下才通知错误
					LogUtils.w(TAG, "find err:" + Log.getStackTraceString(e));
					if (mIsFinding.get()) {
						// Each failing datagram yields one error callback, and the loop then
						// continues with the next receive.
						notifyDeviceFindErr(new DeviceFoundException(-1, "exception "));
					}
				}
			}
		}
	}

	class PacketSendThread extends Thread {
		public void stopReceive() {
		};

		@Override
		public void run() {
			// The request bytes are built once, from the product id and captcha in effect when
			// this thread starts.
			byte[] findData = CoapProxy.getInstance().makeFindingRequest(mProductId, mCaptcha);
			long sendTime = SystemClock.elapsedRealtime();
			try {
				// Waits one second before the first send.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			LogUtils.d(TAG, "PacketSendThread:mIsFinding.get()=" + mIsFinding.get());
			while (mIsFinding.get()) {
				try {
					// Remembered so the error path can tell how much of the current period is
					// left.
					sendTime = SystemClock.elapsedRealtime();
					DatagramPacket packet = new DatagramPacket(findData, findData.length, mBroadAddress,
							mFindPort);
					if (mDatagramSocket == null || mDatagramSocket.isClosed()) {
						return;
					}
					mDatagramSocket.send(packet);
					// Pause between sends; mFrequency defaults to 2000 ms and setFrequency ignores
					// values of zero or less.
					Thread.sleep(mFrequency);
				} catch (InterruptedException e) {
					// An interrupt only logs; the loop re-checks the flag and goes on sending
					// while searching.
					LogUtils.d(TAG, "interrupeted ");
				} catch (Exception e) {
					LogUtils.e(TAG, "Send Packet Error " + Log.getStackTraceString(e));
					if (mIsFinding.get()) {
						try {
							// Time left in the current period: with 2000 ms, a failure 300 ms
							// after the send gives 1700, over 800, so the thread sleeps a full
							// period; a failure at 1500 ms gives 500, so it retries at once.
							long delay = mFrequency - SystemClock.elapsedRealtime() + sendTime;
							if (delay > 800L) {
								Thread.sleep(mFrequency);
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							LogUtils.d(TAG, "Send Packet Error2 ");
						}
					}
				}
			}
		}
	}

}
