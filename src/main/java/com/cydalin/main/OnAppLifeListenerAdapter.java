/*
 * Gives every OnAppLifeListener callback an empty body, so a listener can extend this class and
 * override only the events it cares about.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.Application;

public class OnAppLifeListenerAdapter implements OnAppLifeListener {

	@Override
	public void onAppCreated(Application app) {
	}

	@Override
	public void onAppBecomingActive(Activity activity) {
	}

	@Override
	public void onAppBecomingForground(Activity activity) {
	}

	@Override
	public void onAppBecommingBackground(Activity activity) {
		
	}

	@Override
	public void onAppBecomingInactive(Activity activity) {
	}

	@Override
	public void onAppTerminated(Application app) {
		
	}

}
