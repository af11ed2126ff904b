package com.cydalin.ui.device.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Re-applies ringing and vibration on the door bell screen when the ringer mode changes.
 */
class RingerModeReceiver extends BroadcastReceiver {

	final DoorBellStartActivity activity;

	RingerModeReceiver(DoorBellStartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
			activity.startTimeout();
		}
	}
}
