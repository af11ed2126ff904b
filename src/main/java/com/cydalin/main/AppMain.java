/*
 * Startup coordinator that registers itself with MainActivityManager as an app lifecycle listener.
 * onAppCreated wires the app's singletons in a set order: logging, then AppContext (which creates
 * the shared thread pool), the crash handler, lifecycle listeners, XMPP and the device center.
 * After those come the command queue and CoAP proxy with one shared id generator, the device event
 * listeners, the screen, file, image and update helpers, product info, and push message reception.
 * start and stop later pass an uptime timestamp to DeviceCenter in a Bundle, and onAppTerminated
 * undoes the push receiver registration.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.ipc.impl.YooseeIPCCore;
import com.cydalin.business.feedback.utils.DownloadFeedbackImg;
import com.cydalin.business.message.PushMessageReceiver;
import com.cydalin.business.message.impl.MessageManager;
import com.cydalin.business.message.utils.MsgNotifier;
import com.cydalin.business.product.Packet;
import com.cydalin.business.upgrade.EzService;
import com.cydalin.business.upgrade.UpdaterCore;
import com.cydalin.business.user.utils.ProductFileSystem;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.impl.BasicCommondExecutor;
import com.cydalin.core.command.impl.BasicReplyDispatcher;
import com.cydalin.core.command.impl.DefaultIDGenerator;
import com.cydalin.core.command.interfaces.IUniqueIdGenerator;
import com.cydalin.core.hal.AutoTransferControl;
import com.cydalin.core.xmpp.impl.EzServiceClient;
import com.cydalin.core.xmpp.impl.XMPPClient;

import java.io.File;

/**
 * APP入口接管类
 */
public class AppMain implements OnAppLifeListener {
    private static final String TAG = "Spotmau";
    /**
     * Uptime in milliseconds, captured when the class loads and replaced on each start();
     * getTimestamp returns it.
     */
    private static long sCurTimeStamp = SystemClock.uptimeMillis();
    
    private PushMessageReceiver mPushMsgReceiver;
    
    private static class AppMainHolder {
        private static final AppMain INSTANCE = new AppMain();
    }

    public static AppMain getInstance() {
        return AppMainHolder.INSTANCE;
    }

    @Override
    public void onAppCreated(Application app) {
        // Logging is set up first so that every later step can log.
        LogUtils.init(app);
        LogUtils.d(TAG, "app created---");
        // Must come before initCommondQueue and initCoapProxy, which take AppContext's thread
        // pool, and before the crash handler, which reads the package name.
        AppContext.getInstance().init(app);
        
        initFatalErrorHandler();

        MainActivityManager.getInstance().addOnAppLifeListener(this);
        MainActivityManager.getInstance().addOnAppLifeListener(YooseeIPCCore.getInstance());
        initXmpp(app);
        
        DeviceCenter.getInstance().init();
        
        // One generator instance feeds both the command queue and the CoAP proxy, so both draw
        // their ids from the same source.
        IUniqueIdGenerator idGenerator = DefaultIDGenerator.new16BitsIDGenerator();
        initCommondQueue(idGenerator);
        initCoapProxy(idGenerator);
        initAutoTransferControl();
        ScreenUtils.init(app);
        
        ProductFileSystem.init(app);
        initImageLoader(app);
        DownloadFeedbackImg.getInstance().initDownloadManager(app);
        UpdaterCore.init(app, EzService.class);
        
        //初始化产品型号信息
        initProductInfo();
        
        //初始化消息推送接收相关配置
        initPushMessageModel(app);
    }

    @Override
    public void onAppBecomingActive(Activity firstActivity) {
        LogUtils.d(TAG, "app active---");
    }

    @Override
    public void onAppBecomingForground(Activity firstActivity) {
        LogUtils.d(TAG, "app forground---");
    }

    @Override
    public void onAppBecommingBackground(Activity lastActivity) {
        LogUtils.d(TAG, "app background---");
    }

    @Override
    public void onAppBecomingInactive(Activity lastActivity) {
        LogUtils.d(TAG, "app inactive---");
    }

    @Override
    public void onAppTerminated(Application app) {
        LogUtils.d(TAG, "app end---");
        unRegisterPushMessageReceiver(AppContext.getInstance().getApplication());
    }

    public void start() {
        sCurTimeStamp = SystemClock.uptimeMillis();
        Bundle bundleState = new Bundle();
        // DeviceCenter receives the start time under "time_stamp"; stop() uses the same key.
        bundleState.putLong("time_stamp", sCurTimeStamp);
        DeviceCenter.getInstance().start(bundleState);
        // The command queue starts after the device center; stop() does not stop it.
        CommondQueue.getInstance().start();
    }

    /**
     * Uses the caller's timestamp rather than sCurTimeStamp, so a caller can pass back the value
     * it got from getTimestamp.
     */
    public void stop(long timeStamp) {
        Bundle bundleState = new Bundle();
        bundleState.putLong("time_stamp", timeStamp);
        DeviceCenter.getInstance().stop(bundleState);
    }

    public long getTimestamp() {
        return sCurTimeStamp;
    }

    private void initFatalErrorHandler() {
        // Replaces the default handler for all threads. The stack trace goes to LogUtils and to
        // error.log in a log folder named after the package on external storage. System.exit(1)
        // then ends the process, so the platform's default crash handling does not run.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String errLog = Log.getStackTraceString(e);
                LogUtils.e("spotmau", "t@" + t.getId() + ":" + errLog);
                String strlog = LogUtils.formatFileLog(Log.INFO, "spotmau", "t@" + t.getId() + ":" + errLog);
                FileUtils.writeToSDCardFile(AppContext.getInstance().getApplicationName() + File.separator + "log", "error.log", strlog, "UTF-8", true);
                System.exit(1);
            }
        });

    }

    private void initCommondQueue(IUniqueIdGenerator idGenerator) {
        // Replies are dispatched through DeviceFactory's main handler and commands run on the
        // global pool, so AppContext.init must already have run.
        BasicReplyDispatcher replyDispatcher = new BasicReplyDispatcher(DeviceFactory.getDeviceMainHandler());
        CommondQueue.getInstance().init(new BasicCommondExecutor(), replyDispatcher, idGenerator);
        CommondQueue.getInstance().setThreadPool(AppContext.getInstance().getGlobalThreadPool());
    }

    private void initCoapProxy(IUniqueIdGenerator idGenerator) {
        CoapProxy coapProxy = CoapProxy.getInstance();
        coapProxy.init(idGenerator);
        coapProxy.setExecutor(AppContext.getInstance().getGlobalThreadPool());
        // Key-acquisition events from the CoAP proxy are routed to DeviceCenter.
        coapProxy.addOnKeyAcquiringListener(DeviceCenter.getInstance().getOnKeyAcquiringListener());
    }

    private void initAutoTransferControl() {
        // DeviceCenter supplies the listeners that AutoTransferControl reports device events,
        // states and online status to.
        AutoTransferControl.getInstance().setOnDevEventListener(DeviceCenter.getInstance().getDevEventListener());
        AutoTransferControl.getInstance().setOnDevStateListener(DeviceCenter.getInstance().getDevStateListener());
        AutoTransferControl.getInstance().setOnDevOnlineListener(DeviceCenter.getInstance().getDevOnlineListener());
    }
    
    //初始化下产品型号信息
    public void initProductInfo(){
        Packet.getInstance().getAllProductInfList(null);
    }
    
    @SuppressWarnings("deprecation")
    public static void initImageLoader(Context context) {
    	
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so loader threads run at priority 3, below normal threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps one decoded size per image in memory instead of several.
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The memory cache is 16 * 1024 * 1024 = 16,777,216 bytes, and the disk cache is 50 * 1024
        // * 1024 = 52,428,800 bytes.
        config.memoryCacheSize(16 * 1024 * 1024);
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb sd卡(本地)缓存的最大值
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        ImageLoader.getInstance().init(config.build());
    }
    
    private void initXmpp(Context context) {
    	// Binds the network service, then makes AutoTransferControl receive XMPP deliveries and
    	// DeviceCenter receive cloud device status.
    	EzServiceClient.getNetClient().bindSvc(context);
        XMPPClient.getXMPPClient().setIDeliverListener(AutoTransferControl.getInstance());
        XMPPClient.getXMPPClient().setCloudDevStatListener(DeviceCenter.getInstance());
    }
    
    /**
     * 推送消息数据模块初始化
     */
    private void initPushMessageModel(Context context) {
        //消息管理者相关配置
        MessageManager.getInstance(context).setMsgNotifier(new MsgNotifier());
        
        //注册消息推送监听
        registerPushMessageReceiver(context);
    }
    
    /**
     *注册消息推送监听
     */
    private void registerPushMessageReceiver(Context context){
        // The new receiver is kept in mPushMsgReceiver so that onAppTerminated can unregister the
        // same instance.
        mPushMsgReceiver = new PushMessageReceiver();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("com.e1719.app.net.CLOUD_PUSH_MSG_RECEIVED");
        msgFilter.addAction("com.e1719.app.net.DEVICE_PUSH_MSG_RECEIVED");
        // LocalBroadcastManager delivers to this receiver only the broadcasts sent through it
        // inside this process, and only for the two push actions above.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPushMsgReceiver, msgFilter);
    }
    
    private void unRegisterPushMessageReceiver(Context context) {
    	// Skips unregistering when registration never ran, for example if onAppCreated did not
    	// reach initPushMessageModel.
    	if (null != mPushMsgReceiver) {
    		LocalBroadcastManager.getInstance(context).unregisterReceiver(mPushMsgReceiver);
    	}
    }
}
