/*
 * Callbacks for app-wide lifecycle changes; MainActivityManager dispatches the four
 * activity-carrying ones as its stack and top activity change.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.Application;

public interface OnAppLifeListener {
	void onAppCreated(Application app);
	void onAppBecomingActive(Activity activity);
	void onAppBecomingForground(Activity activity);
	void onAppBecommingBackground(Activity activity);
	void onAppBecomingInactive(Activity activity);
	void onAppTerminated(Application app);
}
