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
    boolean isKeyExpired(int id);

    Command getName(ResultCallback<String> callback);
    Command getToken(ResultCallback<String> callback);
    Command getUpgradeStatus(ResultCallback<Integer> callback);
    Command fetchStringByKey(String key, ResultCallback<String> callback);
    Command getStorageInfo(ResultCallback<JsonPayload2> callback);
    Command diagnose(ResultCallback<Boolean> callback);
    Command stopRealtimeVideo(ResultCallback<Boolean> callback);
    Command disableRealtimeAudio(ResultCallback<Boolean> callback);
    Command continuePlayback(ResultCallback<Boolean> callback);
    Command restart(ResultCallback<Boolean> callback);
    Command retry(ResultCallback<Boolean> callback);
    Command pausePlayback(ResultCallback<Boolean> callback);
    Command stopCaptureVideo(ResultCallback<Boolean> callback);
    Command syncAudio(ResultCallback<Boolean> callback);
    Command checkCapture(ResultCallback<Boolean> callback);
    Command standby(ResultCallback<Boolean> callback);

    Command turnOnLight(ResultCallback<Boolean> callback);
    Command skipViewPlayback(int id, ResultCallback<Boolean> callback);
    Command configureValue(int id, ResultCallback<Boolean> callback);
    Command setAlertSense(int id, ResultCallback<Boolean> callback);
    Command flip(int id, ResultCallback<Boolean> callback);

    Command setField(String key, String value, int flags, ResultCallback<Boolean> callback);
    Command sendCode(String key, int value, ResultCallback<Boolean> callback);
    Command setStringInt(String key, int value, ResultCallback<Boolean> callback);
    Command accessAuth(String key, ResultCallback<Boolean> callback);
    Command setBoolString(boolean flag, String key, ResultCallback<Boolean> callback);
    Command openChannels(String[] keys, ResultCallback<Boolean> callback);
    Command closeChannels(String[] values, ResultCallback<Boolean> callback);

    Command viewRealtimeVideo(int keys, int offset, int size, int flag, ResultCallback<String> callback);
    Command readByKey(String key, ResultCallback<String> callback);
    Command queryString(int offset, String string, ResultCallback<String> callback);

    Command captureVideo(long values, ResultCallback<Boolean> callback);
    Command enableRealtimeAudio(ResultCallback<Boolean> callback);
    Command formatSd(ResultCallback<Boolean> callback);
    Command setNames(int flag, String[] tags, ResultCallback<Boolean> callback);
    Command skipPlayback(ResultCallback<Boolean> callback);
    /**
     * The only command here with no result callback.
     */
    Command removeDevice(int id);

    Command setAlarm(int id, String name, int level, int enabled, ResultCallback<Boolean> callback);

    Command turnOffLight(ResultCallback<Boolean> callback);

    Command verifyPassword(int level, String key, ResultCallback<JsonPayload2> callback);
    Command queryPassword(int level, String key, ResultCallback<String> callback);

    Command queryByName(String string, ResultCallback<JsonPayload2> callback);
    Command queryById(int keys, String extra, ResultCallback<JsonPayload2> callback);
    Command queryPayload(int extra_type, String extra_text, ResultCallback<JsonPayload2> callback);
    Command queryDevices(List<String> keys, ResultCallback<List<Attr>> callback);
    Command querySecret(int level, String key, ResultCallback<JsonPayload2> callback);
    Command captureImage(int level, int range, ResultCallback<Boolean> callback);
    Command setLedColorTemp(int level, int range, ResultCallback<Boolean> callback);
    Command requestSessionInfo(int level, String key, int flags, ResultCallback<JsonPayload2> callback);
    /**
     * Takes the same session fields as SubscribeReq, in a different order: port comes before ip.
     */
    Command subscribeSession(String sess_id, short sess_time, short port, String ip, byte flags, ResultCallback<String> callback);
    Command setPosition(int level, ResultCallback<Boolean> callback);
    Command setLedColorMode(int level, int range, int itemId, int flags, ResultCallback<Boolean> callback);
    Command setLedColorBrightness(int channel, int utc_time, int duration, ResultCallback<Boolean> callback);
    Command setLedBrightness(int channel, int level, ResultCallback<Boolean> callback);
    Command ctrlPtz(int channel, int level, ResultCallback<Boolean> callback);

    Command fetchString(String extra, ResultCallback<String> callback);
    /**
     * sendPayload and sendRequest have identical signatures, so which one a caller picks must be
     * kept deliberate.
     */
    Command sendPayload(JsonRequest2 extra, ResultCallback<JsonPayload2> callback);
    Command sendDeviceRequest(Attr request, ResultCallback<JsonPayload2> callback);
    Command setUserPrivilege(JsonRequest2 extra, ResultCallback<JsonPayload2> callback);

    Command viewPlayback(String lc_action, int count, ResultCallback<PlaybackResult> callback);
    Command operateFingerprint(int level, String extra, int offset, int size, ResultCallback<JsonPayload2> callback);
    Command getDeviceInfos(String[] keys, ResultCallback<JsonPayload2> callback);
    /**
     * Its callback gets a Map of strings to strings, the same shape as BatchQueryRes.data.
     */
    Command batchQueryStatus(List<String> keys, ResultCallback<Map<String, String>> callback);

    Command switchFeature(boolean i, String extra, ResultCallback<JsonPayload2> callback);
    Command setLedWhiteLevels(int level, int flags, ResultCallback<Boolean> callback);
    Command sendFlagged(boolean i, String extra, ResultCallback<JsonPayload2> callback);
    Command setCoercionPwd(String string, String extra, String sess_id, ResultCallback<JsonPayload2> callback);
    /**
     * Takes the same fields as BatchSubReq. Here ip comes before port, unlike subscribeSession.
     */
    Command batchSubscribe(List<String> dev_ids, String sess_id, short sess_time, String app_ip, short app_port, byte app_mode, ResultCallback<List<String>> callback);
    Command batchUpdate(List<Attr> mList, ResultCallback<Boolean> callback);
    Command fetchShortInfo(short port, ResultCallback<String> callback);
    Command stopPlayback(ResultCallback<Boolean> callback);
}
