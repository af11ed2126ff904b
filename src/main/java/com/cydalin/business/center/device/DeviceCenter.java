/*
 * Process-wide singleton that joins the device list with live device monitoring. List operations
 * forward to a DeviceDataSource. Monitoring goes through a DeviceMonitor that takes CoAP callbacks
 * and reports back through the IMonitor listener methods here. Those reports are reposted on the
 * main looper to soft-referenced listeners, and real-time statuses are also compared with each
 * device's previous one for DeviceStateListeners. XMPP cloud events update online states in the
 * data source. start, given a time-stamped Bundle, clears the list and starts CoAP and monitoring;
 * stop undoes this only for the latest start's time stamp.
 */
package com.cydalin.business.center.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydalin.business.center.ICenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.center.net.WifiCondition;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.interfaces.ICoap;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.coap.interfaces.OnDevOnlineListener;
import com.cydalin.core.coap.interfaces.OnDevStateListener;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.FakeDevice;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.core.hal.util.DeviceUtils;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;
import com.cydalin.core.xmpp.impl.XMPPClient;
import com.cydalin.core.xmpp.interfaces.IXmppClient;
import com.cydalin.main.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceCenter implements ICenter, IDeviceSourceOperation,
        IDeviceMonitorable, IMonitor.OnConnectionChangeListener, IMonitor.OnRealTimeStateListener,
        IMonitor.OnDeviceEventListener, IXmppClient.ICloudDevOnlineListener, IXmppClient.ICloudStateListener {

    private static final String TAG = "DevCenter";
    /**
     * Set by start and cleared only by a stop whose time stamp matches; read through isStart.
     */
    private boolean mIsStarted = false;
    /**
     * Every listener callback below is posted through this main-looper handler, so listeners run
     * on the UI thread whichever thread reported the change.
     */
    private Handler mHandlerMain = new Handler(Looper.getMainLooper());
    /**
     * Listeners are held through SoftReference. A reference the collector has cleared is skipped
     * during dispatch but stays in its list.
     */
    private ArrayList<SoftReference<IMonitor.OnConnectionChangeListener>> mSrConChangeListeners = new ArrayList<SoftReference<IMonitor.OnConnectionChangeListener>>(4);
    private ArrayList<SoftReference<IMonitor.OnRealTimeStateListener>> mSrRTStateChangeListeners = new ArrayList<SoftReference<IMonitor.OnRealTimeStateListener>>(4);
    private ArrayList<SoftReference<IMonitor.OnDeviceEventListener>> mSrEventListeners = new ArrayList<SoftReference<IMonitor.OnDeviceEventListener>>(4);
    private ArrayList<SoftReference<DeviceStateListener>> mSrStateListeners = new ArrayList<SoftReference<DeviceStateListener>>(4);
    /** The last real-time status of each device id, to tell which fields a new status changes. */
    private Map<String, JSONObject> mLastStates = new HashMap<String, JSONObject>();
    /**
     * Owns the device list and its listeners; the IDeviceSourceOperation methods below forward to
     * it.
     */
    private DeviceDataSource mDataSource = new DeviceDataSource();
    /**
     * Tracks monitored devices and also serves as the CoAP event, state, online and key-acquiring
     * listener, and as the WifiCondition change listener.
     */
    private DeviceMonitor mDeviceMonitor = new DeviceMonitor();

    /**
     * Bundle key for the long that ties a stop to the start it belongs to.
     */
    public static final String TIME_STAMP = "time_stamp";
    /**
     * Time stamp of the latest start; 0 until a start records one.
     */
    private long mTimeStamp;

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static class DeviceCenterHolder {

        private static final DeviceCenter INSTANCE = new DeviceCenter();

    }

    private DeviceCenter() {
    }

    public static DeviceCenter getInstance() {
        return DeviceCenterHolder.INSTANCE;
    }


    /**
     * Only prepares the data source; CoAP and monitoring begin in start.
     */
    @Override
    public void init() {

        mDataSource.init();
    }

    @Override
    public void destory() {

    }

    /**
     * Ignored when extras is null. Each start clears the device list, turns off local-data reading
     * and resets WifiCondition before CoAP and the monitor start, so devices from an earlier
     * session do not carry over. A second start is not blocked by mIsStarted and repeats every
     * step.
     */
    @Override
    public void start(Bundle extras) {

        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent, so extras without it record 0 as
            // the time stamp.
            long time = extras.getLong(TIME_STAMP);
            LogUtils.i(TAG,"start --"+mTimeStamp + ":" + time);
            mTimeStamp = time;

            mDataSource.clearAllDeviceList();
            mDataSource.setReadLocalData(false);
            // Registered here and removed in stop, so login and disconnection events reach
            // onCloudStatListener only between a start and its matching stop.
            XMPPClient.getXMPPClient().addCloudStateListener(this);

            WifiCondition.reset();
            CoapProxy coapProxy = CoapProxy.getInstance();
            coapProxy.start();
            // DeviceMonitor receives raw CoAP events and states and reports them back into this
            // center for targets added through addDeviceMonitorable.
            coapProxy.setOnDevEventListener(mDeviceMonitor);
            coapProxy.setOnDevStateListener(mDeviceMonitor);
            mDeviceMonitor.startMonitor();
            mIsStarted = true;
        }
    }

    /**
     * Takes effect only when the time stamp equals the latest start's. Example: start(100),
     * start(200), then stop(100) is ignored and stop(200) tears down. Before any start, mTimeStamp
     * is 0, so a stop whose extras lack the key also matches.
     */
    @Override
    public void stop(Bundle extras) {

        if (extras != null) {
            long time = extras.getLong(TIME_STAMP);
            LogUtils.i(TAG,"stop --"+mTimeStamp + ":" + time);
            if (time == mTimeStamp) {
                XMPPClient.getXMPPClient().removeCloudStateListener(this);
                mDeviceMonitor.stopMonitor();
                mDataSource.clearAllDeviceList();
                WifiCondition.reset();
                CoapProxy coapProxy = CoapProxy.getInstance();
                coapProxy.stop();
                mIsStarted = false;
            }
        }
    }

    public boolean isStart() {
        return mIsStarted;
    }

    @Override
    public void pause(Bundle extras) {

    }

    @Override
    public void restart(Bundle extras) {

    }

    /**
     * From here to clearAllDeviceListListeners, each device-list method forwards to mDataSource
     * with no checks of its own. Null handling, index ranges and listener notification are
     * therefore decided there.
     */
    @Override
    public void addAll(List<Device> devices) {

        mDataSource.addAll(devices);
    }

    @Override
    public void addDevice(Device dev) {

        mDataSource.addDevice(dev);
    }

    @Override
    public void appendDevice(Device dev) {

        mDataSource.appendDevice(dev);
    }

    @Override
    public void removeDevice(Device dev) {

        mDataSource.removeDevice(dev);
    }

    @Override
    public void removeDevice(String id) {

        mDataSource.removeDevice(id);
    }

    @Override
    public void replaceDevice(Device devOld, Device devNew) {

        mDataSource.replaceDevice(devOld, devNew);
    }

    @Override
    public void replaceDevice(String oldId, Device devNew) {

        mDataSource.replaceDevice(oldId, devNew);
    }

    @Override
    public void modifyDeviceName(Device dev, String neName) {

        mDataSource.modifyDeviceName(dev, neName);
    }

    @Override
    public void modifyDeviceNickName(Device dev, String nickName) {

        mDataSource.modifyDeviceNickName(dev, nickName);
    }

    @Override
    public void move(Device dev, Device devFollow) {

        mDataSource.move(dev, devFollow);
    }

    @Override
    public void move(int devFrom, int devTo) {

        mDataSource.move(devFrom, devTo);
    }

    @Override
    public List<Device> getDeviceList() {

        return mDataSource.getDeviceList();
    }

    @Override
    public List<Device> getSupportedDevList() {

        return mDataSource.getSupportedDevList();
    }

    @Override
    public Device getDeviceById(String id) {

        return mDataSource.getDeviceById(id);
    }

    @Override
    public Device getDevice(int devIndex) {

        return mDataSource.getDevice(devIndex);
    }

    public boolean containDevice(Device dev){

        return mDataSource.containDevice(dev);
    }

    @Override
    public List<Device> getDevicesByProductId(int id) {
        return mDataSource.getDevicesByProductId(id);
    }

    @Override
    public int indexOfDevice(String devId) {

        return mDataSource.indexOfDevice(devId);
    }

    @Override
    public int indexOfDevice(Device dev) {

        return mDataSource.indexOfDevice(dev);
    }

    @Override
    public void clearAllDeviceList() {

        mDataSource.clearAllDeviceList();
    }

    @Override
    public void addOnDeviceAddListener(OnDeviceAddListener l) {

        mDataSource.addOnDeviceAddListener(l);
    }

    @Override
    public void removeOnDeviceAddListener(OnDeviceAddListener l) {

        mDataSource.removeOnDeviceAddListener(l);
    }

    @Override
    public void addOnDeviceRemoveListener(OnDeviceRemoveListener l) {

        mDataSource.addOnDeviceRemoveListener(l);
    }

    @Override
    public void removeOnDeviceRemoveListener(OnDeviceRemoveListener l) {

        mDataSource.removeOnDeviceRemoveListener(l);
    }

    @Override
    public void addOnDeviceListChangeListener(OnDeviceListChangeListener l) {

        mDataSource.addOnDeviceListChangeListener(l);
    }

    @Override
    public void removeOnDeviceListChangeListener(OnDeviceListChangeListener l) {

        mDataSource.removeOnDeviceListChangeListener(l);
    }

    @Override
    public void addOnDeviceChangeListener(OnDeviceChangeListener l) {

        mDataSource.addOnDeviceChangeListener(l);
    }

    @Override
    public void removeOnDeviceChangeListener(OnDeviceChangeListener l) {

        mDataSource.removeOnDeviceChangeListener(l);
    }

    @Override
    public void clearAllDeviceListListeners() {

        mDataSource.clearAllDeviceListListeners();
    }

    /**
     * Also reached through onCloudStatListener once an online-device request succeeds after login.
     */
    public void updateCloudDeviceOnlineState(List<Device> aDevices) {

        mDataSource.updateCloudDeviceOnlineState(aDevices);
    }

    public boolean transformAllCloudDevices() {

        return mDataSource.transformAllCloudDevices();
    }

    /**
     * Uses Medium for the local channel and Low for the cloud channel.
     */
    @Override
    public void addDeviceMonitorable(Device dev) {

        addDeviceMonitorable(dev, Frequency.Medium.getCode(),
                Frequency.Low.getCode());
    }

    /**
     * lcF and cF are Frequency codes, turned back into Frequency values with Frequency.valueOf. A
     * null device or a FakeDevice is only logged, and nothing is monitored.
     */
    @Override
    public void addDeviceMonitorable(Device dev, int lcF, int cF) {

        if(dev == null || dev instanceof FakeDevice){

            LogUtils.i(TAG,"mc add dev is null");
            return;
        }
        Context sis = AppContext.getInstance().getApplication();

        // construct target
        Monitorable target = new MonitorDevice(sis, mDeviceMonitor, dev);
        target.frequencyLocal = Frequency.valueOf(lcF);
        target.frequencyCloud = Frequency.valueOf(cF);

        LocalChannel lcChannel = dev.getLocalChannel();
        // Only devices whose local channel names a gateway join that gateway's WifiCondition,
        // which then reports changes to mDeviceMonitor; other devices are monitored without one.
        if(lcChannel != null && !TextUtils.isEmpty(lcChannel.gatewayId)){

            WifiCondition cond = WifiCondition.from(lcChannel.gatewayId);
            cond.attachMonitor(target);
            cond.setOnConditionChangeListener(mDeviceMonitor);
        }

        // add to device monitor
        mDeviceMonitor.addMonitorable(target);
        // This center becomes the target's listener for connection, real-time and event updates,
        // so monitor reports flow into the on... methods below and then out to registered
        // listeners.
        mDeviceMonitor.setOnStateChangeListeners(target, this, this, this);
        target.prepare();
    }

    /**
     * Removes the monitor entry, then, when the device has a local channel, detaches its id from
     * that gateway's WifiCondition.
     */
    @Override
    public void removeDeviceMonitorable(Device dev) {

        if(dev == null){

            LogUtils.i(TAG,"mc rm dev is null");
            return;
        }

        mDeviceMonitor.removeMonitorable(dev.id);
        LocalChannel channel = dev.getLocalChannel();
        if(channel!=null) {
            WifiCondition cond = WifiCondition.from(channel.gatewayId);
            cond.detachMonitor(dev.id);
        }
    }

    /**
     * Removes only the monitor entry. No WifiCondition is detached, because an id alone gives no
     * channel.
     */
    @Override
    public void removeDeviceMonitorable(String devId) {

        mDeviceMonitor.removeMonitorable(devId);
    }

    @Override
    public Monitorable getMonitorDevice(Device dev) {

        return dev == null ? null : getMonitorDevice(dev.id);
    }

    @Override
    public Monitorable getMonitorDevice(String devId) {

        return mDeviceMonitor.getMonitorable(devId);
    }

    /**
     * A null device or a FakeDevice counts as Disconnected without asking the monitor.
     */
    @Override
    public DeviceConnectState getDeviceConnectState(Device dev) {

        if (dev == null || dev instanceof FakeDevice) {
            return DeviceConnectState.Disconnected;
        }
        return getDeviceConnectState(dev.id);
    }

    @Override
    public DeviceConnectState getDeviceConnectState(String devId) {

        // A device that is not monitored falls back to its cloud connect state taken from the
        // device list, or to Disconnected when the id is not in the list either.
        Monitorable target = mDeviceMonitor.getMonitorable(devId);
        if (target == null) {
            LogUtils.e(TAG,"get con state no target!!");
            Device dev = this.getDeviceById(devId);
            return dev != null ? Monitorable.getCloudConnectState(dev)
                    : DeviceConnectState.Disconnected;
        }
        return target.getConnectState();
    }

    @Override
    public String getMonitorDeviceStatus(String devId) {

        return mDeviceMonitor.getMonitorDeviceStatus(devId);
    }

    @Override
    public void updateDeviceMonitorable(Device dev, int lcF, int cF) {

        if (dev == null) {
            return;
        }

        updateDeviceMonitorable(dev.id, lcF, cF);
    }

    @Override
    public void updateDeviceMonitorable(String devId, int lcF, int cF) {

        mDeviceMonitor.updateMonitorableFrequecy(devId,
                Frequency.valueOf(lcF), Frequency.valueOf(cF));
    }

    @Override
    public Monitorable updateMonitorDeviceStatus(String devId, String status) {

        return mDeviceMonitor.updateMonitorDeviceStatus(devId, status);
    }

    @Override
    public void pauseDeviceMonitorable(String devId) {

        mDeviceMonitor.pauseDeviceMonitorable(devId);
    }

    @Override
    public void restartDeviceMonitorable(String devId) {

        mDeviceMonitor.restartDeviceMonitorable(devId);
    }

    /**
     * Posts to each live real-time listener, then passes the same status to dispatchDeviceState
     * for the DeviceStateListeners.
     */
    @Override
    public void onRealTimeStateUpdated(final Monitorable target, final String status) {

        // The lock is held only while posting; the listeners themselves run later on the main
        // thread, outside it.
        synchronized (mSrRTStateChangeListeners) {
        for (int i_lis = 0; i_lis < mSrRTStateChangeListeners.size(); ++i_lis) {
            final IMonitor.OnRealTimeStateListener l = mSrRTStateChangeListeners.get(
                    i_lis).get();
            if (l != null) {
                mHandlerMain.post(new Runnable() {

                    @Override
                    public void run() {
                        l.onRealTimeStateUpdated(target, status);
                    }
                });
            }
        }
        }
        dispatchDeviceState(target, status);
    }

    /**
     * Hands the status to the {@link DeviceStateListener}s on the main looper, with the names of
     * the top-level fields that differ from the device's previous status.
     */
    private void dispatchDeviceState(Monitorable target, final String status) {
        // A status without a device reaches no DeviceStateListener.
        if (target == null || target.dev == null) {
            return;
        }
        final DeviceStateInfo info = new DeviceStateInfo(target.dev);
        final List<String> changedKeys = new ArrayList<String>();
        JSONObject json = null;
        // An empty or unparseable status leaves json null. No key is then reported as changed and
        // the stored last status is kept, but listeners still get the raw string.
        if (!TextUtils.isEmpty(status)) {
            try {
                json = new JSONObject(status);
            } catch (JSONException e) {
                LogUtils.e(TAG, "dispatchDeviceState: " + e);
            }
        }
        synchronized (mLastStates) {
            JSONObject last = mLastStates.get(target.dev.id);
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.opt(key);
                    Object lastValue = last == null ? null : last.opt(key);
                    // Values are compared as strings, so 1 and "1" count as equal. Example: last
                    // {"power":1,"mode":"a"} and new {"power":0,"mode":"a"} give ["power"]. The
                    // first status for a device lists every key, and keys missing from the new
                    // status are not reported.
                    if (lastValue == null || !String.valueOf(lastValue).equals(String.valueOf(value))) {
                        changedKeys.add(key);
                    }
                }
                // The whole new object replaces the last one, so a key absent now counts as
                // changed if it appears again later.
                mLastStates.put(target.dev.id, json);
            }
        }
        // Every listener receives the same info object and the same changedKeys list.
        synchronized (mSrStateListeners) {
        for (int i_lis = 0; i_lis < mSrStateListeners.size(); ++i_lis) {
            final DeviceStateListener l = mSrStateListeners.get(i_lis).get();
            if (l != null) {
                mHandlerMain.post(new Runnable() {

                    @Override
                    public void run() {
                        l.onRealTimeStateUpdated(info, status, changedKeys);
                    }
                });
            }
        }
        }
    }

    /**
     * A null listener, or one already found by DeviceUtils.indexofSoftReferenceObject, is not
     * added.
     */
    public void addStateListener(DeviceStateListener l) {
        synchronized (mSrStateListeners) {
        if (l != null && DeviceUtils.indexofSoftReferenceObject(mSrStateListeners, l) < 0) {
            mSrStateListeners.add(new SoftReference<DeviceStateListener>(l));
        }
        }
    }

    /**
     * Removes the first matching entry under the same lock used by dispatchDeviceState.
     */
    public void removeStateListener(DeviceStateListener l) {
        if (l != null) {
            synchronized (mSrStateListeners) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrStateListeners, l);
            if (idx >= 0) {
                mSrStateListeners.remove(idx);
            }
            }
        }
    }

    /**
     * Posts the notification to each live event listener on the main looper; nothing is stored or
     * filtered here.
     */
    @Override
    public void onDeviceEventNotified(final Monitorable target, final CNotification notification) {

        for (int i_lis = 0; i_lis < mSrEventListeners.size(); ++i_lis) {
            final IMonitor.OnDeviceEventListener l = mSrEventListeners.get(i_lis).get();
            if (l != null) {
                mHandlerMain.post(new Runnable() {

                    @Override
                    public void run() {
                        l.onDeviceEventNotified(target, notification);
                    }
                });
            }
        }
    }

    /**
     * Forwards state, raw status and query result type unchanged to each live connection listener
     * on the main looper; this center keeps no connection state of its own.
     */
    @Override
    public void onConnectionChanged(final Monitorable target, final DeviceConnectState state,
            final String status, final Querying.QueryResultType resultType) {
        for (int i_lis = 0; i_lis < mSrConChangeListeners.size(); ++i_lis) {
            final IMonitor.OnConnectionChangeListener l = mSrConChangeListeners.get(i_lis).get();
            if (l != null) {
                mHandlerMain.post(new Runnable() {

                    @Override
                    public void run() {
                        // connect state
                        l.onConnectionChanged(target, state, status, resultType);
                    }
                });
            }
        }
    }

    /**
     * Only 1 means online; 0 or any other value marks the device offline in the data source.
     */
    @Override
    public void onCloudOnlineUpdated(String devId, int online) {

        boolean bOnline = 1 == online ? true
                : false;
        LogUtils.i(TAG,"#device#" + devId + ", #online#:" + bOnline);
        mDataSource.updateDeviceOnlieState(devId, bOnline);
    }

    /**
     * Only login and disconnection events are handled; other event types fall through the switch
     * and do nothing.
     */
    @Override
    public void onCloudStatListener(XStatEvent event) {

        if (event == null) {
            return;
        }
        LogUtils.d(TAG, "xmpp event-" + event.event_type + "-" + event.status);

        switch (event.event_type) {

            case XEvent.TYPE_LOGIN:
                // Any login status other than STATUS_UNAUTOLOGO fetches the online device list.
                // States are updated only when that request returns 200 with a non-null list, so a
                // failed request leaves them as they were.
                if (event.status != XStatEvent.STATUS_UNAUTOLOGO) {

                    DeviceFactory.getDeviceCloudBusiness()
                            .requestOnlineDeviceList(new OnCallback<List<Device>>() {

                                @Override
                                public void onResultCallback(int status, List<Device> data) {

                                    LogUtils.i(TAG, "requestOnlineDeviceListstatus:"+status + "data:" + data);
                                    if(200 == status && null != data) {

                                        LogUtils.i(TAG,"requestOnlineDeviceList success !");
                                        mDataSource.updateCloudDeviceOnlineState(data);
                                    }
                                }
                            });
                }
                break;

            case XEvent.TYPE_DISCONNECTION:
                // Only a closed connection marks every cloud device offline; other disconnection
                // statuses leave online states untouched.
                if (event.status == XStatEvent.STATUS_CONNECTION_CLOSE) {
                    // update all cloud device offline
                    mDataSource.updateAllCloudDeviceOffline();
                }
                break;
        }
    }

    /**
     * A null listener or a duplicate is ignored, as with the other add methods; removal uses the
     * same lookup.
     */
    @Override
    public void addOnConnectionChangeListener(IMonitor.OnConnectionChangeListener l) {

        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrConChangeListeners, l);
            if (idx < 0) {
                mSrConChangeListeners.add(new SoftReference<IMonitor.OnConnectionChangeListener>(
                        l));
            }
        }
    }

    @Override
    public void removeOnConnectionChangeListener(IMonitor.OnConnectionChangeListener l) {

        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrConChangeListeners, l);
            if (idx >= 0) {
                mSrConChangeListeners.remove(idx);
            }
        }
    }

    @Override
    public void addOnRealTimeStateListener(IMonitor.OnRealTimeStateListener l) {

        if (l != null) {
            synchronized (mSrRTStateChangeListeners) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrRTStateChangeListeners, l);
            if (idx < 0) {
                mSrRTStateChangeListeners
                        .add(new SoftReference<IMonitor.OnRealTimeStateListener>(l));
            }
            }
        }
    }

    @Override
    public void removeOnRealTimeStateListener(IMonitor.OnRealTimeStateListener l) {

        if (l != null) {
            synchronized (mSrRTStateChangeListeners) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrRTStateChangeListeners, l);
            if (idx >= 0) {
                mSrRTStateChangeListeners.remove(idx);
            }
            }
        }
    }

    @Override
    public void addOnDeviceEventListener(IMonitor.OnDeviceEventListener l) {

        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrEventListeners, l);
            if (idx < 0) {
                mSrEventListeners.add(new SoftReference<IMonitor.OnDeviceEventListener>(l));
            }
        }
    }

    @Override
    public void removeOnDeviceEventListener(IMonitor.OnDeviceEventListener l) {

        if (l != null) {
            int idx = DeviceUtils.indexofSoftReferenceObject(mSrEventListeners, l);
            if (idx >= 0) {
                mSrEventListeners.remove(idx);
            }
        }
    }

    /**
     * The flag lives in mDataSource; start sets it to false each time.
     */
    public boolean isReadLocalData(){
        return this.mDataSource.isReadLocalData();
    }

    public void setReadLocalData(boolean flag){
        this.mDataSource.setReadLocalData(flag);
    }

    /**
     * These four getters return the same DeviceMonitor as different CoAP listener types, so
     * callbacks fed through any of them reach the monitor that drives the listeners above.
     */
    public OnDevStateListener getDevStateListener(){
        return this.mDeviceMonitor;
    }

    public OnDevEventListener getDevEventListener(){
        return this.mDeviceMonitor;
    }

    public OnDevOnlineListener getDevOnlineListener(){
        return this.mDeviceMonitor;
    }

    public ICoap.OnKeyAcquiringListener getOnKeyAcquiringListener(){
        return this.mDeviceMonitor;
    }
}
