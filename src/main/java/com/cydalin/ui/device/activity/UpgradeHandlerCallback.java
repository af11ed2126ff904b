package com.cydalin.ui.device.activity;

import android.os.Handler;
import android.os.Message;

import com.cydalin.common.util.Logger;

/**
 * Message callback of the forced upgrade screen's handler. Progress polls and toasts are posted
 * as runnables; a message that reaches here is only logged and left to the handler.
 */
class UpgradeHandlerCallback implements Handler.Callback {
	final CBoxForceUpActivity activity;

	UpgradeHandlerCallback(CBoxForceUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.info("CBoxForceUpActivity", "message:" + msg.what + " upgrading:" + activity.upgrading);
		return false;
	}
}
