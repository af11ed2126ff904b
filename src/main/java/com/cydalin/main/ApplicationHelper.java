/*
 * Drives app startup and lifecycle reactions as a singleton. EzApplication calls onAppCreated
 * first, which sets up logging, the crash handler, App config, storage, HTTP and image caches.
 * Later, startApp does the network-facing work once: it fixes the IMEI, registers the device or
 * reports a version change, wires auto-login, fetches cloud config and runs queued init tasks. As
 * an AppStateListener it schedules a delayed finish-all message when the app goes to the
 * background and cancels it on foreground or inactive. The application field and the HTTP token
 * set here are shared by the later calls.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.service.ServiceLocator;
import app.component.AppServices;
import app.cache.disk.DiskCache;
import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.TokenExpiredListener;
import net.jalvovia.logging.HttpLogger;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import app.ui.ScreenUtil;

import com.cydalin.core.cloudapi.MaaApiConfig;
import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.CloudUtil;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.sta.jni.StaV1;
import com.cydalin.main.api.AppApi;
import com.cydalin.main.model.AppConfigRequest;
import com.cydalin.main.model.AppId;
import com.cydalin.main.model.DeviceCreateRequest;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppStateListener;
import com.cydalin.spotmau.main.cloudconfig.CloudConfigEntry;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.AutoLoginService;
import com.cydalin.spotmau.user.bean.AppInfoRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationHelper implements AppStateListener {

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that builds the
     * singleton. Here that is the main thread, through EzApplication.onCreate. Only a message
     * whose what is 0xef finishes every tracked activity. Any other message is consumed and
     * ignored.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0xef) {
                SpLogger.logDebug("Spotmau", "finish app now");
                ActivityTracker.getInstance().finishAll();
            }
            return true;
        }
    });
    private Application application;
    /**
     * Set true on background and false on foreground. onAppBecomingInactive leaves it unchanged.
     */
    private boolean inBackground = false;
    /**
     * Filled through addInitTask and drained in insertion order by runInitTasks.
     */
    private List<Runnable> initTasks = new ArrayList<Runnable>(2);

    private static void initImageCache(Context context) {
        ImageLoader.init(context);
        // The older screens in the program (the family member page, ...) show images through the
        // universal image loader, which AppMain's start sets up.
        AppMain.initImageLoader(context);
    }

    private ApplicationHelper() {

    }

    /**
     * Returns at once if App is already initialized, so a second call does nothing. Config must
     * load before initImei and syncDeviceInfo, which read and write it. initImei must run before
     * syncDeviceInfo because registerDevice sends the stored IMEI. Init tasks run after cloud
     * config is requested, not after it arrives. A task added after this method has run is not
     * picked up by this call.
     */
    public void startApp(final Application application) {
        if (App.getInstance().isInitialized())
            return;
        App.getInstance().getConfig().loadConfig();
        initImei();
        syncDeviceInfo();
        ActivityTracker.getInstance().addListener(this);
        AppServices.getComponents().initialize(application, App.getInstance());
        initBusinessModule();
        startAutoLogin(application);
        fetchCloudConfig();
        initAnalytics();
        runInitTasks();
        App.getInstance().markInitialized();
    }

    /**
     * Registers a listener only and sends no login request here. Each unauthorized report from
     * HttpHelper starts AutoLoginService again.
     */
    private void startAutoLogin(final Application application) {
        HttpHelper.setUnauthorizedListener(new TokenExpiredListener() {
            @Override
            public void onUnauthorized() {
                Intent intent = new Intent(application, AutoLoginService.class);
                application.startService(intent);
            }
        });
    }

    private void runInitTasks() {
        for (Runnable task : initTasks) {
            task.run();
        }
    }

    public static ApplicationHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Without an appId the device registers and gets its token later, asynchronously. With one,
     * the token is set at once. A version report is sent only if either stored version is missing
     * or differs from the current one. For example, a stored OS version of "12" on a device now
     * running "13" triggers reportAppVersion.
     */
    private void syncDeviceInfo() {
        String appId = App.getInstance().getConfig().getAppId();
        if (appId == null) {
            // 没有 appId 时需要去注册
            registerDevice(null);
        } else {
            HttpHelper.setToken(appId);
            // 如果系统版本或者app 版本发生了变化，就按照最新的信息进行更新
            String lastOsVersion = AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.APP, "last_os_version");
            String lastAppVersion = AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.APP, "last_app_version");
            if (lastOsVersion == null || lastAppVersion == null || !lastOsVersion.equals(android.os.Build.VERSION.RELEASE) ||
                    !lastAppVersion.equals(AppInfoUtils.getVersionName(App.getInstance().getApplication()))) {
                reportAppVersion(appId, null);
            }
        }
    }

    private void installCrashHandler() {
        // Replaces the process-wide default handler without keeping the previous one, so only this
        // handler runs. It logs the stack trace, then formats the same text at INFO level and
        // appends it to the log file under the package-named log folder. The final argument is 512
        // * 1024 = 524,288. It then ends the process with exit code 1.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String errInfo = Log.getStackTraceString(e);
                SpLogger.logError("spotmau", "fatal @" + t.getId() + ":" + errInfo);
                String formatted = SpLogger.getConfig().format(Log.INFO, "spotmau", "@" + t.getId() + ":" + errInfo);
                FileUtils.appendToFile(App.getInstance().getPackageName() + File.separator + "log", SpLogger.getConfig().getLogFileName(), formatted, "UTF-8", true, 512 * 1024L);
                System.exit(1);
            }
        });
    }

    /**
     * When the IMEI comes back null, a substitute is always generated as the MD5 of the cloud seed
     * plus the MAC address. When reading it throws, a previously stored IMEI is kept, and a
     * substitute is generated only if none is stored.
     */
    private void initImei() {
        try {
            String imei = NetworkUtils.getImei(App.getInstance().getApplication());
            if (imei == null) {
                SpLogger.logDebug("Spotmau", "获取imei号失败");
                //没有获取到imei 则生成
                App.getInstance().getConfig().setImei(Md5Util.getMd5OfString(CloudUtil.getSeed() + NetworkUtils.getMacAddress(App.getInstance().getApplication())));
            } else {
                App.getInstance().getConfig().setImei(imei);
            }
        } catch (Exception e) {
            SpLogger.logDebug("Spotmau", "获取imei号失败!:" + e.toString());
            if (App.getInstance().getConfig().getImei() == null) {
                //如果没有缓存 则生成
                String data = CloudUtil.getSeed() + NetworkUtils.getMacAddress(App.getInstance().getApplication());
                String imei = Md5Util.getMd5OfString(data);
                App.getInstance().getConfig().setImei(imei);
            }
        }
    }

    private void initBusinessModule() {
        FamilyIntegrateManager.Companion.getInstance().init();
    }

    /**
     * Called after the business module and cloud config steps in startApp.
     */
    private void initAnalytics() {
        // clearLogs (re)schedules the hourly log work.
        ServiceLocator.getLogger().clearLogs();
    }

    /**
     * Must run before startApp, since it creates the App config that startApp loads. The cast
     * throws ClassCastException unless app is an EzApplication. App.initialize must precede
     * HttpHelper.init and the MaaApiConfig host read, because both take values from App's config.
     * The crash handler goes in right after logging is ready, so later failures here are written
     * to the log file.
     */
    public void onAppCreated(Application app) {
        this.application = app;
        AppContext.getInstance().init(app);
        SpLogger.init(app).disableCallerInfo();
        SpLogger.getConfig().loadConfig();
        SpLogger.logDebug("Spotmau", "app created---");
        installCrashHandler();
        StaV1.init(app);
        JsonConfig.setApplicationContext(app);
        EzApplication nz = (EzApplication) app;
        int platform = nz.getPlatform();
        App.getInstance().initialize(application, platform, nz.getFlavorsConfig());
        ScreenUtil.initScreen(app);
        ResourceUtils.init(app);
        DaoManager.getInstance().init(app);
        HttpHelper.init(App.getInstance().getConfig(), new HttpLogger());
        MaaApiConfig.mApiHost = App.getInstance().getConfig().getApiHost();
        initImageCache(application);
        DiskCache.getInstance().flush();
        ActivityTracker.getInstance().register(application);
    }

    public void onAppEnded(Application application) {
        SpLogger.logDebug("Spotmau", "app end---");
    }

    /**
     * The client type is "pad" only when the platform is 2; otherwise it is "phone". Entries are
     * replaced and saved only when the body's status is 200. A failure or any other status leaves
     * the previously saved entries in place.
     */
    public void fetchCloudConfig() {
        final AppConfig cfg = App.getInstance().getConfig();
        AppConfigRequest request = new AppConfigRequest();
        request.platform = "android";
        request.client_type = cfg.getPlatform() == 2 ? "pad" : "phone";
        request.develop_ident = App.getInstance().getConfig().getDataServer();
        AppApi api = ServiceFactory.createSignedService(
                AppApi.class,
                new RequestConfig.Builder()
                        .ocsApi()
                        .https(true)
                        .build());
        api.listAppConfig(request).enqueue(new Callback<ApiResponse<List<CloudConfigEntry>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<CloudConfigEntry>>> call, Response<ApiResponse<List<CloudConfigEntry>>> response) {
                ApiResponse<List<CloudConfigEntry>> result = response.body();
                if (result != null && 200 == result.status) {
                    cfg.cloud.mCloudConfigEntries = result.result;
                    cfg.saveConfig();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<CloudConfigEntry>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onAppBecomingActive(Activity activity) {
        SpLogger.logDebug("Spotmau", "app active---");

    }

    @Override
    public void onAppBecomingBackground(Activity activity) {
        SpLogger.logDebug("Spotmau", "app background---");
        Message msg = Message.obtain();
        msg.what = 0xef;
        // 60 * 60 * 1000 = 3,600,000 ms, so all activities are finished after one hour in the
        // background unless foreground or inactive removes the message first.
        messageHandler.sendMessageDelayed(msg, 60 * 60 * 1000);
        this.inBackground = true;
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        SpLogger.logDebug("Spotmau", "app foreground---");
        // Cancels the pending finish before broadcasting an explicit intent to CommonReceiver,
        // addressed by component name within this package.
        messageHandler.removeMessages(0xef);
        Intent intent = new Intent("com.cydalin.com.app.not_background.touser");
        ComponentName string = new ComponentName(activity.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver");
        intent.setComponent(string);
        activity.sendBroadcast(intent);
        this.inBackground = false;
    }

    @Override
    public void onAppBecomingInactive(Activity activity) {
        SpLogger.logDebug("Spotmau", "app inactive---");
        // Cancels any pending finish without clearing inBackground.
        messageHandler.removeMessages(0xef);
    }

    /**
     * The holder class delays building the singleton until the first getInstance call; JVM class
     * initialization makes that build happen once.
     */
    private static class SingletonHolder {
        private static final ApplicationHelper instance = new ApplicationHelper();
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void trimImageCache() {
        ImageLoader.clearMemory(getAppContext());
    }

    public void addInitTask(Runnable task) {
        initTasks.add(task);
    }

    /**
     * Throws NullPointerException if called before onAppCreated has set application.
     * trimImageCache and trimMemory depend on this.
     */
    public Context getAppContext() {
        return application.getApplicationContext();
    }

    /**
     * Every call here passes a null callback, so only the success branch has an effect. The appId,
     * both version keys and the token are stored only when the status is 200 and an AppId is
     * present. On status 200 with no AppId, a callback would still get 200 with null. Otherwise it
     * gets the HTTP code, which can itself be 200 when only the body status failed.
     */
    private void registerDevice(final ResultCallback<AppId> callback) {
        final DeviceCreateRequest request = new DeviceCreateRequest();
        request.platform = "android";
        request.os_version = android.os.Build.VERSION.RELEASE;
        request.device_type = "phone";
        request.model = android.os.Build.MODEL;
        request.imei = App.getInstance().getConfig().getImei();
        request.mac = NetworkUtils.getMacAddress(App.getInstance().getApplication());
        request.version = AppInfoUtils.getVersionName(App.getInstance().getApplication());
        request.develop_ident = App.getInstance().getConfig().getDataServer();
        AppApi api = ServiceFactory.createSignedService(
                AppApi.class,
                new RequestConfig.Builder()
                        .ocsApi()
                        .https(true)
                        .build());
        api.createDevice(request).enqueue(new Callback<ApiResponse<AppId>>() {
            @Override
            public void onResponse(Call<ApiResponse<AppId>> call, Response<ApiResponse<AppId>> response) {
                ApiResponse<AppId> result = response.body();
                if (result != null && 200 == result.status) {
                    AppId appId = result.result;
                    if (appId != null) {
                        App.getInstance().getConfig().setAppId(appId.app_id);
                        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "last_os_version", request.os_version);
                        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "last_app_version", request.version);
                        HttpHelper.setToken(appId.app_id);
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, appId);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AppId>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });
    }

    /**
     * Unlike registerDevice, success is judged by the HTTP code alone, not the body status. The
     * stored versions are updated only then, so a failed report is retried on the next startApp.
     */
    private void reportAppVersion(String appId, final ResultCallback<String> callback) {
        final AppInfoRequest request = new AppInfoRequest();
        request.app_id = appId;
        request.os_version = android.os.Build.VERSION.RELEASE;
        request.version = AppInfoUtils.getVersionName(App.getInstance().getApplication());
        AppApi api = ServiceFactory.createSignedService(
                AppApi.class,
                new RequestConfig.Builder()
                        .ocsApi()
                        .https(true)
                        .build());
        api.updateDevice(request).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                if (200 == response.code()) {
                    AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "last_os_version", request.os_version);
                    AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "last_app_version", request.version);
                    if (callback != null) {
                        callback.onResultCallback(200, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }
        });

    }

    public void trimMemory(int level) {
        ImageLoader.trimMemory(getAppContext(), level);
    }

    public Application getApplication() {
        return application;
    }
}
