/*
 * Application entry point for the phone build. It installs MultiDex before anything else, pins the
 * font scale of every resource lookup to 1, and on create sets up push handling and crash
 * reporting. When onAppInit runs, it hooks the message notifier into the message manager and
 * subscribes to app state changes. Foreground and background transitions are then reported to the
 * usage reporter.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import app.component.AppServices;
import app.service.flavor.FlavorConfig;

import com.tencent.bugly.crashreport.CrashReport;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.main.EzApplication;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppStateListener;
import com.cydalin.spotmau.main.ServerConfig;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.push.PushBrandManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PhoneApplication extends EzApplication implements AppStateListener {

    public static final String TAG = "PhoneApplication";
    public static final String KEY_BUGLY_CACHE_USERID = "BuglyUserId";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before any class from a secondary dex
        // is loaded.
        MultiDex.install(this);
    }

    @Override
    public ServerConfig getFlavorsConfig() {
        return new FlavorConfig();
    }

    /**
     * Runs on every resource lookup, so font size changes made in system settings never alter
     * layouts; the configuration is only rewritten when the scale differs from 1.
     */
    @Override
    public Resources getResources() {
        //强制系统字体大小不生效
        Resources res = super.getResources();
        if (null != res && res.getConfiguration().fontScale != 1.0f) {
            Configuration out = res.getConfiguration();
            out.fontScale = 1.f;
            res.updateConfiguration(out, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected int getPlatform() {
        return 1;
    }

    @Override
    protected void onAppInit() {
        initMessageModel();
        ActivityTracker.getInstance().addListener(this);
    }

    @Override
    public void onAppBecomingActive(Activity activity) {
    }

    /**
     * Only the background transition calls flush after reporting; the foreground transition just
     * records its key.
     */
    @Override
    public void onAppBecomingBackground(Activity activity) {
        UsageReporter.reportSystemKeyValue("background", "0");
        UsageReporter.flush();
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        UsageReporter.reportSystemKeyValue("foreground", "0");
    }

    @Override
    public void onAppBecomingInactive(Activity activity) {
    }

    public void onAppCreated(Application application) {

    }

    public void onAppTerminated(Application application) {

    }


    @Override
    public void onCreate() {
        super.onCreate();
        PushBrandManager.getInstance().init(this);
        initBugly();
    }

    /**
     * 初始化bugly
     */
    private void initBugly(){
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash uploads are enabled only in the main process, whose name equals the package name;
        // if the name cannot be read (null), the process uploads too.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), App.getInstance().getConfig().getBuglyAppId(), false, strategy);
        // The version is reported as name-code; for example, name 2.3.0 and code 230 give
        // "2.3.0-230".
        CrashReport.setAppVersion(context, AppInfoUtils.getVersionName(context)+"-"+ AppInfoUtils.getVersionCode(context,context.getPackageName()));
        String userId = TokenUtils.getLoginName();
        // The user id is set only when a login name exists, so reports from signed-out sessions
        // carry none.
        if(!TextUtils.isEmpty(userId)){
            CrashReport.setUserId(userId);
        }
    }

    /**
     * Reads /proc/<pid>/cmdline, whose first line holds the process name followed by NUL bytes;
     * String.trim strips those because it drops characters up to U+0020. Returns null when the
     * file is empty or reading throws.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    private void initMessageModel(){
        //初始化消息模块
        AppServices.getMessageManager().addEventListener(MessageNotifyManager.getInstance());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        PushBrandManager.getInstance().destroyHms();
    }
}
