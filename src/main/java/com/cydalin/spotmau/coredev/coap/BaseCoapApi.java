/*
 * Turns device operations into CoAP Command objects addressed to the DeviceBase given at
 * construction. A method picks a path from CoapPath, attaches a request payload and sets a
 * ReplyListener, then returns the Command; the listener turns the Reply into one callback call of
 * (code, value). sendCommand and sendCommandWithPayload hold the shared pattern for plain-success
 * and raw-payload replies. Commands differ in how they are created (createAuto, createLocal,
 * createRemote or the constructor with AdapterType.Auto) and in their timeouts. Most listeners
 * report 200 on success, and every failure path reports the reply's errorCode, or -1 where a null
 * reply is handled.
 */
package com.cydalin.spotmau.coredev.coap;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.BatchQueryReq;
import com.cydalin.spotmau.coredev.coap.payload.BatchQueryRes;
import com.cydalin.spotmau.coredev.coap.payload.BatchSubReq;
import com.cydalin.spotmau.coredev.coap.payload.BatchSubRes;
import com.cydalin.spotmau.coredev.coap.payload.ExpireReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.coap.payload.SubscribeReq;
import com.cydalin.spotmau.coredev.coap.payload.TokenRes;
import com.cydalin.spotmau.coredev.coap.payload.UnsubscribeReq;
import com.cydalin.spotmau.coredev.coap.payload.WifiConfigPayload;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.FirmUpgradeRequest;
import com.cydalin.spotmau.coredev.hal.attr.FirmwareVerRequest;
import com.cydalin.spotmau.coredev.hal.attr.FirmwareVerResponse;

import java.util.List;
import java.util.Map;

/**
 * Base CoAP command set for one device. Only the subscribe, query, key, heartbeat, firmware and
 * Wi-Fi setting commands build a Command. All the others return null, so callers must handle null
 * unless a subclass overrides them.
 */
public abstract class BaseCoapApi implements CoapCommands {

    /**
     * Target of every Command built here; it is set only by the constructor and is reachable by
     * subclasses that build their own commands.
     */
    protected DeviceBase device;

    public BaseCoapApi(DeviceBase device) {
        this.device = device;
    }

    /**
     * 发送命令
     *
     * @param req      请求数据
     * @param callback 回调
     */
    protected Command sendCommand(String path, JsonRequest2 req, final ResultCallback<Boolean> callback) {
        // A confirmable command created with createAuto; a null req is allowed and leaves the
        // command without a payload.
        Command cmd = Command.createAuto(device, Command.Type.CON, path);
        if (req != null) {
            cmd.setPayload(req);
        }
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                // Maps the reply to (200, true) on success or (reply.errorCode, false) otherwise;
                // with a null callback the result is dropped, and the listener relies on receiving
                // a non-null Reply.
                if (callback != null) {
                    callback.onResultCallback(reply.isSuccess()?200:reply.errorCode, reply.isSuccess());
                }
            }
        });
        return cmd;
    }

    /**
     * 发送带返回数据的请求
     *
     * @param path     请求路径
     * @param req      请求数据
     * @param callback 回调
     */
    protected Command sendCommandWithPayload(String path, JsonRequest2 req, final ResultCallback<JsonPayload2> callback) {
        Command cmd = Command.createAuto(device, Command.Type.CON, path);
        if (req != null) {
            cmd.setPayload(req);
        }
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (callback != null) {
                    // Unlike sendCommand, the value is reply.payload whatever the outcome, so
                    // callers should judge success by the code rather than by whether the value is
                    // null.
                    callback.onResultCallback(reply.isSuccess() ? 200 : reply.errorCode, reply.payload);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command upgradeFirmware(String target, int value, ResultCallback<Boolean> callback) {
        // Goes through sendCommand, so the callback gets (200, true) or (errorCode, false); target
        // and value are carried by FirmUpgradeRequest.
        return sendCommand(CoapPath.REQ_SERV_FIRM_UP.getPath(), new FirmUpgradeRequest(target, value), callback);
    }

    @Override
    public Command unsubscribe(String token, final ResultCallback<String> callback) {
        UnsubscribeReq req = new UnsubscribeReq(token);
        Command cmd = Command.createAuto(device, Command.Type.CON, CoapPath.REQ_UNSUB.getPath());
        cmd.setPayload(req);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "cmd#" + command.getMessageId() + " res:" + reply);
                // The callback is invoked without a null check here, so it must be non-null; on
                // success the value is reply.deviceId, not anything read from a payload.
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.deviceId);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command queryFirmwareVersion(String param, final ResultCallback<String> callback) {
        FirmwareVerRequest req = new FirmwareVerRequest(param);
        SpLogger.logDebug("BaseCoapApi", "req firmware ver:" + req);
        // Built with the Command constructor, passing AdapterType.Auto and the request at once
        // instead of createAuto followed by setPayload.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_SERV_FIRM_VER.getPath(), req);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "req firmware ver:" + reply);
                // Success needs a non-null, successful reply with a payload, which is then cast to
                // FirmwareVerResponse, so the reply for this path must decode to that type. The
                // code passed on success is reply.errorCode, not a fixed 200, and a null reply
                // reports -1.
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, ((FirmwareVerResponse) reply.payload).version);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply != null ? reply.errorCode : -1, null);
                    }
                }
            }
        });
        // Sets this command's timeout to 10000L; batchQueryStatus sets 50000L, and the other
        // commands here leave setTimeoutMillis untouched.
        cmd.setTimeoutMillis(10000L);
        return cmd;
    }

    /**
     * From here to configureWifi every command returns null. Subclasses override the ones their
     * device supports.
     */
    @Override
    public Command removeDevice(int value) {
        return null;
    }

    @Override
    public Command setLedColorMode(int mode, int dirt, int time, int hue, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setLedColorBrightness(int direct, int time, int hue, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setLedColorTemp(int colorTemp, int time, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setPosition(int percent, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setAlertSense(int alertSens, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command flip(int videoFlip, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command playAlarmVoice(int count, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command resetDevice(int privilId, String pwd, int trace, int timeout, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command operateFingerprint(int operation, String pwd, int userId, int fpId, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command operateCard(int operation, String pwd, int userId, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command setVoice(int voice, String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command setMode(int mode, String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command enableVideo(int videoType, String[] videoTimes, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setLedBrightness(int bris, int time, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command ctrlPtz(int direct, int degree, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command deleteUserPassword(int userId, String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command setCoercionPwd(String threatPwd, String threatPwdEncry, String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command disableThreatPwd(String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command standby(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command restart(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setLockPickedAlarm(boolean enable, String pwd, final ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command setRemoteUnlock(boolean enable, String pwd, final ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command diagnose(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command getStorageInfo(ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command setAlwaysOpen(boolean enable, String pwd, final ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command turnOnLight(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command checkCapture(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command turnOffLight(final ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command skipPlayback(final ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command deleteUser(int userId, String pwd, final ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command setUserPrivilege(JsonRequest2 request, final ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command openChannels(String[] channels, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command closeChannels(String[] channels, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command setLedWhiteLevels(int bris, int time, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command batchUpdate(List<Attr> attrs, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command queryDevices(List<String> keys, final ResultCallback<List<Attr>> callback) {
        return null;
    }

    @Override
    public Command sendDeviceRequest(Attr attr, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command getUpgradeStatus(ResultCallback<Integer> callback) {
        return null;
    }

    @Override
    public Command stopRealtimeVideo(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command disableRealtimeAudio(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command continuePlayback(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command reboot(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command pausePlayback(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command stopCaptureVideo(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command syncAudio(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command skipViewPlayback(int id, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command accessAuth(String key, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command viewRealtimeVideo(int audio, int encry, int resol, int fps, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command captureVideo(long timestamp, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command enableRealtimeAudio(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command formatSd(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command verifyPassword(int level, String pwd, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command cancelInput(int privilId, String pwd, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command captureImage(int count, int interval, ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command viewImage(String file, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public Command requestVideoList(JsonRequest2 request, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command viewPlayback(String file, int encry, ResultCallback<PlaybackResult> callback) {
        return null;
    }

    @Override
    public Command deleteVideos(String[] files, ResultCallback<JsonPayload2> callback) {
        return null;
    }

    @Override
    public Command stopPlayback(ResultCallback<Boolean> callback) {
        return null;
    }

    @Override
    public Command configureWifi(String ssid, String pwd, int em, ResultCallback<Boolean> callback) {
        // Copies ssid, pwd and em into a WifiConfigPayload and sends it through sendCommand, so
        // the result is (200, true) or (errorCode, false).
        WifiConfigPayload req = new WifiConfigPayload();
        req.ssid = ssid;
        req.pwd = pwd;
        req.em = em;
        return sendCommand(CoapPath.REQ_CONF_DEV_WIFI.getPath(), req, callback);
    }

    @Override
    public Command getToken(final ResultCallback<String> callback) {
        // Uses createLocal on the heartbeat path with no payload, unlike the createAuto commands;
        // the callback is called unchecked, so it must be non-null, and a success reports
        // reply.deviceId as the value.
        Command cmd = Command.createLocal(device, Command.Type.CON, CoapPath.REQ_HEATBEAT.getPath());
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "cmd#" + command.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.deviceId);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    /**
     * Failed replies hand reply.errorCode to the callbacks, so those codes can be checked here; a
     * failed batchQueryStatus reply with errorCode 413, for example, gives true.
     */
    @Override
    public boolean isKeyExpired(int errorCode) {
        // Only reply code 413 means the device key has expired.
        return 413 == errorCode;
    }


    @Override
    public Command getName(final ResultCallback<String> callback) {
        // A query with no payload; success is judged in the listener, not by any request field.
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_CTRL_QUERY.getPath(), null);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "query cmd" + command + "-res:" + reply);
                // On success the whole decoded payload is turned back into JSON with toJsonString
                // and delivered as a string, with reply.errorCode as the code; a null reply gives
                // (-1, null).
                if (reply != null && reply.isSuccess() && reply.payload != null) {
                    String deviceJson = reply.payload.toJsonString();
                    if (callback != null) {
                        callback.onResultCallback(reply.errorCode, deviceJson);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(reply != null ? reply.errorCode : -1, null);
                    }
                }
            }
        });
        SpLogger.logDebug("BaseCoapApi", "send query-" + cmd);
        return cmd;
    }

    @Override
    public Command batchQueryStatus(final List<String> keyList, final ResultCallback<Map<String, String>> callback) {
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_CTRL_QUERYP_BATCH.getPath(), null);
        // The command is created with a null payload and then given a BatchQueryReq built from
        // keyList.
        cmd.setPayload(new BatchQueryReq(keyList));
        // Allows 50000L, five times the 10000L set for the firmware version query.
        cmd.setTimeoutMillis(50000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "query batch res:" + reply);
                // The instanceof test also rejects a null payload. Traced cases: a successful
                // reply whose BatchQueryRes has data null gives (1007, null); a failed reply with
                // errorCode 413 gives (413, null); a successful reply with data gives (200, that
                // map).
                if (reply.isSuccess()
                        && reply.payload instanceof BatchQueryRes
                        && ((BatchQueryRes) reply.payload).data != null) {
                    Map<String, String> attrList = ((BatchQueryRes) reply.payload).data;
                    if (callback != null) {
                        callback.onResultCallback(200, attrList);
                    }
                } else {
                    if (callback != null) {
                        if (reply.isSuccess()) {
                            callback.onResultCallback(1007, null);
                        } else {
                            callback.onResultCallback(reply.errorCode, null);
                        }
                    }
                }
            }
        });
        SpLogger.logDebug("BaseCoapApi", "send query batch:" + keyList);
        return cmd;
    }

    @Override
    public Command requestSecureKey(short reqType, final ResultCallback<String> callback) {
        SpLogger.logDebug("BaseCoapApi", "request key #" + device.id + ":" + reqType);
        // Sent with createRemote, unlike the createAuto and createLocal commands, and carries
        // reqType inside an ExpireReqPayload.
        Command cmd = Command.createRemote(device, Command.Type.CON, CoapPath.REQ_SECURE_KEY.getPath());
        cmd.setPayload(new ExpireReqPayload(reqType));
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "cmd#" + command.getMessageId() + " res:" + reply);
                // Success needs a non-null payload, which is cast to TokenRes to read token; the
                // callback is called unchecked, so it must be non-null.
                if (reply.isSuccess() && reply.payload != null) {
                    callback.onResultCallback(200, ((TokenRes) reply.payload).token);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return cmd;
    }

    @Override
    public Command subscribeSession(String token, short expire, short servPort, String servIp, byte addrType, final ResultCallback<String> callback) {
        // The SubscribeReq is built from token, a fixed expiry of 300, the port from CoapManager,
        // this phone's IP from NetworkUtils, and addrType.
        SubscribeReq req = new SubscribeReq(token, (short) 300, CoapManager.getInstance().getPort(), NetworkUtils.getIpAddress(), addrType);
        Command cmd = Command.createAuto(device, Command.Type.CON, CoapPath.REQ_SUB_STATE.getPath());
        cmd.setPayload(req);
        // TTL 20000L and reply timeout 40000L, the same pair that batchSubscribe sets.
        cmd.setTtl(20000L);
        cmd.setReplyTimeout(40000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "cmd#" + command.getMessageId() + " res:" + reply);
                // The callback is called unchecked, so it must be non-null; success reports
                // reply.deviceId, failure (errorCode, null).
                if (reply.isSuccess()) {
                    callback.onResultCallback(200, reply.deviceId);
                } else {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        SpLogger.logDebug("BaseCoapApi", "send sub-" + cmd);
        return cmd;
    }

    @Override
    public Command batchSubscribe(List<String> deviceIdList, String token, short port, String ip, short expire, byte type, final ResultCallback<List<String>> callback) {
        // BatchSubReq takes token, port, expire, ip and type in that order, while this method
        // receives ip before expire, so changes must keep the constructor order.
        BatchSubReq req = new BatchSubReq(token, port, expire, ip, type);
        // The caller's list is assigned as dev_ids directly.
        req.dev_ids = deviceIdList;
        Command cmd = new Command(device, AdapterType.Auto, Command.Type.CON, CoapPath.REQ_SUB_STATE_BATCH.getPath(), null);
        cmd.setPayload(req);
        cmd.setTtl(20000L);
        cmd.setReplyTimeout(40000L);
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("BaseCoapApi", "batch sub  res:" + reply);
                // Same rule as batchQueryStatus: a successful reply whose payload is not a
                // BatchSubRes, or whose dev_ids is null, gives (1007, null); a good one gives
                // (200, dev_ids).
                if (reply.isSuccess() && reply.payload instanceof BatchSubRes
                        && ((BatchSubRes) reply.payload).dev_ids != null) {
                    if (callback != null) {
                        callback.onResultCallback(200, ((BatchSubRes) reply.payload).dev_ids);
                    }
                } else {
                    if (callback != null) {
                        if (reply.isSuccess()) {
                            callback.onResultCallback(1007, null);
                        } else {
                            callback.onResultCallback(reply.errorCode, null);
                        }
                    }
                }
            }
        });
        // Logging reads req.dev_ids.size(), so deviceIdList must be non-null.
        SpLogger.logDebug("BaseCoapApi", "req batch sub-" + req.dev_ids.size() + req.dev_ids);
        return cmd;
    }

}
