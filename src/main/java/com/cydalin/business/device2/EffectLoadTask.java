/*
 * Blocking batch loader that runs off the main thread. It clears the cached records, starts one
 * record query per device and waits on a latch sized to the device count until each EffectCallback
 * counts down, then posts ResultDispatch to the main looper.
 */
package com.cydalin.business.device2;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class EffectLoadTask implements Runnable {
	final DeviceManager manager;
	final List deviceIds;
	final ResultCallback callback;

	EffectLoadTask(DeviceManager dm, List deviceIds, ResultCallback rc) {
		this.manager = dm;
		this.deviceIds = deviceIds;
		this.callback = rc;
	}

	@Override
	public void run() {
		manager.clearEffects();
		CountDownLatch latch = new CountDownLatch(deviceIds.size());
		for (Object o : deviceIds) {
			String deviceId = (String) o;
			manager.queryCloudStoreRecords(deviceId, new EffectCallback(this, latch, deviceId));
		}
		try {
			// An interrupt is only logged; results are posted anyway.
			latch.await();
		} catch (InterruptedException e) {
			SpLogger.logError(e.getMessage());
		}
		new Handler(Looper.getMainLooper()).post(new ResultDispatch(this));
	}
}
