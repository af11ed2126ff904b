/*
 * Process-wide singleton that holds the Application, its AppConfig, the current locale and a
 * shared scheduled thread pool. initialize must run before the Application-backed getters,
 * getExecutor or execute are useful; until then application and executor are null. The initialized
 * flag is separate from initialize and becomes true only when markInitialized is called.
 */
package com.cydalin.spotmau.main;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.util.LocaleUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class App {
    private final AppConfig config = new AppConfig();

    public static App getInstance() {
        return App.SingletonHolder.instance;
    }

    private Application application;
    private ScheduledExecutorService executor;
    private Locale locale;
    public boolean debugMode = false;

    /**
     * Volatile so that a flag set on one thread is seen by others without locking.
     */
    private volatile boolean initialized = false;

    /**
     * Passes the same Application to the AppConfig, which derives its storage directory and
     * context from it.
     */
    public void initialize(Application app, int platform, ServerConfig serverConfig) {
        application = app;
        this.config.init(app, platform, serverConfig);

        // 检查语言设置，选择最合适的,
        locale = app.getResources().getConfiguration().locale;
        LocaleUtils.matchSupportedLocale(locale);

        // Fifteen core threads, all of them daemon threads, so they never keep the JVM alive on
        // their own.
        executor = Executors.newScheduledThreadPool(15, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
    }

    public Context getAppContext() {
        return this.application.getApplicationContext();
    }

    public Application getApplication() {
        return this.application;
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public File getFilesDir() {
        return application.getFilesDir();
    }

    public String getFilesDirPath() {
        return application.getFilesDir().getAbsolutePath();
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    private static class SingletonHolder {
        private static final App instance = new App();
    }

    public void execute(Runnable runnable) {
        // Work submitted before initialize, and a null runnable, are dropped silently.
        if (null != executor && runnable != null) {
            executor.execute(runnable);
        }
    }

    public void setLocale(Locale locale) {
        // A null locale keeps the current one.
        if (null == locale) {
            return;
        }

        this.locale = locale;
        LocaleUtils.matchSupportedLocale(this.locale);
    }

    private App() {
        new Handler(Looper.getMainLooper());
    }

    public AppConfig getConfig() {
        return this.config;
    }
}
