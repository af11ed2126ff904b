/*
 * Broadcasts Wi-Fi credentials for device provisioning through two native libraries at once,
 * ElianNative and AirLinkSDK. start holds a Wi-Fi multicast lock, starts both libraries and
 * schedules stopSmartConnection after the timeout, 80 s unless set. An explicit stop or that timer
 * stops both libraries on a background thread and releases the lock. The volatile sending flag
 * makes start ignore calls while a session runs, and it is cleared only when stopping completes.
 */
package com.cydalin.business.device.scan;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.elian.ElianNative;
import com.cydalin.business.device.api.ISmartConfig;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;
import com.ws.spotmau.airlink.AirLinkSDK;

public class ElianSmartConfig implements ISmartConfig {
    private Handler handler;
    private Context context;

    private volatile boolean sending = false;

    private WifiManager.MulticastLock multicastLock;

    private long timeoutMillis = 80 * 1000;


    private ElianNative elianNative=null;
    private AirLinkSDK airLinkSdk = null;

    public ElianSmartConfig() {
        context = App.getInstance().getApplication();
        handler=new Handler(Looper.getMainLooper());
    }

    protected void startSmartConnection(String apSsid, String apPwd) {
        if (elianNative == null) {
            elianNative = new ElianNative();
        }
        elianNative.InitSmartConnection(null, 0, 1);
        String key = "wx";
        elianNative.StartSmartConnection(apSsid, apPwd, key);
        if (airLinkSdk == null) {
            airLinkSdk = new AirLinkSDK();
        }
        airLinkSdk.airlinkStart(apSsid, apPwd);
    }

    /**
     * A value of zero or less is ignored and the previous timeout is kept. A new value applies
     * only to the next start.
     */
    public void setTimeout(long time) {
        if (time <= 0) {
            return;
        }

        timeoutMillis = time;
    }

    public void start(String ssid, String password) {
        if (sending) {
            return;
        }

        sending = true;

        // The lock is not reference counted, so one release frees it. It is nulled on release, so
        // each session acquires a new one.
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("localWifi");
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }
        startSmartConnection(ssid, password);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSmartConnection();
            }
        }, timeoutMillis);
    }

    /**
     * Removing pending callbacks keeps the timer from running a second stop after an explicit one.
     * The native stop calls run off the main thread.
     */
    protected void stopSmartConnection() {
        handler.removeCallbacksAndMessages(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (elianNative != null) {
                    elianNative.StopSmartConnection();
                }
                if(airLinkSdk!=null){
                    airLinkSdk.airlinkStop();
                }
                sending = false;
                if (multicastLock != null) {
                    try{
                        multicastLock.release();
                        multicastLock = null;
                    }catch (Exception e){
                        SpLogger.logError(e.toString());
                    }
                }
            }
        }).start();
    }

    public void stop() {
        if (sending) {
            stopSmartConnection();
        }
    }
}
