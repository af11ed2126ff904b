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
 * Device command set. Apart from isKeyExpired, each call returns a Command and reports its outcome
 * through the given callback.
 */
public interface CoapCommands {
    /**
     * The only member that answers directly with a boolean instead of a Command.
     */
    default boolean isKeyExpired(int id) {
        return isDlookCapability(id);
    }

    default Command getName(ResultCallback<String> callback) {
        return queryState(callback);
    }
    default Command getToken(ResultCallback<String> callback) {
        return sendHeartbeat(callback);
    }
    default Command getUpgradeStatus(ResultCallback<Integer> callback) {
        return null;
    }
    default Command fetchStringByKey(String key, ResultCallback<String> callback) {
        return unsubscribe(key, callback);
    }
    default Command getStorageInfo(ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command diagnose(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command stopRealtimeVideo(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command disableRealtimeAudio(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command continuePlayback(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command resume(ResultCallback<Boolean> callback) {
        return restart(callback);
    }
    default Command retry(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command pausePlayback(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command stopCaptureVideo(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command syncAudio(ResultCallback<Boolean> callback) {
        return null;
    }
    Command refresh(ResultCallback<Boolean> callback);

    default Command turnOnLight(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command skipViewPlayback(int id, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command configureValue(int id, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setAlertSense(int id, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command flip(int id, ResultCallback<Boolean> callback) {
        return null;
    }

    Command setField(String key, String value, int flags, ResultCallback<Boolean> callback);
    default Command setIntValue(String key, int value, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setStringInt(String key, int value, ResultCallback<Boolean> callback) {
        return requestFirmwareUpgrade(key, value, callback);
    }
    default Command accessAuth(String key, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setBoolString(boolean flag, String key, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command openChannels(String[] keys, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command closeChannels(String[] values, ResultCallback<Boolean> callback) {
        return null;
    }

    default Command viewRealtimeVideo(int keys, int offset, int size, int flag, ResultCallback<String> callback) {
        return null;
    }
    default Command readByKey(String key, ResultCallback<String> callback) {
        return requestFirmwareVersion(key, callback);
    }
    default Command queryString(int offset, String string, ResultCallback<String> callback) {
        return null;
    }

    default Command captureVideo(long values, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command enableRealtimeAudio(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command formatSd(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setNames(int flag, String[] tags, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command wipe(ResultCallback<Boolean> callback) {
        return null;
    }
    /**
     * The only command here with no result callback.
     */
    default Command removeDevice(int id) {
        return buildCommand(id);
    }

    default Command setAlarm(int id, String name, int level, int enabled, ResultCallback<Boolean> callback) {
        return null;
    }

    default Command turnOffLight(ResultCallback<Boolean> callback) {
        return null;
    }

    default Command verifyPassword(int level, String key, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command cancelInput(int level, String key, ResultCallback<String> callback) {
        return null;
    }

    default Command queryByName(String string, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command queryById(int keys, String extra, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command queryPayload(int extra_type, String extra_text, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command queryDevices(List<String> keys, ResultCallback<List<Attr>> callback) {
        return null;
    }
    default Command querySecret(int level, String key, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command captureImage(int level, int range, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setLedColorTemp(int level, int range, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command requestSessionInfo(int level, String key, int flags, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    /**
     * Takes the same session fields as SubscribeReq, in a different order: port comes before ip.
     */
    default Command subscribeSession(String sess_id, short sess_time, short port, String ip, byte flags, ResultCallback<String> callback) {
        return subscribe(sess_id, sess_time, port, ip, flags, callback);
    }
    default Command setPosition(int level, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setLedColorMode(int level, int range, int itemId, int flags, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setLedColorBrightness(int channel, int utc_time, int duration, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command setLedBrightness(int channel, int level, ResultCallback<Boolean> callback) {
        return null;
    }
    Command setState(int channel, int level, ResultCallback<Boolean> callback);

    default Command fetchString(String extra, ResultCallback<String> callback) {
        return null;
    }
    /**
     * sendPayload and sendRequest have identical signatures, so which one a caller picks must be
     * kept deliberate.
     */
    default Command sendPayload(JsonRequest2 extra, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command sendDeviceRequest(Attr request, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    Command setUserPrivilege(JsonRequest2 extra, ResultCallback<JsonPayload2> callback);

    default Command viewPlayback(String lc_action, int count, ResultCallback<PlaybackResult> callback) {
        return null;
    }
    default Command operateFingerprint(int level, String extra, int offset, int size, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command queryArray(String[] keys, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    /**
     * Its callback gets a Map of strings to strings, the same shape as BatchQueryRes.data.
     */
    default Command queryMap(List<String> keys, ResultCallback<Map<String, String>> callback) {
        return batchQueryStatus(keys, callback);
    }

    default Command switchFeature(boolean i, String extra, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command setLedWhiteLevels(int level, int flags, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command sendFlagged(boolean i, String extra, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command setCoercionPwd(String string, String extra, String sess_id, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    /**
     * Takes the same fields as BatchSubReq. Here ip comes before port, unlike subscribeSession.
     */
    default Command batchSubscribe(List<String> dev_ids, String sess_id, short sess_time, String app_ip, short app_port, byte app_mode, ResultCallback<List<String>> callback) {
        return subscribeBatch(dev_ids, sess_id, app_port, app_ip, sess_time, app_mode, callback);
    }
    default Command batchUpdate(List<Attr> mList, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command fetchShortInfo(short port, ResultCallback<String> callback) {
        return requestSecureKey(port, callback);
    }
    default Command reboot(ResultCallback<Boolean> callback) {
        return null;
    }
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
    Command standby(ResultCallback<Boolean> callback);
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
    Command setAttrs(List<Attr> params, ResultCallback<JsonPayload2> callback);
    Command queryAttrs(List<String> keys, ResultCallback<List<Attr>> callback);
    Command setAttr(Attr attr, ResultCallback<JsonPayload2> callback);
    Command setCapability(String id, String capability, int attribute, ResultCallback<Boolean> callback);
    Command sendHeartbeat(ResultCallback<String> callback);
    boolean isDlookCapability(int cid);
    Command queryState(ResultCallback<String> callback);
    default Command batchQueryStatus(List<String> keyList, ResultCallback<Map<String, String>> callback) {
        return null;
    }
    Command requestSecureKey(short reqType, ResultCallback<String> callback);
    Command subscribe(String token, short expire, short servPort, String servIp, byte addrType, ResultCallback<String> callback);
    Command subscribeBatch(List<String> deviceIdList, String token, short port, String ip, short expire, byte type, ResultCallback<List<String>> callback);
    default Command ctrlPtz(int direct, int degree, ResultCallback<Boolean> callback) {
        return null;
    }
    default Command stopPlayback(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command skipPlayback(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command checkCapture(ResultCallback<Boolean> callback) {
        return null;
    }
    default Command getDeviceInfos(String[] names, ResultCallback<JsonPayload2> callback) {
        return null;
    }
    default Command queryPassword(int cmd, String pwd, ResultCallback<String> callback) {
        return null;
    }
    default Command sendCode(String code, int validPeriod, ResultCallback<Boolean> callback) {
        return null;
    }
}
