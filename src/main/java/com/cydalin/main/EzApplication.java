/*
 * Application entry point: initializes WorkManager, hands startup to ApplicationHelper, and
 * forwards configuration, memory and terminate callbacks to it. Subclasses can override onAppInit,
 * getPlatform and getFlavorsConfig.
 */
package com.cydalin.main;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import androidx.work.WorkManager;

import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.ServerConfig;

public class EzApplication extends Application implements androidx.work.Configuration.Provider {

    private static final String TAG = "EzApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // WorkManager is initialized first, with VERBOSE logging, before the helper runs.
        initWorkManager();
        ApplicationHelper.getInstance().onAppCreated(this);
        // onAppInit is queued rather than called, so it runs only when ApplicationHelper.startApp
        // runs its init tasks.
        ApplicationHelper.getInstance().addInitTask(new Runnable() {
            @Override
            public void run() {
                onAppInit();
            }
        });
    }

    private void initWorkManager() {
        androidx.work.Configuration.Builder builder = new androidx.work.Configuration.Builder();
        builder.setMinimumLoggingLevel(Log.VERBOSE);
        androidx.work.Configuration configuration =  builder.build();
        WorkManager.initialize(getBaseContext(), configuration);
    }

    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        androidx.work.Configuration.Builder builder = new androidx.work.Configuration.Builder();
        builder.setMinimumLoggingLevel(Log.INFO);
        return builder.build();
    }

    protected void onAppInit() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates App only when the new locale differs from the stored one.
        if(!newConfig.locale.equals(App.getInstance().getLocale())){
            App.getInstance().setLocale(newConfig.locale);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationHelper.getInstance().trimImageCache();
    }

    @Override
    public void onTerminate() {
        ApplicationHelper.getInstance().onAppEnded(this);
        super.onTerminate();
    }

    // 内存回收
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ApplicationHelper.getInstance().trimMemory(level);
    }

    /**
     * Returns null here, and onAppCreated passes it to App.initialize.
     */
    public ServerConfig getFlavorsConfig() {
        return null;
    }

    /**
     * Returns 1, so fetchCloudConfig reports "phone"; a subclass returning 2 would make it report
     * "pad".
     */
    protected int getPlatform() {
        return 1;
    }

}
