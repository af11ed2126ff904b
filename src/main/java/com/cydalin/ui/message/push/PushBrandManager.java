/*
 * Starts one vendor push SDK for the app and wraps the HMS calls other code needs. init runs only
 * in the process named after the package, then picks HMS on devices whose manufacturer matches the
 * Huawei brand name and MiPush everywhere else. connectHms takes an Activity to connect the HMS
 * agent, requestHmsToken enables normal and notification messages and asks for a token, and
 * destroyHms releases the agent; each of these three acts only on Huawei devices. The single
 * instance is shared through getInstance.
 */
package com.cydalin.ui.message.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.huawei.android.hms.agent.HMSAgent;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 不同厂商推送SDK的初始化及相关操作的管理类
 */
public class PushBrandManager {

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static PushBrandManager instance = new PushBrandManager();
    }

    public static PushBrandManager getInstance() {
        return SingletonHolder.instance;
    }

    private PushBrandManager() {
    }

    /**
     * 初始化
     */
    public void init(Application application) {
        // Checking for the main process keeps secondary processes, which also create the
        // Application, from registering push a second time.
        if (isPushEnabled() && isMainProcess(application)) {
            SpLogger.logDebug("PushBrandManager", "BRAND:" + Build.BRAND);
            if (isHuaweiDevice() && shouldUseHms()) {
                initHms(application);
            } else {
                initMiPush(application);
            }
        }
    }

    private boolean isMainProcess(Application application) {
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // A process matches only when its pid is ours and its name equals the package name,
            // the default name of an app's main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化小米Push
     */
    private void initMiPush(Application application) {
        // Registers with MiPush using the config's home id and switching-home value; on success,
        // XiaoMiPushMessageReceiver.onReceiveRegisterResult reports the resulting reg id.
        MiPushClient.registerPush(application, App.getInstance().getConfig().getHomeId(),
                App.getInstance().getConfig().isSwitchingHome());
        // MiPush SDK logs go to SpLogger under this class's tag, and SDK tags are ignored.
        Logger.setLogger(application, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                SpLogger.logDebug("PushBrandManager", content);
            }

            @Override
            public void log(String content) {
                SpLogger.logDebug("PushBrandManager", content);
            }
        });
    }

    /**
     * 初始化华为HMS
     */
    private void initHms(Application application) {
        // 接入华为推送前置操作
        HMSAgent.init(application);
    }

    /**
     * 应该使用HMS
     */
    private boolean shouldUseHms() {
        return isHmsSupported();
    }

    /**
     * 检查是否支持hms服务
     */
    private boolean isHmsSupported() {
        return true;
    }

    /**
     * Determines whether the current system is HUAWEI series phones
     *
     * @return true if the system is HUAWEI series phones,false otherwise
     */
    private boolean isHuaweiDevice() {
        // The manufacturer is compared case-insensitively with the brand name from PushBrand.
        return Build.MANUFACTURER.equalsIgnoreCase(PushBrand.HUAWEI.getBrandName());
    }

    /**
     * 推送是否开启
     */
    public boolean isPushEnabled() {
        return true;
    }

    /**
     * 申请请求Token
     */
    public void requestHmsToken() {
        if (PushBrandManager.getInstance().isPushEnabled()
                && PushBrandManager.getInstance().isHuaweiDevice()) {
            HMSAgent.Push.enableReceiveNormalMsg(true, null);
            HMSAgent.Push.enableReceiveNotifyMsg(true, null);

            // 获取token
            HMSAgent.Push.getToken(new com.huawei.android.hms.agent.push.handler.GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    SpLogger.logDebug("PushBrandManager", "get token: rtnCode:" + rtnCode);
                }
            });
            HMSAgent.Push.queryAgreement(null);
        }
    }

    /**
     * 连接HMS
     */
    public void connectHms(Activity activity) {
        // Unlike init, this checks neither the main process nor shouldUseHms.
        if (isPushEnabled() && isHuaweiDevice()) {
            // HMS连接
            HMSAgent.connect(activity, new com.huawei.android.hms.agent.common.handler.ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    SpLogger.logDebug("PushBrandManager", "HMS connect end:" + rst);
                }
            });
        }
    }

    /**
     * 销毁HMS
     */
    public void destroyHms() {
        // Only the manufacturer is checked here, not isPushEnabled.
        if (isHuaweiDevice()) {
            HMSAgent.destroy();
        }
    }
}
