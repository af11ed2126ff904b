package com.cydalin.spotmau.coredev.coap.callback;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.hal.attr.Attr;

import java.util.List;
import java.util.Map;

/**
 * Device command set. Apart from isOnline, each call returns a Command and reports its outcome
 * through the given callback.
 */
public interface CoapCommands {
    /**
     * The only member that answers directly with a boolean instead of a Command.
     */
    boolean isOnline(int id);

    Command getName(ResultCallback<String> callback);
    Command getToken(ResultCallback<String> callback);
    Command getUpgradeStatus(ResultCallback<Integer> callback);
    Command fetchStringByKey(String key, ResultCallback<String> callback);
    Command getInfo(ResultCallback<JsonPayload2> callback);
    Command stop(ResultCallback<Boolean> callback);
    Command start(ResultCallback<Boolean> callback);
    Command cancel(ResultCallback<Boolean> callback);
    Command disable(ResultCallback<Boolean> callback);
    Command resume(ResultCallback<Boolean> callback);
    Command retry(ResultCallback<Boolean> callback);
    Command enable(ResultCallback<Boolean> callback);
    Command pause(ResultCallback<Boolean> callback);
    Command lock(ResultCallback<Boolean> callback);
    Command refresh(ResultCallback<Boolean> callback);

    Command getStatus(ResultCallback<Boolean> callback);
    Command applyValue(int id, ResultCallback<Boolean> callback);
    Command configureValue(int id, ResultCallback<Boolean> callback);
    Command updateState(int id, ResultCallback<Boolean> callback);
    Command disableDevice(int id, ResultCallback<Boolean> callback);

    Command setField(String key, String value, int flags, ResultCallback<Boolean> callback);
    Command setIntValue(String key, int value, ResultCallback<Boolean> callback);
    Command setStringInt(String key, int value, ResultCallback<Boolean> callback);
    Command setStringFlag(String key, ResultCallback<Boolean> callback);
    Command setBoolString(boolean flag, String key, ResultCallback<Boolean> callback);
    Command setStringArray(String[] keys, ResultCallback<Boolean> callback);
    Command setArray(String[] values, ResultCallback<Boolean> callback);

    Command readRange(int keys, int offset, int size, int flag, ResultCallback<String> callback);
    Command readByKey(String key, ResultCallback<String> callback);
    Command readString(int offset, String string, ResultCallback<String> callback);

    Command setTimestamp(long values, ResultCallback<Boolean> callback);
    Command syncClock(ResultCallback<Boolean> callback);
    Command check(ResultCallback<Boolean> callback);
    Command setTags(int flag, String[] tags, ResultCallback<Boolean> callback);
    Command wipe(ResultCallback<Boolean> callback);
    /**
     * The only command here with no result callback.
     */
    Command removeDevice(int id);

    Command setAlarm(int id, String name, int level, int enabled, ResultCallback<Boolean> callback);

    Command unlock(ResultCallback<Boolean> callback);

    Command queryExtra(int level, String key, ResultCallback<JsonPayload2> callback);
    Command readExtra(int level, String key, ResultCallback<String> callback);

    Command queryByName(String string, ResultCallback<JsonPayload2> callback);
    Command queryById(int keys, String extra, ResultCallback<JsonPayload2> callback);
    Command queryPayload(int extra_type, String extra_text, ResultCallback<JsonPayload2> callback);
    Command queryDevices(List<String> keys, ResultCallback<List<Attr>> callback);
    Command querySecret(int level, String key, ResultCallback<JsonPayload2> callback);
    Command configureRange(int level, int range, ResultCallback<Boolean> callback);
    Command applyRange(int level, int range, ResultCallback<Boolean> callback);
    Command requestSessionInfo(int level, String key, int flags, ResultCallback<JsonPayload2> callback);
    /**
     * Takes the same session fields as SubscribeReq, in a different order: port comes before ip.
     */
    Command subscribeSession(String sess_id, short sess_time, short port, String ip, byte flags, ResultCallback<String> callback);
    Command setEnabled(int level, ResultCallback<Boolean> callback);
    Command setSchedule(int level, int range, int itemId, int flags, ResultCallback<Boolean> callback);
    Command setTimer(int channel, int utc_time, int duration, ResultCallback<Boolean> callback);
    Command setSwitch(int channel, int level, ResultCallback<Boolean> callback);
    Command setState(int channel, int level, ResultCallback<Boolean> callback);

    Command fetchString(String extra, ResultCallback<String> callback);
    /**
     * sendPayload and sendRequest have identical signatures, so which one a caller picks must be
     * kept deliberate.
     */
    Command sendPayload(JsonRequest2 extra, ResultCallback<JsonPayload2> callback);
    Command sendDeviceRequest(Attr request, ResultCallback<JsonPayload2> callback);
    Command sendRequest(JsonRequest2 extra, ResultCallback<JsonPayload2> callback);

    Command queryRecord(String lc_action, int count, ResultCallback<PlaybackResult> callback);
    Command queryWithRange(int level, String extra, int offset, int size, ResultCallback<JsonPayload2> callback);
    Command queryArray(String[] keys, ResultCallback<JsonPayload2> callback);
    /**
     * Its callback gets a Map of strings to strings, the same shape as BatchQueryRes.data.
     */
    Command queryMap(List<String> keys, ResultCallback<Map<String, String>> callback);

    Command sendToggle(boolean i, String extra, ResultCallback<JsonPayload2> callback);
    Command resetDevice(int level, int flags, ResultCallback<Boolean> callback);
    Command sendFlagged(boolean i, String extra, ResultCallback<JsonPayload2> callback);
    Command sendCredentials(String string, String extra, String sess_id, ResultCallback<JsonPayload2> callback);
    /**
     * Takes the same fields as BatchSubReq. Here ip comes before port, unlike subscribeSession.
     */
    Command batchSubscribe(List<String> dev_ids, String sess_id, short sess_time, String app_ip, short app_port, byte app_mode, ResultCallback<List<String>> callback);
    Command batchUpdate(List<Attr> mList, ResultCallback<Boolean> callback);
    Command fetchShortInfo(short port, ResultCallback<String> callback);
    Command reboot(ResultCallback<Boolean> callback);
    Command requestFirmwareUpgrade(String target, int value, ResultCallback<Boolean> callback);
    Command unsubscribe(String token, ResultCallback<String> callback);
    Command requestFirmwareVersion(String param, ResultCallback<String> callback);
    Command buildCommand(int value);
    Command setFourValues(int value1, int value2, int value3, int value4, ResultCallback<Boolean> callback);
    Command setThreeValues(int value1, int value2, int value3, ResultCallback<Boolean> callback);
    Command setValuePair(int value1, int value2, ResultCallback<Boolean> callback);
    Command selectKey(int key, ResultCallback<Boolean> callback);
    Command setKey(int key, ResultCallback<Boolean> callback);
    Command sendKey(int key, ResultCallback<Boolean> callback);
    Command applyKey(int key, ResultCallback<Boolean> callback);
    Command setKeyDirection(int key, String value, int direction, int degree, ResultCallback<Boolean> callback);
    Command queryKeyDirection(int key, String value, int direction, int degree, ResultCallback<JsonPayload2> callback);
    Command setSensitivity(int type, String name, int sensitivity, ResultCallback<JsonPayload2> callback);
    Command sendTypedValue(int type, String value, ResultCallback<JsonPayload2> callback);
    Command queryTypedValue(int type, String value, ResultCallback<JsonPayload2> callback);
    Command setKeyParams(int key, String[] params, ResultCallback<Boolean> callback);
    Command setKeyAddress(int key, int addr, ResultCallback<Boolean> callback);
    Command queryByName(int type, String name, ResultCallback<JsonPayload2> callback);
    Command sendTextValues(String first, String second, String third, ResultCallback<JsonPayload2> callback);
    Command sendToken(String token, ResultCallback<JsonPayload2> callback);
    Command confirm(ResultCallback<Boolean> callback);
    Command restart(ResultCallback<Boolean> callback);
    Command switchForResult(boolean enable, String param, ResultCallback<JsonPayload2> callback);
    Command setEnabled(boolean enable, String param, ResultCallback<Boolean> callback);
    Command sync(ResultCallback<Boolean> callback);
    Command fetchPayload(ResultCallback<JsonPayload2> callback);
    Command setEnabledForResult(boolean enable, String param, ResultCallback<JsonPayload2> callback);
    Command activate(ResultCallback<Boolean> callback);
    Command execute(ResultCallback<Boolean> callback);
    Command trigger(ResultCallback<Boolean> callback);
    Command requestKeyValue(int key, String value, ResultCallback<String> callback);
    Command setParams(String[] params, ResultCallback<Boolean> callback);
    Command setKeys(String[] key, ResultCallback<Boolean> callback);
    Command setKeyType(int key, int type, ResultCallback<Boolean> callback);
    Command setAttrs(List<Attr> params, ResultCallback<Boolean> callback);
    Command queryAttrs(List<String> keys, ResultCallback<List<Attr>> callback);
    Command setAttr(Attr attr, ResultCallback<JsonPayload2> callback);
    Command setCapability(String id, String capability, int attribute, ResultCallback<Boolean> callback);
    Command sendHeartbeat(ResultCallback<String> callback);
    boolean isDlookCapability(int cid);
    Command queryState(ResultCallback<String> callback);
    Command queryBatch(List<String> keyList, ResultCallback<Map<String, String>> callback);
    Command requestSecureKey(short reqType, ResultCallback<String> callback);
    Command subscribe(String token, short expire, short servPort, String servIp, byte addrType, ResultCallback<String> callback);
    Command subscribeBatch(List<String> deviceIdList, String token, short port, String ip, short expire, byte type, ResultCallback<List<String>> callback);
}
