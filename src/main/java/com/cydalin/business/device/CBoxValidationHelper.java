/*
 * Checks a central box (CBox) for a firmware upgrade and for an app version it requires, and
 * reports any needed upgrade as a broadcast. start() registers for connection and removal events,
 * takes the first CBox in DeviceCenter and launches a CBoxCheckThread. The thread first checks the
 * box's real-time status and reports type 1 when the app must be upgraded. Otherwise it polls the
 * firmware version about every 5 seconds until a version arrives, or until more than 10 replies
 * fail, and then reports type 0. onVersionGot receives the report, sends the matching broadcast
 * and calls stop(), so one report ends the whole check.
 */
package com.cydalin.business.device;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxStatusResPayload;
import com.cydalin.spotmau.main.App;
import com.cydalin.business.device.upgrade.UpgradeValidator;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that is also the CBoxCallback for its own worker thread, so every thread report comes
 * back into onVersionGot here.
 */
public class CBoxValidationHelper implements MonitorHost.ConnectStateListener,CBoxCallback,
        IDeviceSourceOperation.DeviceRemovedListener {
    /**
     * Current worker, or null. startCheck replaces it, and stop() and onDeviceRemoved clear it.
     */
    private CBoxCheckThread checkThread;

    /**
     * Set only by findCBox. While it is null, onConnectState ignores every event.
     */
    private CBox cbox=null;

    /**
     * Holder class idiom: the JVM creates the instance on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder{
        private static CBoxValidationHelper instance=new CBoxValidationHelper();
    }

    public static CBoxValidationHelper getInstance(){
        return SingletonHolder.instance;
    }

    private CBoxValidationHelper(){

    }

    private void registerListeners(){
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOperationListener(this);
    }

    private void unregisterListeners(){
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOperationListener(this);
    }

    /**
     * Stops any previous worker and builds a new CBoxCheckThread instead of restarting the old
     * one, because a Java Thread can be started only once.
     */
    private void startCheck(){
        if(checkThread!=null){
            checkThread.stopChecking();
        }
        checkThread=new CBoxCheckThread(cbox,this);
        checkThread.startChecking();
    }

    /**
     * Takes the first device of class CBox. It returns false on a null or empty list or a non-CBox
     * entry, and in that case it leaves cbox unchanged.
     */
    private boolean findCBox(){
        List<DeviceBase> devices=DeviceCenter.getInstance()
                .getDevicesByClass(CBox.class);
        if(devices==null||devices.isEmpty()){
           return false;
        }
        DeviceBase deviceBase=devices.get(0);
        if(!(deviceBase instanceof CBox)){
           return false;
        }
        cbox = (CBox) deviceBase;
        return true;
    }

    /**
     * Does nothing until the App reports it is initialised, so no listeners are registered before
     * then. The listeners are registered whether or not a box is found.
     */
    public void start(){
        if (!App.getInstance().isInitialized()) {
            return;
        }
        registerListeners();
        boolean isCBoxFound=findCBox();
        SpLogger.logDebug("ValidationHelper","onStartCommand:"+isCBoxFound);
        if(isCBoxFound){
            startCheck();
        }
    }

    /**
     * Also called from onVersionGot, so the first report unregisters both listeners and ends the
     * worker.
     */
    public void stop(){
        SpLogger.logDebug("ValidationHelper","onDestroy");
        unregisterListeners();
        if(checkThread!=null){
            checkThread.stopChecking();
            checkThread=null;
        }
    }


    /**
     * Reacts only to events whose device id equals the tracked box's id. Connected starts a worker
     * unless one is running. Any other state, including null, stops the worker but keeps the
     * reference, so a later Connected sees running false and startCheck builds a fresh thread.
     */
    @Override
    public void onConnectState(DeviceMonitor target, DeviceConnectState state, String localAddress, Querying.QueryResultType queryResultType) {
        if(target==null||cbox==null){
            return;
        }
        DeviceBase deviceBase = target.device;
        if(deviceBase==null||deviceBase.id==null){
            return;
        }
        SpLogger.logDebug("ValidationHelper","target:"+target+"state:"+state);
        if(cbox.id.equals(target.device.id)){
            if(state!=null && state==DeviceConnectState.Connected){
                SpLogger.logDebug("ValidationHelper","init cbox");
                if(checkThread==null||!checkThread.running.get()){
                    startCheck();
                }
            }else{
                if(checkThread!=null){
                    checkThread.stopChecking();
                }
            }

        }
    }

    /**
     * Removal of the tracked box stops the worker and drops it. The cbox reference itself stays
     * set.
     */
    @Override
    public void onDeviceRemoved(DeviceBase device) {
        SpLogger.logDebug("ValidationHelper","onDeviceRemoved:"+device);
        if(cbox!=null&&device!=null&&cbox.id!=null&&device.id!=null&&cbox.id.equals(device.id)){
            if(checkThread!=null){
                checkThread.stopChecking();
                checkThread=null;
            }
        }
    }

    /**
     * Type 0 carries a firmware version, and it is broadcast only when
     * UpgradeValidator.checkCboxUpgrade accepts it. Type 1 means the box requires a newer app. The
     * worker passes a null version for type 1 and for a type 0 sent after too many failures.
     */
    @Override
    public void onVersionGot(CBox cbox, String version,int type) {
        SpLogger.logDebug("ValidationHelper","onCboxVerGot:"+version+" tyep:"+type);
        if(type==0){
            if(UpgradeValidator.checkCboxUpgrade(App.getInstance().getAppContext(),version)){
                UpgradeValidator.sendCboxUpgradeBroadcast(App.getInstance().getAppContext(),cbox.id,version);
            }
        }else if(type==1){
            UpgradeValidator.sendAppUpgradeBroadcast(App.getInstance().getAppContext(),version);
        }
        stop();
    }




    /**
     * Single-use worker. The flags are atomic because the loop and the reply callbacks both change
     * them, and callback is nulled after each report, so a thread reports at most once.
     */
    public static class CBoxCheckThread extends Thread{
        private CBox cbox;
        private CBoxCallback callback;
        /**
         * -1 means no firmware request has been sent yet, so the first poll is sent at once.
         */
        private long lastCheckTime = -1;
        private AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Stays false until the status check allows firmware polling. While it is false the loop
         * does no polling.
         */
        private AtomicBoolean needCheck = new AtomicBoolean(false);
        /**
         * Set by startChecking so that the first pass of the loop runs the status check once.
         */
        private AtomicBoolean versionPending = new AtomicBoolean(false);

        /**
         * Volatile because the reply callback increments it while run() reads it.
         */
        private volatile int failCount = 0;

        public CBoxCheckThread(CBox cbox,CBoxCallback callback){
            this.cbox = cbox;
            this.callback = callback;
        }

        /**
         * The loop ends only when stopChecking clears running. Worked case: while failCount is 10
         * or less a request is still sent; once it reaches 11, the next pass reports type 0 with a
         * null version and stops.
         */
        @Override
        public void run() {
            while (running.get()) {
                if (cbox == null) {
                    // 不能为空！！！！
                    SpLogger.logDebug("ValidationHelper", "cbox is null");
                    running.set(false);
                    break;
                }
                // Runs before any firmware poll. It sets needCheck either at once from cached
                // status or later from a query reply.
                if(versionPending.get()){
                    checkRealTimeStatus();
                    versionPending.set(false);
                }
                if (!needCheck.get()) {
                    continue;
                }
                long now = SystemClock.elapsedRealtime();
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
                // 5000 ms gap. With the 5000 ms sleep after each request, polls land about 5 s
                // apart.
                if (lastCheckTime < 0 || now - lastCheckTime > 5000L) {
                    SpLogger.logDebug("ValidationHelper", "check:" + failCount);
                    if(failCount <= 10) {
                        requestFirmwareVersion();
                    }else{
                        if(callback!=null){
                            callback.onVersionGot(cbox,null,0);
                            callback=null;
                        }
                        stopChecking();
                    }
                    // stopChecking interrupts this sleep. The exception is logged, and the loop
                    // then sees running false and exits.
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        SpLogger.logError("ValidationHelper","cboxthread error"+ e.getMessage());
                    }
                }
            }
        }

        /**
         * If the box is not remotely connected, the thread stops without any report. lastCheckTime
         * is stamped before sending, so the gap is measured from the send. A reply that is not 200
         * or has a null version only increments failCount.
         */
        private void requestFirmwareVersion() {
            if(!cbox.isRemoteConnected()){
                stopChecking();
                return;
            }
            lastCheckTime = SystemClock.elapsedRealtime();
            // 获取cbox版本号
            cbox.reqFirmwareVer("firmware", new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String version) {
                    SpLogger.logDebug("ValidationHelper", "reqVer cbox:" + cbox + "status:" + status + "data:" + version);
                    if(200 == status && version != null) {
                        // 获取成功
                        if(callback!=null){
                            callback.onVersionGot(cbox,version,0);
                            callback=null;
                        }
                        stopChecking();
                    }else {
                        failCount++;
                    }
                }
            });
        }

        /**
         * Cached status from DeviceCenter is preferred, and the box is queried only when nothing
         * is cached. Cached status leads to an app-upgrade report only when the app verify mode is 1.
         * Status from a fresh query checks dep_app_ver regardless of that setting.
         */
        private void checkRealTimeStatus(){
            CBoxStatusResPayload cboxStatusResPayload = (CBoxStatusResPayload) cbox
                    .transformRealTimeStatus(DeviceCenter.getInstance().getDeviceInfo(cbox.id));
            // A null result means DeviceCenter has no cached status, so a live query starts with
            // attempt 0.
            if (cboxStatusResPayload == null) {
                //开始真实查询
                queryStatus(0);
            } else {
                if(1 == App.getInstance().getConfig().getAppVerifyMode()){
                    //需要强制升级
                    boolean isAppNeedUpgrade=UpgradeValidator.isAppNeedUpgrade(cboxStatusResPayload.dep_app_ver);
                    if(isAppNeedUpgrade){
                        if(callback!=null){
                            callback.onVersionGot(cbox,null,1);
                            callback=null;
                        }
                        // Clearing needCheck stops polling even before the loop notices that
                        // running is false.
                        needCheck.set(false);
                        stopChecking();
                    }else{
                        needCheck.set(true);
                    }
                }else{
                    needCheck.set(true);
                }
            }

        }

        /**
         * Acts only while running, so repeated calls do nothing. The interrupt wakes the loop's
         * sleep so the thread can exit promptly.
         */
        public void stopChecking(){
            if(running.get()) {
                running.set(false);
                this.interrupt();
            }
        }

        /**
         * Resets the flags so that the status check runs first and polling waits for its result.
         * Calling it on an instance that has stopped would start it a second time, which Thread
         * forbids; startCheck always makes a new instance.
         */
        public void startChecking(){
            if(running.get()==false) {
                running.set(true);
                needCheck.set(false);
                versionPending.set(true);
                start();
                failCount=0;
            }
        }

        /**
         * time counts attempts from 0, and each failed reply retries with time + 1. After failures
         * at 0, 1 and 2, the call with 3 gives up and sets needCheck true, so firmware polling
         * goes ahead without the status. A disconnected box stops the thread without a report.
         */
        private void queryStatus(final int time){

            if(time > 2){
                //重试次数过多
                needCheck.set(true);
                return;
            }
            if(!cbox.isRemoteConnected()){
                stopChecking();
                return;
            }

            cbox.queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String data) {
                    SpLogger.logDebug("ValidationHelper","query status:"+status+" data:"+data);
                    if (200 == status && data != null) {
                        CBoxStatusResPayload cBoxStatusResPayload = (CBoxStatusResPayload) cbox.transformRealTimeStatus(data);
                        if(cbox!=null && cBoxStatusResPayload!=null
                                && UpgradeValidator.isAppNeedUpgrade(cBoxStatusResPayload.dep_app_ver)){
                            if(callback!=null){
                                callback.onVersionGot(cbox,null,1);
                                callback=null;
                            }
                            needCheck.set(false);
                            stopChecking();
                        } else {
                            // Unparsable status or no required upgrade both fall through to
                            // firmware polling.
                            needCheck.set(true);
                        }
                    } else {
                        queryStatus(time + 1);
                    }
                }
            });

        }

    }
}
