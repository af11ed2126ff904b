/*
 * Lists the operations a client can issue to a device: configuration, locks and users, lighting,
 * video and playback, storage and subscriptions. For every operation that takes a callback, the
 * callback's type argument fixes the result shape: Boolean for plain success, and String,
 * JsonPayload2, PlaybackResult or a collection where data comes back. Many parameter lists carry
 * the same values as the fields of the request payload classes in the payload package, so argument
 * order and numeric width must be kept in step with them.
 */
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
     * Answers from an error code alone, with no Command or callback, so it can be applied to a
     * code taken from any earlier reply.
     */
    boolean isKeyExpired(int errorCode);

    Command getName(ResultCallback<String> callback);
    Command getToken(ResultCallback<String> callback);
    Command getUpgradeStatus(ResultCallback<Integer> callback);
    Command unsubscribe(String token, ResultCallback<String> callback);
    Command getStorageInfo(ResultCallback<JsonPayload2> callback);
    Command diagnose(ResultCallback<Boolean> callback);
    Command stopRealtimeVideo(ResultCallback<Boolean> callback);
    Command disableRealtimeAudio(ResultCallback<Boolean> callback);
    Command continuePlayback(ResultCallback<Boolean> callback);
    Command restart(ResultCallback<Boolean> callback);
    Command reboot(ResultCallback<Boolean> callback);
    Command pausePlayback(ResultCallback<Boolean> callback);
    Command stopCaptureVideo(ResultCallback<Boolean> callback);
    Command syncAudio(ResultCallback<Boolean> callback);
    Command checkCapture(ResultCallback<Boolean> callback);
    Command standby(ResultCallback<Boolean> callback);

    Command turnOnLight(ResultCallback<Boolean> callback);
    Command skipViewPlayback(int target, ResultCallback<Boolean> callback);
    Command playAlarmVoice(int count, ResultCallback<Boolean> callback);
    Command setAlertSense(int alertSens, ResultCallback<Boolean> callback);
    Command flip(int videoFlip, ResultCallback<Boolean> callback);

    /**
     * ssid, pwd and em share the field names of WifiConfigPayload, where em is a nullable Integer
     * rather than an int.
     */
    Command configureWifi(String ssid, String pwd, int em, ResultCallback<Boolean> callback);
    Command unlock(String pwd, int value, ResultCallback<Boolean> callback);
    Command upgradeFirmware(String key, int value, ResultCallback<Boolean> callback);
    Command accessAuth(String key, ResultCallback<Boolean> callback);
    Command setRemoteUnlock(boolean enable, String pwd, ResultCallback<Boolean> callback);
    Command openChannels(String[] channels, ResultCallback<Boolean> callback);
    Command closeChannels(String[] channels, ResultCallback<Boolean> callback);

    /**
     * All four options are ints, so swapped arguments still compile; keep the order audio, encry,
     * resol, fps.
     */
    Command viewRealtimeVideo(int audio, int encry, int resol, int fps, ResultCallback<String> callback);
    Command queryFirmwareVersion(String key, ResultCallback<String> callback);
    Command deleteUser(int userId, String pwd, ResultCallback<String> callback);

    Command captureVideo(long timestamp, ResultCallback<Boolean> callback);
    Command enableRealtimeAudio(ResultCallback<Boolean> callback);
    Command formatSd(ResultCallback<Boolean> callback);
    Command enableVideo(int videoType, String[] videoTimes, ResultCallback<Boolean> callback);
    Command skipPlayback(ResultCallback<Boolean> callback);
    /**
     * Unlike its neighbours it takes no callback, so the returned Command is the caller's only
     * handle on the call.
     */
    Command removeDevice(int id);

    Command resetDevice(int privilId, String pwd, int trace, int timeout, ResultCallback<Boolean> callback);

    Command turnOffLight(ResultCallback<Boolean> callback);

    Command verifyPassword(int level, String pwd, ResultCallback<JsonPayload2> callback);
    Command cancelInput(int privilId, String pwd, ResultCallback<String> callback);

    Command disableThreatPwd(String pwd, ResultCallback<JsonPayload2> callback);
    Command setVoice(int voice, String pwd, ResultCallback<JsonPayload2> callback);
    Command setMode(int mode, String pwd, ResultCallback<JsonPayload2> callback);
    Command queryDevices(List<String> keys, ResultCallback<List<Attr>> callback);
    Command deleteUserPassword(int userId, String pwd, ResultCallback<JsonPayload2> callback);
    /**
     * count and interval match the two fields of CaptureImageReq.
     */
    Command captureImage(int count, int interval, ResultCallback<Boolean> callback);
    Command setLedColorTemp(int colorTemp, int time, ResultCallback<Boolean> callback);
    Command operateCard(int operation, String pwd, int userId, ResultCallback<JsonPayload2> callback);
    /**
     * sess_time and port are Java shorts, signed from -32768 to 32767, so a port such as 40000 has
     * to be passed as (short) 40000, which is -25536. The order sess_id, sess_time, port, ip,
     * flags matches the SubscribeReq constructor.
     */
    Command subscribeSession(String sess_id, short sess_time, short port, String ip, byte flags, ResultCallback<String> callback);
    Command setPosition(int percent, ResultCallback<Boolean> callback);
    /**
     * Argument order mode, dirt, time, hue matches the four-argument StreamModeReq constructor.
     */
    Command setLedColorMode(int mode, int dirt, int time, int hue, ResultCallback<Boolean> callback);
    /**
     * Takes direct, time, hue while LightSettingReq's constructor takes hue, direct, time; all are
     * ints, so a mix-up compiles silently.
     */
    Command setLedColorBrightness(int direct, int time, int hue, ResultCallback<Boolean> callback);
    /**
     * Has the (bris, time) shape of BrightnessTimeReq, as does setLedWhiteLevels.
     */
    Command setLedBrightness(int bris, int time, ResultCallback<Boolean> callback);
    Command ctrlPtz(int direct, int degree, ResultCallback<Boolean> callback);

    Command viewImage(String file, ResultCallback<String> callback);
    /**
     * requestVideoList and setUserPrivilege have identical signatures, so which one a caller picks must be
     * kept deliberate.
     */
    Command requestVideoList(JsonRequest2 request, ResultCallback<JsonPayload2> callback);
    Command sendDeviceRequest(Attr request, ResultCallback<JsonPayload2> callback);
    Command setUserPrivilege(JsonRequest2 request, ResultCallback<JsonPayload2> callback);

    Command viewPlayback(String file, int encry, ResultCallback<PlaybackResult> callback);
    Command operateFingerprint(int operation, String pwd, int userId, int fpId, ResultCallback<JsonPayload2> callback);
    Command deleteVideos(String[] files, ResultCallback<JsonPayload2> callback);
    /**
     * keys is a List<String> like BatchQueryReq.dev_ids, and the Map<String, String> result has
     * the type of BatchQueryRes.data.
     */
    Command batchQueryStatus(List<String> keys, ResultCallback<Map<String, String>> callback);

    Command setLockPickedAlarm(boolean enable, String pwd, ResultCallback<JsonPayload2> callback);
    Command setLedWhiteLevels(int bris, int time, ResultCallback<Boolean> callback);
    Command setAlwaysOpen(boolean enable, String pwd, ResultCallback<JsonPayload2> callback);
    Command setCoercionPwd(String threatPwd, String threatPwdEncry, String pwd, ResultCallback<JsonPayload2> callback);
    /**
     * Carries the same values as BatchSubReq's fields, but app_ip comes before app_port here while
     * BatchSubReq's constructors take the port first. The List<String> result has the type of
     * BatchSubRes.dev_ids.
     */
    Command batchSubscribe(List<String> dev_ids, String sess_id, short sess_time, String app_ip, short app_port, byte app_mode, ResultCallback<List<String>> callback);
    Command batchUpdate(List<Attr> attrs, ResultCallback<Boolean> callback);
    Command requestSecureKey(short reqType, ResultCallback<String> callback);
    Command stopPlayback(ResultCallback<Boolean> callback);
}
