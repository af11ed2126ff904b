/*
 * Main-thread step that gives the batch caller the manager's live record map, not a copy, with
 * code 200.
 */
package com.cydalin.business.device2;

import java.net.HttpURLConnection;

class ResultDispatch implements Runnable {
	final EffectLoadTask task;

	ResultDispatch(EffectLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.callback.onResultCallback(HttpURLConnection.HTTP_OK, task.manager.effectsByDevice);
	}
}
