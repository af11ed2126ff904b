/*
 * Base monitor tracking one device's connection, timing and merged attribute state for a
 * MonitorHost. Three elapsed-realtime stamps drive scheduling, and each returns to -1 through its
 * clear method. sentTime gates isReadyToSend, commandTime suppresses heartbeats while a command is
 * marked, and checkTime spaces checks through shouldHeartbeat and getRemainingWait. mergeStatus
 * flattens incoming status JSON and diffs it against jsState, returning the keys that changed.
 * Subclasses supply query, beat, applyDevices and isAvailable, and may override the error and
 * frequency hooks, which are stubs here.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.devmgr.Frequency;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrError;
import com.cydalin.spotmau.coredev.hal.attr.AttrSucceed;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceMonitor implements Querying, Heartbeat, DeviceStatusControl {
    public final DeviceBase device;
    protected final MonitorHost host;
    /**
     * Elapsed-realtime stamp of the last send; -1 means nothing is outstanding.
     */
    protected final AtomicLong sentTime = new AtomicLong(-1);
    /**
     * When true together with a non-null jsState, isReadyToSend reports false.
     */
    protected final AtomicBoolean enabled = new AtomicBoolean(false);
    //当前的订阅频率
    protected Frequency frequency = Frequency.Silence;
    //上次操作时间
    protected AtomicLong commandTime = new AtomicLong(-1);
    //上次检查时间
    protected AtomicLong checkTime = new AtomicLong(-1);
    /**
     * Channel picked by refreshAdapterType; also the value resolveAdapter substitutes for Auto.
     */
    protected AdapterType adapterType = AdapterType.Remote;
    protected String label;
    protected String description;
    /**
     * Flattened attribute JSON built by mergeStatus. It is null until the first successful merge,
     * which makes that merge report every key as changed.
     */
    public String jsState;

    public DeviceMonitor(MonitorHost host, DeviceBase deviceBase) {
        this.host = host;
        this.device = deviceBase;
    }

    public void setLocalState(DeviceConnectState state) {
        device.setDeviceConnectState(AdapterType.LocalWifi, state);
    }


    /**
     * Always false here; HeartbeatMonitor compares its own heartbeat frequency instead.
     */
    public boolean matchesFrequency(Frequency frequency) {
        return false;
    }

    /**
     * Copies attrKey from the source object newJson into jsObject. For CoAP version 4 each value
     * is a wrapper. A non-null v is unwrapped, and values printing as JSON objects or arrays are
     * re-serialized by Gson into org.json types. Without v the value is read as an error: an ec or
     * dec of 1 or more logs and drops the key. Other versions copy the value unchanged.
     */
    private void putAttribute(JSONObject newJson, JSONObject jsObject, String attrKey) throws JSONException {
        Object attrValue = newJson.get(attrKey);
        if (device.getCoapVer() == 4) {
            if (null != attrValue) {
                try {
                    AttrSucceed attrSucceed = (AttrSucceed) JsonUtils.fromJson2(attrValue.toString(), AttrSucceed.class);
                    if (null != attrSucceed && attrSucceed.v != null) {

                        if (attrSucceed.v.toString().startsWith("{")) {
                            String jsonstr = new Gson().toJson(attrSucceed.v, attrSucceed.v.getClass());
                            jsObject.put(attrKey, new JSONObject(jsonstr));

                        } else if (attrSucceed.v.toString().startsWith("[")) {
                            String jsonstr = new Gson().toJson(attrSucceed.v, attrSucceed.v.getClass());
                            jsObject.put(attrKey, new JSONArray(jsonstr));

                        } else {
                            jsObject.put(attrKey, attrSucceed.v);
                        }
                    } else {
                        AttrError attrError = (AttrError) JsonUtils.fromJson2(attrValue.toString(), AttrError.class);
                        if (null == attrError || attrError.ec >= 1 || attrError.dec >= 1) {//0表示没有错误
                            SpLogger.logError("MonitorCt", "disposeValue AttrError ==" + attrError);
                        } else {
                            jsObject.put(attrKey, attrValue);

                        }
                    }
                } catch (JsonSyntaxException e1) {
                    // A value that is not wrapper JSON is copied as is; any other failure drops
                    // the key after logging.
                    SpLogger.logDebug("MonitorCt", "JsonSyntaxException cant disposeValue ");
                    jsObject.put(attrKey, attrValue);
                } catch (Exception e) {
                    SpLogger.logError("MonitorCt", "disposeValue err object==" + attrValue.toString());
                }
            }
        } else {
            jsObject.put(attrKey, attrValue);
        }
    }

    /**
     * 设置可用启动状态
     */
    public void setEnabled(boolean v) {
        enabled.set(v);
    }

    public void recordError(int errorCode) {
    }

    /**
     * 错误次数
     */
    public int getErrorCount() {
        return 0;
    }

    /**
     * Retry limit of three: exceedsRetry(2) is false, exceedsRetry(3) is true.
     */
    public boolean exceedsRetry(int i) {
        return i >= 3;
    }


    public boolean hasFrequency(Frequency frequency) {
        return this.frequency.equals(frequency);
    }

    public void setFrequency(Frequency frequency) {
        // A null frequency is ignored, and an equal one changes nothing and logs nothing.
        if (null == frequency) return;
        if (!frequency.equals(this.frequency)) {
            SpLogger.logDebug("MonitorCt", device.id + " mc sub from " + this.frequency + " to " + frequency);
            this.frequency = frequency;
        }
    }

    public Querying.QueryResultType getQueryResult() {
        return QueryResultType.Success;
    }

    public String describeState() {
        long last = this.checkTime.get();
        // time is the number of milliseconds since the last check, or -1 when none was recorded.
        return "{" + "frq=" + frequency + ", snt=" + commandTime + ", time=" + (last >= 0 ? SystemClock.elapsedRealtime() - last : last) + ", type=" + adapterType + ", should=" + shouldHeartbeat() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Monitors are equal only when they are of the same class and watch an equal device;
        // hashCode follows the device too.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceMonitor that = (DeviceMonitor) o;
        return device.equals(that.device);
    }

    /**
     * Milliseconds until the next check is due, using the threshold T = XXLow.getValue() - 20000
     * that shouldHeartbeat also uses. Returns -1 over BLE or without a remote connection. Returns
     * 0 when a command is marked or no check was ever recorded, and otherwise T minus the time
     * since the last check. Unlike shouldHeartbeat, a marked command yields 0 here.
     */
    public long getRemainingWait() {
        //蓝牙有连接时不应进行Check
        if (device.isBLEConnected()) {
            return -1;
        }
        if (!device.isRemoteConnected()) return -1;
        if (this.commandTime.get() > 0) return 0;
        long last = this.checkTime.get();
        long diff = SystemClock.elapsedRealtime() - last;
        if (last >= 0 && diff < (Frequency.XXLow.getValue() - 20000)) {
            return (Frequency.XXLow.getValue() - 20000) - diff;
        } else {
            return 0L;
        }
    }

    public String getId() {
        return device.id;
    }

    public void markSent() {
        sentTime.set(SystemClock.elapsedRealtime());
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    public void markCommand() {
        this.commandTime.set(SystemClock.elapsedRealtime());
    }

    public void markCheck() {
        this.checkTime.set(SystemClock.elapsedRealtime());
    }

    /**
     * Ready when no send is outstanding and either no state was merged yet or the monitor is
     * disabled. A BLE link counts as connected even without a remote connection.
     */
    public boolean isReadyToSend() {
        if (device.isBLEConnected()) {
            return (jsState == null || !enabled.get()) && sentTime.get() < 0;
        }

        if (!device.isRemoteConnected()) return false;
        return (jsState == null || !enabled.get()) && sentTime.get() < 0;
    }


    /**
     * True only over a remote, non-BLE connection with no marked command, and with either no check
     * yet or the last one at least T = XXLow.getValue() - 20000 ms ago.
     */
    public boolean shouldHeartbeat() {
        //蓝牙有连接时不应进行Check
        if (device.isBLEConnected()) {
            return false;
        }

        if (!device.isRemoteConnected()) return false;
        if (this.commandTime.get() > 0) return false;
        long last = this.checkTime.get();
        return last < 0 || SystemClock.elapsedRealtime() - last >= (Frequency.XXLow.getValue() - 20000);
    }

    public String getDeviceId() {
        return device.id;
    }

    public void clearSentTime() {
        this.sentTime.set(-1L);
    }

    public void clearCommandTime() {
        this.commandTime.set(-1L);
    }

    public void clearCheckTime() {
        this.checkTime.set(-1L);
    }

    /**
     * Remote plus local maps to LocalWifi, remote alone to Remote, and no remote connection to
     * None even if a local one exists. Returns true only when the type changed.
     */
    public boolean refreshAdapterType() {
        AdapterType adapterType;
        if (device.isRemoteConnected()) {
            if (device.isLocalConnected()) {
                adapterType = AdapterType.LocalWifi;
            } else {
                adapterType = AdapterType.Remote;
            }
        } else {
            adapterType = AdapterType.None;
        }
        if (adapterType.equals(this.adapterType)) return false;
        SpLogger.logDebug("MonitorCt", device.id + " mc sub from " + this.adapterType + " to " + adapterType);
        this.adapterType = adapterType;
        return true;
    }

    protected AdapterType resolveAdapter(AdapterType adapterType) {
        // Auto stands for the type chosen by refreshAdapterType; any other type passes through.
        return AdapterType.Auto.equals(adapterType) ? this.adapterType : adapterType;
    }

    @Override
    public String toString() {
        return "{" + "#" + device.id + "#" + device.productId + '(' + device.getDeviceConnectState(AdapterType.Remote) + '-' + device.getDeviceConnectState(AdapterType.LocalWifi) + ')' + "js:" + (jsState == null) + '}';
    }

    /**
     * 将串合并并返回待比较值
     */
    public List<String> mergeStatus(final String state) {
        // Flattens a status payload and diffs it against jsState. Keys named attrs hold an Attr
        // list whose entries become name-to-value pairs; other keys go through putAttribute. The
        // first merge returns every key and stores the result. Later merges compare values as
        // strings, write new or changed keys into the stored state and return them, keeping stored
        // keys that the payload lacks. Stored {a:1,b:2} and payload {a:1,b:3,c:4} return [b, c]
        // and store {a:1,b:3,c:4}. Null input or a JSON error returns an empty list and leaves
        // jsState unchanged.
        if (null == state) {
            return new ArrayList<String>();
        }
        try {
            JSONObject oldJson = new JSONObject(state);
            JSONObject newJson = new JSONObject();

            for (Iterator iterator = oldJson.keys(); iterator.hasNext(); ) {
                String attrKey = (String) iterator.next();
                if (attrKey.equals("attrs")) {
                    List<Attr> attrs = (List<Attr>) JsonUtils.fromJson2(oldJson.getString(attrKey), new TypeToken<ArrayList<Attr>>() {
                    }.getType());
                    if (null == attrs) continue;
                    //重新封装
                    for (Attr dAttr : attrs) {
                        Object attrValue = dAttr.getAttrValue();
                        String key = dAttr.getAttrName();

                        if (attrValue != null && attrValue.toString().startsWith("{")) {
                            String jsonstr = new Gson().toJson(attrValue);
                            JSONObject objectValue = new JSONObject(jsonstr);
                            newJson.put(key, objectValue);

                        } else if (attrValue != null && attrValue.toString().startsWith("[")) {
                            String jsonstr = new Gson().toJson(attrValue);
                            JSONArray objectValue = new JSONArray(jsonstr);
                            newJson.put(key, objectValue);

                        } else {
                            // Passing a null value to org.json put removes the key, so null
                            // attributes are left out.
                            newJson.put(key, attrValue);
                        }

                    }

                    continue;
                } else {
                    putAttribute(oldJson, newJson, attrKey);
                }


            }
            // The flattened object is turned into text so it can be stored and reparsed as a
            // separate copy for diffing.
            String newString = newJson.toString();
            List<String> changeKeys = new ArrayList<>();
            HashMap<String, Object> changed = new HashMap<String, Object>(newJson.length());
            if (jsState == null) {
                //整合
                for (Iterator iterator = newJson.keys(); iterator.hasNext(); ) {
                    String nextKey = (String) iterator.next();
                    changeKeys.add(nextKey);
                    changed.put(nextKey, newJson.get(nextKey));
                }
                jsState = newString;
                SpLogger.logDebug("MonitorCt", device.id + "jsState is null merge status--" + changed);
                return changeKeys;
            }
            //非第一次对比。更新
            JSONObject oldJsState = new JSONObject(jsState);
            JSONObject newJsState = new JSONObject(newString);
            for (Iterator iterator = newJsState.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();

                Object newValue = newJsState.get(key);
                Object oldValue = null;
                if (oldJsState.has(key)) {
                    oldValue = oldJsState.get(key);
                }

                // Only keys absent from the stored state, or whose text differs from the stored
                // value, are recorded.
                if (oldValue != null) {
                    if (newValue != null) {
                        //若状态变化，或之前无状态，则添加到HashMap中
                        if (!oldValue.toString().equals(newValue.toString())) {
                            //oldJsState增量变换
                            oldJsState.put(key, newValue);
                            //changedKeys增量变化
                            changeKeys.add(key);
                            changed.put(key, newValue);
                        }
                    }

                } else {
                    //若状态变化，或之前无状态，则添加到HashMap中
                    oldJsState.put(key, newValue);
                    //changedKeys增量变化
                    changeKeys.add(key);
                    changed.put(key, newValue);
                }


            }
            // The log shows the state from before this merge, because jsState is replaced only
            // afterward.
            SpLogger.logDebug("MonitorCt", device.id + " merge status--" + changed + ",oldJsState:" + jsState);
            jsState = oldJsState.toString();
            return changeKeys;
        } catch (JSONException e) {
            SpLogger.logError("MonitorCt", device.id + " merge status err!" + e);
        }
        return new ArrayList<>();
    }


}
