/*
 * Broadcast receiver that, for each non-null intent it gets, logs the event and makes its
 * FamilySettingsActivity recompute its unread-message dots.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;

public class NewMsgEventReceiver extends BroadcastReceiver {

	final FamilySettingsActivity owner;

	public NewMsgEventReceiver(FamilySettingsActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			Logger.info("NewMsgEventReceiver", "NewMsgEventReceiver:onReceive");
			owner.refreshMessageDots();

		}
	}
}
