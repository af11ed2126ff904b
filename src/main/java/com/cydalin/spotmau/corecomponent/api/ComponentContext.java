/*
 * Holds the Application and App given to the constructor for components to read; the components
 * list stays null until a caller assigns it.
 */
package com.cydalin.spotmau.corecomponent.api;

import android.app.Application;
import android.os.SystemClock;

import com.cydalin.spotmau.main.App;

import java.util.List;

public class ComponentContext {

	public final App appModule;
	public final Application application;
	public List<Component> components;

	public ComponentContext(final Application application, final App app) {
		this.application = application;
		this.appModule = app;
		SystemClock.uptimeMillis();
	}
}
