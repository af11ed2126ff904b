/*
 * Dispatches app-wide broadcasts by action string to the session, door-lock and upgrade handlers;
 * any other action is ignored.
 */
package com.cydalin.ui.usr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.SpLogger;
import com.cydalin.ui.device.manage.CBoxForceUpUtils;
import com.cydalin.ui.doorlock.notify.LockNotifyManager;

public class CommonReceiver extends BroadcastReceiver {
	private static final String TAG = CommonReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.cydalin.com.SHOW_LOGOUT_DIALOG".equals(action)) {
			SpLogger.logDebug(TAG, "action:" + action);
			// The logging-out flag is set before the dialog is shown, and pending door-lock
			// notifications are cancelled.
			UserSessionManager.loggingOut = true;
			UserSessionManager.showLogoutDialog();
			LockNotifyManager.getInstance().cancel();
		} else if ("com.cydalin.com.cbox.upgrade".equals(action)) {
			SpLogger.logDebug(TAG, "action:" + action);
		} else if ("com.cydalin.com.app.not_background.touser".equals(action)) {
			// Unlike the autolog_errpwd branch, this path does not set pendingPwdErrorRelogin
			// before asking for a relogin.
			UserSessionManager.showLogoutDialog();
			UserSessionManager.reloginOnPwdError();
		} else if ("com.cydalin.com.cbox.app.need.upgrade".equals(action)) {
			SpLogger.logDebug(TAG, "action:" + action);
			// The flag is set before showForceUpdateDialog runs with the received intent.
			CBoxForceUpUtils.forceUpShowing = true;
			CBoxForceUpUtils.showForceUpdateDialog(intent);
		} else if ("com.cydalin.user.autolog_errpwd".equals(action)) {
			SpLogger.logDebug(TAG, "action:" + action);
			UserSessionManager.pendingPwdErrorRelogin = true;
			UserSessionManager.reloginOnPwdError();
		} else if ("com.cydalin.user.changepwd".equals(action)) {
			UserSessionManager.reloginOnPwdChanged();
		}
	}
	
	
}
