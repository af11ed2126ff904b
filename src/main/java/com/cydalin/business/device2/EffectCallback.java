/*
 * Per-device callback for a batch record load: it stores the pending records from one
 * queryCloudStoreRecords answer in the manager's effectsByDevice under that device's id, then
 * counts down the task's latch.
 */
package com.cydalin.business.device2;

import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** 将云存储套餐使用记录填充到内存. */
class EffectCallback implements ResultCallback<List<CloudStoreRecord>> {
	final EffectLoadTask task;
	final CountDownLatch latch;
	final String deviceId;

	EffectCallback(EffectLoadTask task, CountDownLatch latch, String deviceId) {
		this.task = task;
		this.latch = latch;
		this.deviceId = deviceId;
	}

	@Override
	public void onResultCallback(int errorCode, List<CloudStoreRecord> cloudStoreRecords) {
		// Empty or failed answers still count down, so the waiting task isn't held up by a device
		// without records.
		if (ListUtils.isEmpty(cloudStoreRecords)) {
			latch.countDown();
			return;
		}

		List<CloudStoreRecord> effects = new ArrayList<>();
		for (CloudStoreRecord record : cloudStoreRecords) {
			if (null == record || record.isPendingEffect()) {
				effects.add(record);
			}
		}

		// A device left with no kept records gets no map entry.
		if (ListUtils.isNotEmpty(effects)) {
			task.manager.effectsByDevice.put(deviceId, effects);
		}
		latch.countDown();
	}
}
