/*
 * Keeps at most one cancelable ProgressDialog per activity in a static WeakHashMap, reusing it on
 * repeated shows until cancelProgressDialog removes it.
 */
package com.cydalin.ehouse.ui.settings.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * Keeps the progress dialog that a share screen shows while a share client starts.
 */
public class ShareHelper {
	private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<Activity, ProgressDialog>();

	public static void showProgressDialog(Activity activity) {
		// A null or finishing activity gets no dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ProgressDialog dialog = dialogs.get(activity);
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(true);
			dialogs.put(activity, dialog);
		}
		dialog.show();
	}

	public static void cancelProgressDialog(Activity activity) {
		// Because the entry is removed first, the next show builds a fresh dialog.
		ProgressDialog dialog = dialogs.remove(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
