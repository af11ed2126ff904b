package com.cydalin.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cydalin.spotmau.main.App;

/**
 * Application-wide access for screens and services: the application and its context, and the
 * activity stack, which {@link MainActivityManager} keeps.
 */
public class AppManager {

    private static class Holder {
        static final AppManager INSTANCE = new AppManager();
    }

    private AppManager() {
    }

    public static AppManager getInstance() {
        return Holder.INSTANCE;
    }

    public Application getApplication() {
        return App.getInstance().getApplication();
    }

    public Context getContext() {
        return App.getInstance().getAppContext();
    }

    public String getPackageName() {
        return App.getInstance().getPackageName();
    }

    /**
     * Name of the app's folder on external storage (logs, downloads): the package name.
     */
    public String getAppDirName() {
        return getPackageName();
    }

    public void addActivity(Activity activity) {
        MainActivityManager.getInstance().addActivity(activity);
    }

    public void removeActivity(Activity activity) {
        MainActivityManager.getInstance().removeActivity(activity);
    }

    public void onActivityStarted(Activity activity) {
        MainActivityManager.getInstance().setTopActivity(activity);
    }

    public void onActivityStopped(Activity activity) {
        MainActivityManager.getInstance().unsetTopActivity(activity);
    }

    /**
     * A screen closed with Back leaves the stack at once, before its onDestroy.
     */
    public void onActivityBackPressed(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            MainActivityManager.getInstance().removeActivity(activity);
        }
    }
}
