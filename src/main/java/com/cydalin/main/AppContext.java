/*
 * Process-wide holder for the Application, its locale and language, a shared scheduled thread
 * pool, the test-mode config and the XMPP server config. The singleton is built lazily through a
 * holder class, and building it also runs AppConfig.init. init(Application) must run before
 * getContext, getLanguage, getGlobalThreadPool or getApplicationName is used. Until then those
 * getters return null, and getApplicationName throws NullPointerException.
 */
package com.cydalin.main;

import android.app.Application;
import android.content.Context;

import com.cydalin.common.util.LanguageHelper;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * APP配置文件，用于程序运行时的参数配置
 */
public class AppContext {

    private Application app;
    private ScheduledExecutorService pool;
    private boolean isStartApp = false;
    private AppConfig appConfig = new AppConfig();
    private XmppServerConfig serverConfig = new XmppServerConfig();
    
    private Locale locale;
    private String language;
    
    /**
     * The JVM initialises the holder class on first access, so the instance is created once,
     * lazily and without locking.
     */
    private static class AppContextHolder {
        private static final AppContext INSTANCE = new AppContext();
    }

    private AppContext() {
        appConfig.init();
    }

    public static AppContext getInstance() {
        return AppContextHolder.INSTANCE;
    }

    public void init(Application app) {
        this.app = app;
        this.locale = app.getResources().getConfiguration().locale;
        this.language = LanguageHelper.getLocalLang(this.locale);
        
        // Twenty core threads; each one is a daemon, so pooled tasks do not keep the JVM from
        // exiting.
        this.pool = Executors.newScheduledThreadPool(20, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    
    public Locale getLocale() {
        return locale;
    }

    /**
     * A null locale is ignored; otherwise the language string is recomputed so it never lags
     * behind the locale.
     */
    public void setLocale(Locale loc) {
    	if(null != loc){
    		locale = loc;
    		this.language = LanguageHelper.getLocalLang(locale);
    	}
    }
    
    public String getLanguage() {
        return language;
    }
    
    public Application getApplication() {
        return app;
    }

    public Context getContext() {
        return app;
    }

    /** Tag under which the core layers log. */
    public String getLogTag() {
        return "EzApp";
    }

    public ScheduledExecutorService getGlobalThreadPool() {
        return pool;
    }

    public String getApplicationName() {
        return app.getPackageName();
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /** XMPP server settings, read from the flavor's talkServer setting. */
    public XmppServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isStartApp() {
        return isStartApp;
    }

    public void setStartApp(boolean isStartApp) {
        this.isStartApp = isStartApp;
    }

}
