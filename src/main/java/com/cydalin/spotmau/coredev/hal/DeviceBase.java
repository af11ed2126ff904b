/*
 * Represents one controllable device and routes its requests through the singleton CommandQueue.
 * It keeps up to one DeviceAdapter channel per AdapterType, a list of per-attribute sync states,
 * and a few feature flags that config() reads from the product's attribute list. Most request
 * methods build a Command through a fresh ControlApi, choose an adapter type from the flags, and
 * end in sendCommand. Successful query and set callbacks write their JSON into DeviceCenter, which
 * is the cache read back by getRealTimeStatus, getPowerValue and getSignal. Subclasses supply
 * transformRealTimeStatus to turn that cached JSON into a JsonPayload2.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.core.hal.bean.AdapterType;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydalin.common.ControllableItem;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.ctrl.ControlApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.store.DeviceStore;
import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrState;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.main.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public abstract class DeviceBase implements ControllableItem {
    private final static String TAG = "DeviceMsging";

    public final String id;
    /**
     * Holds at most one adapter per AdapterType, because addChannel replaces an entry of the same
     * type instead of appending; null entries are skipped by indexOfChannel.
     */
    private ArrayList<DeviceAdapter> channels;
    public final int productId;
    public final CategoryType category;

    public String name;

    public final List<Attr> attrs = new ArrayList<>();

    /**
     * Copy-on-write list, so containTag can iterate while another thread adds or removes tags;
     * duplicate tags can be added and remove drops one occurrence at a time.
     */
    private final List<String> tags = new CopyOnWriteArrayList<>();

    public String firmwareVerion;

    public int upgradeStatus;

    public DeviceAdapter.ConnectListener connectListener;

    /**
     * Set by config() from the product's feature list; when true, sendCommand forces every command
     * onto the Remote adapter and heartbeat sends nothing.
     */
    private boolean isRemoteOnly = false;

    /**
     * When true, attribute get/set and subscribe go to the Remote adapter unless Bluetooth was
     * asked for explicitly.
     */
    private boolean isSupportDevShadow = false;

    private boolean isBigBattery = false;

    protected DeviceBase centerBox;

    private static final String ATTR_REMOTE_ONLY = "REMOTE_ONLY";
    private static final String ATTR_SUPPORT_SHADOW = "SUPPORT_SHADOW";
    private static final String ATTR_BIG_BATTERY = "BIG_BATTERY";

    /**
     * Per-attribute sync state and value written by updateAttrState; lookups scan it linearly and
     * return the first entry whose name matches.
     */
    private CopyOnWriteArrayList<AttrState> attrStateList = new CopyOnWriteArrayList<>();

    /**
     * Stays at -1 until setAttrVer is called.
     */
    private int attrVer = -1;

    public String devSn;

    public String nickName;

    /**
     * CoAP protocol versions; getCoapVer returns COAP_V1 here, and getPowerValue and getSignal
     * pick JSON keys by comparing against COAP_V4 and COAP_V3.
     */
    public static final int COAP_V1 = 1;

    public static final int COAP_V4 = 4;

    public static final int COAP_V3 = 3;

    /**
     * Returns null when no state with that name has been recorded; the name comparison calls
     * equals on the stored name, so a null attrName just never matches.
     */
    private AttrState getAttrStateByName(String attrName) {
        for (AttrState attrState : attrStateList) {
            if (attrState.getName().equals(attrName)) {
                return attrState;
            }
        }
        return null;
    }

    public DeviceBase(String id, int productId, CategoryType category) {
        this.id = id;
        this.productId = productId;
        this.category = category;
        // Starts with no channels, so every connection query returns Disconnected until addChannel
        // is called.
        channels = new ArrayList<DeviceAdapter>();
    }

    /**
     * Null adapters are ignored; an adapter whose type is already present takes over that slot,
     * keeping the one-per-type rule.
     */
    public void addChannel(DeviceAdapter ctrl) {
        if (ctrl == null)
            return;
        int index = indexOfChannel(ctrl.getAdapterType());
        if (index < 0)
            channels.add(ctrl);
        else
            channels.set(index, ctrl);
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void cancelAll(CommandQueue.CommandFilter filter) {
        CommandQueue.getInstance().postCancelMatching(filter);
    }

    /**
     * Only ever switches the three flags on; calling it again with a shorter feature list does not
     * clear flags that are already set, and a null or empty list leaves them as they are.
     */
    public void config() {
        List<String> featureList = ProductManager.Companion.getInstance().getAttrs(productId);
        if(featureList != null && featureList.size() > 0){
            if(featureList.contains(ATTR_REMOTE_ONLY))
                isRemoteOnly = true;
            if(featureList.contains(ATTR_SUPPORT_SHADOW))
                isSupportDevShadow = true;
            if(featureList.contains(ATTR_BIG_BATTERY)){
                isBigBattery = true;
            }
        }
    }

    public boolean containTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * Identity is the id alone, so two instances with the same id compare equal whatever their
     * product, category or channels; hashCode uses the same field to stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof DeviceBase)) {
            return false;
        }
        final DeviceBase other = (DeviceBase) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    /**
     * A Double value is truncated toward zero, e.g. 3.7 becomes 3; any other non-Integer value
     * fails the cast, which is logged and gives null, the same result as an unknown name.
     */
    public Integer getAttrIntValue(String attrName) {
        AttrState attrState = getAttrStateByName(attrName);
        if (attrState != null) {
            Object object = attrState.getValue();
            Integer value = null;
            try {
                if (object instanceof Double) {
                    value = (int) ((Double) object).doubleValue();
                } else {

                    value = (Integer) object;
                }
            } catch (Exception e) {
                SpLogger.logError(TAG, e.toString());
                value = null;
            }
            return value;
        }
        return null;
    }

    /**
     * Returns null both for an unknown name and for a recorded null value; otherwise any stored
     * type is turned into text with toString.
     */
    public String getAttrStringValue(String attrName) {
        AttrState attrState = getAttrStateByName(attrName);
        if (attrState != null) {
            Object object = attrState.getValue();
            return object == null ? null : object.toString();
        }
        return null;
    }

    public int getAttrVer() {
        return attrVer;
    }

    public DeviceBase getCenterBox() {
        return centerBox;
    }

    /**
     * Returns null for a missing type, including a null type, since indexOfChannel gives -1 in
     * that case.
     */
    public DeviceAdapter getChannel(AdapterType type) {
        int index = indexOfChannel(type);
        if (index < 0)
            return null;
        return channels.get(index);
    }

    /**
     * Builds a new ControlApi bound to this device on every call, so no command-builder state is
     * kept between requests.
     */
    public CoapCommands getCoapApi() {
        return new ControlApi(this);
    }

    /**
     * A missing channel reads as Disconnected rather than null, so the isXxx helpers below can
     * compare with equals directly.
     */
    public DeviceConnectState getDeviceConnectState(AdapterType type) {
        DeviceAdapter adapter = getChannel(type);
        if (adapter == null)
            return DeviceConnectState.Disconnected;
        return adapter.getConnectState();
    }

    @Deprecated
    public String getFirmwareVerion() {
        return firmwareVerion;
    }

    public LocalWifiAdapter getLocalChannel() {
        DeviceAdapter channel = getChannel(AdapterType.LocalWifi);
        return channel instanceof LocalWifiAdapter ? (LocalWifiAdapter) channel : null;
    }

    @Deprecated
    public String getName() {
        return this.name != null ? this.name : "";
    }

    /**
     * Reads the cached status JSON only while the Remote channel is Connected, otherwise returns
     * null. The key depends on getCoapVer: V4 reads int "pwv" and V3 reads string "power_value";
     * any other version reads int "battery". A missing int key gives "0" because optInt defaults
     * to 0, and a missing V3 key gives an empty string; unparseable JSON is printed and gives
     * null.
     */
    public String getPowerValue() {
        if (isRemoteConnected()) {
            String powerStr = DeviceCenter.getInstance().getDeviceInfo(id);
            if (!TextUtils.isEmpty(powerStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(powerStr);
                    String power = "";
                    if (getCoapVer() == COAP_V4) {
                        power += jsonObject.optInt("pwv");
                    } else if (getCoapVer() == COAP_V3) {
                        power = jsonObject.optString("power_value");
                    } else {
                        power += jsonObject.optInt("battery");
                    }
                    return power;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getRealTimeStatus() {
        return DeviceCenter.getInstance().getDeviceInfo(id);
    }

    public RemoteAdapter getRemoteChannel() {
        DeviceAdapter channel = getChannel(AdapterType.Remote);
        return channel instanceof RemoteAdapter ? (RemoteAdapter) channel : null;
    }

    /**
     * Returns -1 when the Remote channel is not Connected, nothing is cached, or the JSON fails to
     * parse. It reads "signal" first and, for COAP_V4, replaces that with "sgn"; a missing key
     * yields 0 from optInt, not -1.
     */
    public int getSignal() {
        if (isRemoteConnected()) {
            String powerStr = DeviceCenter.getInstance().getDeviceInfo(id);
            if (!TextUtils.isEmpty(powerStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(powerStr);
                    int signal = jsonObject.optInt("signal");
                    if (getCoapVer() == COAP_V4) {
                        signal = jsonObject.optInt("sgn");
                    }
                    return signal;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Falls back to an empty string when the product is unknown or its model is empty, so callers
     * never get null.
     */
    public String getTypeName() {
        String typeName = "";
        ProductInfo productInfo = ProductManager.Companion.getInstance().getProductInfo(productId);
        if (productInfo != null && !TextUtils.isEmpty(productInfo.getProduct_model())) {
            typeName = productInfo.getProduct_model();
        }
        return typeName;
    }

    /**
     * True only when the adapter exists and reports connected; a registered but disconnected
     * adapter gives false.
     */
    public boolean hasChannel(AdapterType type) {
        DeviceAdapter adapter = getChannel(type);
        return adapter != null && adapter.isConnected();
    }

    @Override
    public int hashCode() {
        // Same result as the common 31 * 1 + hash pattern; a null id hashes to 31.
        return 31 + (id == null ? 0 : id.hashCode());
    }

    /**
     * A null callback sends nothing; remote-only devices skip the token request entirely, and in
     * that case the callback is never invoked.
     */
    public void heartbeat(ResultCallback<String> callback) {
        if (callback == null)
            return;

        if (!isRemoteOnly) {
            sendCommand(getCoapApi().getToken(callback));
        }
    }

    /**
     * Linear scan comparing with type.equals, so the first adapter of that type wins; a null type
     * returns -1 without scanning.
     */
    public int indexOfChannel(AdapterType type) {
        if (type == null)
            return -1;
        for (int i = 0; i < channels.size(); i++) {
            DeviceAdapter ctrl = channels.get(i);
            if (ctrl == null)
                continue;
            if (type.equals(ctrl.getAdapterType()))
                return i;
        }
        return -1;
    }

    /**
     * An attribute with no recorded state counts as in sync; otherwise it is in sync only when its
     * cst value is exactly 1.
     */
    public boolean isAttrStateSyn(String attrName) {
        AttrState attrState = getAttrStateByName(attrName);
        if (attrState != null) {
            return attrState.getCst() == 1;
        } else {
            return true;
        }
    }

    public boolean isBigBattery() {
        return this.isBigBattery;
    }

    public boolean isHasDeviceSn() {
        return !TextUtils.isEmpty(devSn);
    }

    public boolean isLocalConnected() {
        return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.LocalWifi));
    }

    /**
     * True for the four categories MDB, MdbYW, Doorbell and DoorbellYW, and false for every other
     * category, including null.
     */
    public boolean isMdbDevice(){
        return CategoryType.MDB.equals(category) || CategoryType.MdbYW.equals(category)
                || CategoryType.Doorbell.equals(category) || CategoryType.DoorbellYW.equals(category);
    }

    public boolean isRemoteConnected() {
        return DeviceConnectState.Connected.equals(getDeviceConnectState(AdapterType.Remote));
    }

    public boolean isRemoteDisconnected() {
        return DeviceConnectState.Disconnected.equals(getDeviceConnectState(AdapterType.Remote));
    }

    public boolean isRemoteOnly() {
        return this.isRemoteOnly;
    }

    public boolean isSleep() {
        return DeviceConnectState.Sleep.equals(getDeviceConnectState(AdapterType.Remote));
    }

    public boolean isSupportDevShadow() {
        return this.isSupportDevShadow;
    }

    public boolean isWaiting() {
        return DeviceConnectState.Waiting.equals(getDeviceConnectState(AdapterType.Remote));
    }

    public void notifyDevUpgrade(String url, int newVersion, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().upgradeFirmware(url, newVersion, callback));
    }

    /**
     * Any exception thrown by the subclass's transformRealTimeStatus is logged and turned into
     * null, so callers only need a null check; data may itself be null when nothing is cached.
     */
    protected JsonPayload2 parseRealTimePayload(String data) {
        JsonPayload2 result = null;
        try {
            result = transformRealTimeStatus(data);
        } catch (Exception e) {
            SpLogger.logError(TAG, "query data-err-" + Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * On success with non-empty content the reply is stored in DeviceCenter before the caller's
     * callback runs, so getRealTimeStatus already returns the new data inside that callback.
     * Failures and empty content are forwarded unchanged.
     */
    protected void query(final AdapterType type, final ResultCallback<String> callback) {
        Command cmd = getCoapApi().getName(new ResultCallback<String>() {

            @Override
            public void onResultCallback(int code, String content) {
                if (HttpStatusChecker.isSuccess(code)) {
                    if (!TextUtils.isEmpty(content))
                        DeviceCenter.getInstance().getDeviceRequest(DeviceBase.this.id, content);
                }
                if (callback != null) {
                    callback.onResultCallback(code, content);
                }
            }
        });
        // LocalWifi queries get the "LocalQuerying" tag and every other type, including Auto and
        // Bluetooth, gets "CloudQuerying"; sendCommand may still override the adapter type for
        // remote-only devices.
        if (cmd != null) {
            if (AdapterType.LocalWifi.equals(type)) {
                cmd.setTag("LocalQuerying");
            } else {
                cmd.setTag("CloudQuerying");
            }
            cmd.setAdapterType(type);
        }
        sendCommand(cmd);
    }

    public void queryBluetoothRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Bluetooth, callback);
    }

    public void queryLocalRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.LocalWifi, callback);
    }

    public void queryRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Auto, callback);
    }

    /**
     * The cached status, if any, is delivered first with code 200 and a fresh query follows, so
     * the callback can fire twice: once from cache and once when the reply arrives.
     */
    public void queryRealTimeStatusNow(final ResultCallback<String> callback) {
        String status = getRealTimeStatus();
        if (status != null)
            callback.onResultCallback(200, status);

        queryRealTimeStatus(callback);
    }

    /**
     * Only code 200 is parsed, not every success code; a parse result of null is reported as 1007,
     * and any other code is passed on with a null payload.
     */
    public void queryRealTimeStatusPayload(final ResultCallback<JsonPayload2> callback) {

        query(AdapterType.Auto, new ResultCallback<String>() {

            @Override
            public void onResultCallback(int code, String content) {
                if (code == 200) {
                    JsonPayload2 payload = parseRealTimePayload(content);
                    if (payload == null) {
                        SpLogger.logError(TAG, "query data-failed-");
                        if (callback != null)
                            callback.onResultCallback(1007, null);

                        return;
                    }
                    if (callback != null)
                        callback.onResultCallback(200, payload);
                } else {
                    if (callback != null)
                        callback.onResultCallback(code, null);
                }
            }
        });
    }

    /**
     * As with queryRealTimeStatusNow, a parsable cached status is delivered at once and the fresh
     * query may call the callback a second time; a missing or unparsable cache is skipped
     * silently.
     */
    public void queryRealTimeStatusPayloadNow(final ResultCallback<JsonPayload2> callback) {
        String status = getRealTimeStatus();
        JsonPayload2 payload = parseRealTimePayload(status);
        if (payload != null && callback != null)
            callback.onResultCallback(200, payload);

        queryRealTimeStatusPayload(callback);
    }

    public void queryRemoteRealTimeStatus(ResultCallback<String> callback) {
        query(AdapterType.Remote, callback);
    }

    public void rebootDevice(final ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().reboot(callback));
    }

    /**
     * Does nothing when no adapter of that type is registered.
     */
    public void removeChannel(AdapterType type) {
        int index = indexOfChannel(type);
        if (index < 0)
            return;

        channels.remove(index);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }

    public void reqDeviceRunLog(final ResultCallback<Boolean> callback) {

        // Always goes over the Remote adapter as a confirmable CON request to the run-log path,
        // with no payload.
        Command command = new Command(this, AdapterType.Remote, Command.Type.CON, CoapPath.REQ_DEV_RUN_LOG.getPath(), null);

        command.setListener(new ReplyListener() {

            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug(TAG, "reqDeviceRunLog:" + reply);

                if (callback == null) {
                    return;
                }

                // The result flag is always true; callers must check reply.errorCode to learn
                // whether the request worked.
                callback.onResultCallback(reply.errorCode, true);
            }
        });

        sendCommand(command);
    }

    @Deprecated
    public void reqDeviceSn(final ResultCallback<String> callback) {
        DeviceNode node = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        node.getState().getDeviceToken(this, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String sn) {
                callback.onResultCallback(i, sn);
            }
        });
    }

    /**
     * A successful, non-empty reply overwrites firmwareVerion, which supportVersion then uses for
     * version checks.
     */
    public void reqFirmwareVer(String url, final ResultCallback<String> callback) {
        sendCommand(getCoapApi().queryFirmwareVersion(url, new ResultCallback<String>() {

            @Override
            public void onResultCallback(int code, String result) {

                if (HttpStatusChecker.isSuccess(code)) {
                    if (!TextUtils.isEmpty(result)) {
                        firmwareVerion = result;
                    }
                }

                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        }));
    }

    /**
     * attrNames is read through subList views across the chained async requests, so the caller
     * must not change it structurally before the final callback. An empty or null list returns
     * without calling the callback.
     */
    public void reqGetAttrByCount(final AdapterType adapterType, final int count, final List<String> attrNames,
                                  final Map<String, Object> initMap, final ResultCallback<String> callback) {
        if (attrNames == null || attrNames.isEmpty()) {
            return;
        }
        // 分批请求属性，每批最多 count 个，结果合并后回调
        List<String> reqGroup = attrNames;
        // With 5 names and count 2, the first call sends [0,1] with nextIndex 2, the next sends
        // [2,3], and the last sends [4] with nextIndex -1 and reports the merged JSON. A count of
        // 0 sends an empty batch, which reqGetAttrs answers with 1001, so the callback gets 1001
        // and null.
        final int nextIndex;
        if (reqGroup.size() > count) {
            nextIndex = count;
            reqGroup = reqGroup.subList(0, nextIndex);
        } else {
            nextIndex = -1;
        }
        reqGetAttrs(reqGroup.toArray(new String[0]), adapterType, new ResultCallback<List<Attr>>() {

            @Override
            public void onResultCallback(int code, List<Attr> result) {

                if (HttpStatusChecker.isSuccess(code)) {
                    Map<String, Object> attrMap = new HashMap<>();
                    // Values from earlier batches are copied in first, so a name repeated in a
                    // later batch takes the later value.
                    if (initMap != null) {
                        attrMap.putAll(initMap);
                    }
                    if (result != null) {
                        for (Attr attr : result) {
                            attrMap.put(attr.getAttrName(), attr.getAttrValue());
                        }
                    }
                    if (nextIndex != -1) {
                        reqGetAttrByCount(adapterType, count, attrNames.subList(nextIndex, attrNames.size()), attrMap,
                                callback);
                    } else {
                        String jsonStr = JsonUtils.toJson2(attrMap);
                        if (callback != null) {
                            callback.onResultCallback(code, jsonStr);
                        }
                    }
                } else {
                    // A failed batch ends the chain; values gathered so far are dropped and only
                    // the error code reaches the caller.
                    if (callback != null) {
                        callback.onResultCallback(code, null);
                    }
                }
            }
        });
    }

    public void reqGetAttrs(String[] attrNames, ResultCallback<List<Attr>> callback) {
        reqGetAttrs(attrNames, AdapterType.Auto, callback);
    }

    public void reqGetUpgradeStatus(final ResultCallback<Integer> callback) {
        sendCommand(getCoapApi().getUpgradeStatus(new ResultCallback<Integer>() {

            @Override
            public void onResultCallback(int code, Integer result) {

                // upgradeStatus is only overwritten on success with a non-null value, so a failed
                // query keeps the last known status.
                if (HttpStatusChecker.isSuccess(code)) {
                    if (result != null) {
                        upgradeStatus = result.intValue();
                    }
                }

                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        }));
    }

    public void reqKeepAliveStatus(int delayMinutes) {
        sendCommand(getCoapApi().removeDevice(delayMinutes));
    }

    /**
     * Wraps the single attribute in a list so it goes through the same batch path, and the same
     * routing, as reqSetAttrs.
     */
    public void reqSetAttr(Attr attr, ResultCallback<Boolean> callback) {
        List<Attr> attrs = new ArrayList<>();
        attrs.add(attr);
        reqSetAttrs(attrs, callback);
    }

    public void reqSetAttrs(List<Attr> attrList, ResultCallback<Boolean> callback) {
        reqSetAttrsToDevice(attrList, AdapterType.Auto, null, callback);
    }

    protected void reqSetAttrsToDevice(final List<Attr> attrList, AdapterType adapterType, Map<String, String> options,
                                       final ResultCallback<Boolean> callback) {
        // On success the values that were sent, not values read back from the device, are written
        // to the DeviceCenter cache as JSON; a failure while building that JSON is logged and the
        // caller's callback still runs.
        ResultCallback<Boolean> realCallback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                if (HttpStatusChecker.isSuccess(code)) {
                    try {
                        Map<String, Object> attrMap = new HashMap<>();
                        for (Attr attr : attrList) {
                            attrMap.put(attr.getAttrName(), attr.getAttrValue());
                        }
                        String jsonStr = new Gson().toJson(attrMap);
                        DeviceCenter.getInstance().getDeviceRequest(DeviceBase.this.id, jsonStr);
                    } catch (Exception e) {
                        SpLogger.logError(TAG, e.toString());
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(code, result);
                }
            }
        };
        Command command = getCoapApi().batchUpdate(attrList, realCallback);
        if (command != null) {
            if (options != null) {
                command.getOption().addQueryMap(options);
            }
            // Shadow-capable devices send attribute writes through Remote unless Bluetooth was
            // requested explicitly; Auto and LocalWifi are both redirected in that case.
            if (!AdapterType.Bluetooth.equals(adapterType) && isSupportDevShadow()) {
                command.setAdapterType(AdapterType.Remote);
            } else {
                command.setAdapterType(adapterType);
            }
        }
        sendCommand(command);
    }

    public void reqSetWifiConfig(String ssid, String pwd, int code, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().configureWifi(ssid, pwd, code, callback));
    }

    /**
     * A null callback means no command is sent at all.
     */
    public void requestSecureKey(short lockId, final ResultCallback<String> callback) {
        if (callback == null)
            return;

        sendCommand(getCoapApi().requestSecureKey(lockId, callback));
    }

    public void resetDevice(int sound, String jsonStr, ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().resetDevice(sound, jsonStr, -1, -1, callback));
    }

    /**
     * Runs on the app executor, so the store may not yet be updated when this method returns. It
     * inserts the device when the store has no entry for its id and updates it otherwise.
     */
    public void saveLocalData() {
        App.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                DeviceBase localBase = DeviceStore.getInstance().queryDevice(DeviceBase.this.id);
                if (localBase == null) {
                    SpLogger.logVerbose(TAG, "insert ipc secure data from loc-" + DeviceBase.this.id);
                    DeviceStore.getInstance().insertDevice(DeviceBase.this);
                } else {
                    SpLogger.logVerbose(TAG, "update ipc secure data from loc-" + DeviceBase.this.id);
                    DeviceStore.getInstance().updateDevice(DeviceBase.this);
                }
            }
        });
    }

    /**
     * Null commands, as some builders can return, are dropped here. For remote-only devices the
     * adapter is forced to Remote last, overriding whatever the caller chose, e.g. the LocalWifi
     * picked by subscribe or unsubscribe.
     */
    public void sendCommand(Command command) {
        if (command == null)
            return;

        if (isRemoteOnly) {
            command.setAdapterType(AdapterType.Remote);
        }
        CommandQueue.getInstance().send(command);
    }

    public void setAttrVer(int attrVer) {
        SpLogger.logDebug("DeviceShadow", "set attr ver:" + attrVer);
        this.attrVer = attrVer;
    }

    public void setCenterBox(DeviceBase centerBox) {
        this.centerBox = centerBox;
    }

    /**
     * A state for an adapter type that is not registered is dropped silently instead of creating a
     * channel.
     */
    public void setDeviceConnectState(AdapterType type, DeviceConnectState state) {
        DeviceAdapter channel = getChannel(type);
        if (channel == null) {
            return;
        }

        channel.setConnectState(state);
    }

    @Deprecated
    public void setFirmwareVerion(String version) {
        firmwareVerion = version;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Always uses the Remote adapter, unlike subscribe, which picks Remote only for shadow-capable
     * devices; a null callback sends nothing.
     */
    public void subcribeRemote(String resultId, short min, short max, String url, byte reason,
                               ResultCallback<String> callback) {
        if (callback == null)
            return;

        Command command = getCoapApi().subscribeSession(resultId, min, max, url, reason, callback);
        if (command != null) {
            command.setAdapterType(AdapterType.Remote);
        }
        sendCommand(command);
    }

    public void subscribe(String resultId, short min, short max, String url, byte reason,
                          ResultCallback<String> callback) {
        if (callback == null)
            return;

        // Shadow-capable devices subscribe through Remote and all others through LocalWifi.
        Command command = getCoapApi().subscribeSession(resultId, min, max, url, reason, callback);
        if (command != null) {
            if (isSupportDevShadow()) {
                command.setAdapterType(AdapterType.Remote);
            } else {
                command.setAdapterType(AdapterType.LocalWifi);
            }
        }
        sendCommand(command);
    }

    /**
     * Returns true when the current firmware version is at or above compVer. Each dot-separated
     * segment is compared by numeric value when both are digits only, otherwise with
     * String.compareTo. If all shared segments are equal, the longer
     * version wins, so "1.2.3" against "1.2" gives true and "1.2" against "1.2.3" gives false.
     */
    public boolean supportVersion(String compVer) {
        // When no version is held in memory, the version saved in DeviceStore for the same id is
        // used; with neither, the check fails. A null compVer throws inside the try and also gives
        // false.
        String currVer = firmwareVerion;
        try {
            if (TextUtils.isEmpty(currVer)) {
                DeviceBase localBase = DeviceStore.getInstance().queryDevice(id);
                if (localBase != null && !TextUtils.isEmpty(localBase.firmwareVerion)) {
                    currVer = localBase.firmwareVerion;
                } else {
                    return false;
                }
            }
            String[] oldVersions = currVer.split("\\.");
            String[] curVersions = compVer.split("\\.");
            int minLength = Math.min(oldVersions.length, curVersions.length);
            int result = 0;
            for (int i = 0; i < minLength; i++) {
                result = compareSegment(oldVersions[i], curVersions[i]);
                // The first unequal segment decides, e.g. "1.10.2" against "1.9" stops at "10"
                // against "9" and gives true.
                if (result != 0)
                    break;
            }
            if (result == 0) {
                result = oldVersions.length - curVersions.length;
            }
            // Equal versions give result 0 and so return true.
            return result < 0 ? false : true;
        } catch (Exception e) {
            SpLogger.logError(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Leading zeros are stripped while keeping the last character, so "007" becomes "7" and "0"
     * stays "0". For digit-only segments a longer string is larger, so "10" beats "9" where plain
     * string order would not. If the lengths are equal, or either side has non-digits, the
     * comparison falls back to String.compareTo, so "1a" is less than "1b".
     */
    protected static int compareSegment(String a, String b) {
        if (TextUtils.isDigitsOnly(a) && TextUtils.isDigitsOnly(b)) {
            a = a.replaceFirst("^0+(?=.)", "");
            b = b.replaceFirst("^0+(?=.)", "");
            if (a.length() != b.length())
                return a.length() - b.length();
        }
        return a.compareTo(b);
    }

    /**
     * Receives the status JSON stored in DeviceCenter, which may be null; anything it throws is
     * caught by parseRealTimePayload.
     */
    public abstract JsonPayload2 transformRealTimeStatus(String data);

    @Override
    public String toString() {
        return "Dev{" + "id='" + id + '\'' + ", pid=" + productId + ", no='" + name + '\'' + ", c=" + channels + '}';
    }

    /**
     * Always uses LocalWifi unless sendCommand forces Remote for a remote-only device; a null
     * callback sends nothing.
     */
    public void unsubscribe(String resultId, ResultCallback<String> callback) {
        if (callback == null)
            return;

        Command command = getCoapApi().unsubscribe(resultId, callback);
        if (command != null) {
            command.setAdapterType(AdapterType.LocalWifi);
        }
        sendCommand(command);
    }

    public void unsubscribeRemote(String resultId, ResultCallback<String> callback) {
        if (callback == null)
            return;

        Command command = getCoapApi().unsubscribe(resultId, callback);
        if (command != null) {
            command.setAdapterType(AdapterType.Remote);
        }
        sendCommand(command);
    }

    /**
     * Creates the state entry on first use and otherwise updates the existing one, so each name
     * has one entry after a single-threaded sequence of calls.
     */
    public void updateAttrState(String attrName, int cst, Object object) {
        AttrState attrState = getAttrStateByName(attrName);
        if (attrState == null) {
            attrState = new AttrState(attrName);
            attrStateList.add(attrState);
        }
        attrState.setCst(cst);
        attrState.setValue(object);
        SpLogger.logDebug("DeviceShadow", "update attr state:" + attrName + ",cst:" + cst + ",value:" + object + ",pid:"
                + productId + ",devId:" + id);
    }

    /**
     * Cancels by the tag value itself, the kind of tag query() sets ("LocalQuerying" or
     * "CloudQuerying"); the other cancelAll overload cancels by a filter instead.
     */
    public void cancelAll(Object tag) {
        CommandQueue.getInstance().cancelByTag(tag);
    }

    /**
     * A null or empty name array is answered at once with code 1001 and no command is built.
     */
    protected void reqGetAttrs(final String[] attrNames, final AdapterType requestType,
                               final ResultCallback<List<Attr>> callback) {
        if (attrNames == null || attrNames.length == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }
        List<String> attrs = Arrays.asList(attrNames);
        ResultCallback<List<Attr>> realCallback = new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int code, List<Attr> attrs) {
                // The cache is updated whenever a list comes back, whatever the code, and the code
                // and list are then forwarded unchanged.
                if (attrs != null) {
                    Map<String, Object> attrMap = new HashMap<>();
                    for (Attr attr : attrs) {
                        attrMap.put(attr.getAttrName(), attr.getAttrValue());
                    }
                    String jsonStr = JsonUtils.toJson2(attrMap);
                    DeviceCenter.getInstance().getDeviceRequest(DeviceBase.this.id, jsonStr);
                }
                if (callback != null) {
                    callback.onResultCallback(code, attrs);
                }
            }
        };
        Command command = getCoapApi().queryDevices(attrs, realCallback);
        if (command != null) {
            // Uses the same routing rule as reqSetAttrsToDevice: shadow-capable devices read
            // through Remote unless Bluetooth was requested.
            if (!AdapterType.Bluetooth.equals(requestType) && isSupportDevShadow()) {
                command.setAdapterType(AdapterType.Remote);
            } else {
                command.setAdapterType(requestType);
            }
        }
        sendCommand(command);
    }

    /**
     * Passes -1 as the sound value and no JSON; the two-argument overload adds -1, -1 before
     * building the command.
     */
    public void resetDevice(final ResultCallback<Boolean> callback) {
        resetDevice(-1, null, callback);
    }

    /**
     * This class's default is true with no work done; the class is abstract, so subclasses can
     * replace it.
     */
    public boolean readLocalData(){
        return true;
    }

    public boolean isLocalForbidden(){ return false; }

    public boolean isBluetoothLock() {
        return false;
    }

    /**
     * 蓝牙已连接
     */
    public boolean isBLEConnected(){
        return false;
    }

    /**
     * Has no effect in this class, and getSecureData returns null to match.
     */
    public void setSecureData(String secureData) {

    }

    public String getSecureData() {
        return null;
    }

    public boolean isSupportIgnoreLockId() {
        return false;
    }

    
    public boolean isStandalone() {
        return false;
    }

    /**
     * Has no effect in this class; getExtendData returns null.
     */
    public void setExtendData(String extData) {
    }

    public String getExtendData() {

        return null;
    }

    public boolean isCenterDevice() {
        return false;
    }

	/**
	 * Has no effect in this class; getExtraData returns null.
	 */
	public void setExtraData(String content) {
    }

	public String getExtraData() {
		return null;
	}

    /**
     * Returns null in this class, not an empty array, so callers must check for null.
     */
    public String[] getAllAttrNames(){
        return null;
    }

    /**
     * The default version is COAP_V1, which makes getPowerValue read "battery" and getSignal read
     * "signal".
     */
    public int getCoapVer(){
        return this.COAP_V1;
    }

    public boolean isOnlyBluetooth() { return  false;}
}
