/*
 * Builds Command objects for an opera device. Most operations send a JSON payload to a
 * dev/opera/... path, set option sequence 3, and attach a ReplyListener that turns the Reply into
 * a ResultCallback code and value, usually 200 on success and the reply's errorCode otherwise.
 * Attribute reads and writes build an AttrsRequest and pick a single- or multi-attribute path. On
 * reply they copy values into the device's attribute state and store the returned attribute
 * version, which later writes send back. Commands are returned unsent, except the retry that
 * setAttrs sends itself.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.CoapRequest;
import com.cydalin.spotmau.coredev.coap.opera.payload.IpcPayload;
import com.cydalin.spotmau.coredev.coap.opera.payload.PasswordPayload;
import com.cydalin.spotmau.coredev.coap.payload.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.payload.DelVideosReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.FileEncryPayload;
import com.cydalin.spotmau.coredev.coap.payload.FilesPayload;
import com.cydalin.spotmau.coredev.coap.payload.FilesSecretRes;
import com.cydalin.spotmau.coredev.coap.payload.LiveRes;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackRes;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.coap.payload.PlayAlarmVoiceReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.PrivilPwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.coap.payload.VideoParamsPayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.coredev.hal.attr.AttrsRequest;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResponse;
import com.cydalin.spotmau.coredev.hal.attr.RebootConfigRequest;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OperaCoapApi extends BaseCoapApi {

    public OperaCoapApi(DeviceBase device) {
        super(device);
    }

    @Override
    public Command requestVideoList(JsonRequest2 payload, final ResultCallback<JsonPayload2> callback) { //获取视频列表
        // On success the raw reply payload is passed on unchanged with code 200; on failure only
        // the reply's error code is passed, with a null value.
        Command command = Command.createRemote(device, Command.Type.CON,
                "dev/opera/get_videos");
        command.setPayload(payload);
        command.setTtl(20000L);
        // A reply timeout of 50 000 ms is the longest set anywhere in this class, paired with a
        // TTL of 20 000 ms.
        command.setReplyTimeout(50000L);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("CoapApiV3", "#" + device.id + " reqRecordList cmd#" + cmd.getMessageId() + " res:" + res.payload + " err=" + res.errorCode);
                if (res.isSuccess()) {
                    if (callback != null) {
                        callback.onResultCallback(200, res.payload);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, null);
                    }
                }
            }
        });

        // This command is built without the sendCommand helpers, so the option sequence has to be
        // set here by hand.
        command.setOptionSeq(3);
        return command;
    }

    @Override
    public Command resetDevice(int privilId, String pwd, int trace, int timeout, final ResultCallback<Boolean> callback) { //重置设备
        RebootConfigRequest req = new RebootConfigRequest();
        // A value of -1 means the field is not assigned at all, so privil_id, auto_reboot and
        // wait_time keep whatever RebootConfigRequest starts with.
        if (privilId != -1)
            req.privil_id = privilId;
        req.pwd = pwd;
        if (trace != -1)
            req.auto_reboot = trace;
        if (timeout != -1)
            req.wait_time = timeout;
        return sendCommand("dev/opera/reset", req, callback);
    }

    @Override
    public Command playAlarmVoice(int count, final ResultCallback<Boolean> callback) { //声音报警

        return sendCommand("dev/opera/play_alarm_voice", new PlayAlarmVoiceReqPayload(count), callback);
    }

    @Override
    public Command stopRealtimeVideo(final ResultCallback<Boolean> callback) {
        return sendCommand("dev/opera/stop_view_rtvideo", null, callback);
    }

    @Override
    public Command stopCaptureVideo(final ResultCallback<Boolean> callback) { //关闭留影
        return sendCommand("dev/opera/stop_capt_video", null, callback);
    }

    @Override
    public Command captureVideo(long timeStamp, final ResultCallback<Boolean> callback) {

        return sendCommand("dev/opera/capt_video", new TimestampReq(timeStamp), callback);
    }

    @Override
    public Command stopPlayback(final ResultCallback<Boolean> callback) {
        return sendCommand("dev/opera/stop_view_video", null, callback);
    }

    @Override
    public Command viewRealtimeVideo(int audio, int encry, int resol, int fps, final ResultCallback<String> callback) { //查看预览

        Command command = Command.createAuto(device, Command.Type.CON, "dev/opera/view_rtvideo");
        command.setOptionSeq(3);
        VideoParamsPayload payload = new VideoParamsPayload();
        payload.audio = audio;
        payload.encry = encry;
        payload.resol = resol;
        payload.fps = fps;
        command.setPayload(payload);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("CoapApiV3", "#" + device.id + " reqViewRealTimeVideo cmd#" + cmd.getMessageId() + " res:" + res + "**" + res.payload);
                // Only a successful reply whose payload parsed as LiveRes yields its secret_key. A
                // success carrying any other payload type falls to the else branch and reports the
                // reply's own errorCode.
                if (res.isSuccess() && res.payload instanceof LiveRes) {

                    if (callback != null) {
                        callback.onResultCallback(200, ((LiveRes) res.payload).secret_key);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, null);
                    }
                }
            }
        });

        return command;
    }

    @Override
    public Command formatSd(final ResultCallback<Boolean> callback) { //格式化SD卡
        Command command = sendCommand("dev/opera/format_sd", null, callback);
        // The sendCommand override has already applied option sequence 3; here the TTL and the
        // reply timeout are both raised to 40 000 ms.
        command.setTtl(40000L);
        command.setReplyTimeout(40000L);
        return command;
    }

    @Override
    public Command skipViewPlayback(int count, final ResultCallback<Boolean> callback) {
        return sendCommand("dev/opera/skip_view_video", null, callback);
    }

    @Override
    public Command enableRealtimeAudio(final ResultCallback<Boolean> callback) { //主动对讲

        return sendCommand("dev/opera/audio_rtaudio", null, callback);
    }

    @Override
    public Command unlock(String pwd, int type, final ResultCallback<Boolean> callback) { //提交密码解锁
        return sendCommand("dev/opera/unlocking", new PasswordPayload(pwd, type), callback);
    }

    @Override
    public Command captureImage(int count, int periodTimes, final ResultCallback<Boolean> callback) { //设置抓拍

        CaptureImageReq captureImageReq = new CaptureImageReq();
        captureImageReq.count = count;
        captureImageReq.interval = periodTimes;
        return sendCommand("dev/opera/capt_img", captureImageReq, callback);
    }

    @Override
    public Command reboot(final ResultCallback<Boolean> callback) { //重启
        return sendCommand("dev/opera/reboot", null, callback);
    }

    @Override
    public Command syncAudio(final ResultCallback<Boolean> callback) { //同步语音
        return sendCommand("dev/opera/sync_voice", null, callback);
    }

    @Override
    public Command pausePlayback(final ResultCallback<Boolean> callback) { //暂停视频
        return sendCommand("dev/opera/pause_view_video", null, callback);
    }

    @Override
    public Command continuePlayback(final ResultCallback<Boolean> callback) { //继续视频
        return sendCommand("dev/opera/cont_view_video", null, callback);
    }

    @Override
    public Command disableRealtimeAudio(final ResultCallback<Boolean> callback) { //停止对讲
        return sendCommand("dev/opera/stop_audio_rtaudio", null, callback);
    }

    @Override
    public Command accessAuth(String accessToken, final ResultCallback<Boolean> callback) {
        // Built directly from a CoapRequest rather than through Command.createAuto or
        // createRemote. It uses device.id as the request id and the IPv4 limited broadcast address
        // as host, so it is not aimed at one known device address.
        CoapRequest request = new CoapRequest();
        request.coapVersion = 3;
        request.path = "dev/opera/access_auth";
        request.requestId = device.id;
        request.host = "255.255.255.255";
        request.observeSeq = 8090;
        Command command = new Command(request);
        command.setMessageId(-1);

        IpcPayload ipcPayload = new IpcPayload(accessToken);
        command.setPayload(ipcPayload);
        return command;
    }

    @Override
    public Command cancelInput(int type, String pwd, final ResultCallback<String> callback) {
        // The Boolean outcome of the cancel is dropped: the caller's String callback receives the
        // error code with a null value in every case.
        return sendCommand("dev/opera/cancel_add_cert", new PrivilPwdPayload(pwd, type), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                if (callback != null)
                    callback.onResultCallback(errorCode, null);
            }
        });
    }

    @Override
    protected Command sendCommand(final String path, final JsonRequest2 payload, final ResultCallback<Boolean> callback) {
        // Both helper overrides stamp option sequence 3 on the command the base class builds, so
        // each simple opera operation routed through them carries it without repeating the call.
        Command command = super.sendCommand(path, payload, callback);
        command.setOptionSeq(3);
        return command;
    }

    @Override
    protected Command sendCommandWithPayload(final String path, final JsonRequest2 payload, final ResultCallback<JsonPayload2> callback) {
        Command command = super.sendCommandWithPayload(path, payload, callback);
        command.setOptionSeq(3);
        return command;
    }

    @Override
    public Command getUpgradeStatus(final ResultCallback<Integer> callback) {
        // Reads the single attribute upgrd_status and passes its integer value at index 0, or null
        // when no attribute came back.
        return getSingleAttr("upgrd_status", new ResultCallback<Attr>() {
            @Override
            public void onResultCallback(int errorCode, Attr result) {
                if (callback != null)
                    callback.onResultCallback(errorCode, result != null ? result.getIntAttrValue(0) : null);
            }
        });
    }

    @Override
    public Command viewImage(String token, final ResultCallback<String> callback) {
        Command command = Command.createAuto(device, Command.Type.CON, "dev/opera/view_img");
        FilesPayload payload = new FilesPayload(Arrays.asList(token));
        command.setPayload(payload);
        command.setTimeoutMillis(20000L);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                // The secret key is only delivered when the reply succeeded and its payload parsed
                // as FilesSecretRes.
                if (res.isSuccess() && res.payload instanceof FilesSecretRes) {
                    FilesSecretRes resPayload = (FilesSecretRes) res.payload;
                    List<String> files = resPayload.files;
                    // A non-empty files list marks keys that were not found. The code becomes 1009
                    // but secret_key is still passed: with token abc and files=[abc] in the reply,
                    // the callback gets (1009, secret_key); with files empty it gets the reply's
                    // own code.
                    if (files != null && files.size() > 0) {
                        //未成功查询的文件Key
                        res.errorCode = 1009;
                    }
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, resPayload.secret_key);
                    }
                } else {
                    if (callback != null) {
                        // A success whose payload is not FilesSecretRes is reported as 1007, so it
                        // stays distinct from a device or transport error code.
                        if (res.isSuccess()) {
                            callback.onResultCallback(1007, null);
                        } else {
                            callback.onResultCallback(res.errorCode, null);
                        }
                    }
                }
            }
        });

        command.setOptionSeq(3);
        return command;
    }

    //============================================ 通用 ============================================================
    @Override
    public Command sendDeviceRequest(Attr attr, ResultCallback<JsonPayload2> callback) {
        // Wrapping one attribute in a list makes setAttrs choose the single-attribute path
        // dev/set/attr/<name>.
        List<Attr> attrs = Arrays.asList(attr);
        return this.setAttrs(attrs, callback);
    }

    public Command getSingleAttr(String name, final ResultCallback<Attr> callback) {
        return queryDevices(Arrays.asList(name), new ResultCallback<List<Attr>>() {
            @Override
            public void onResultCallback(int errorCode, List<Attr> result) {
                if (callback != null) {
                    // Only the first returned attribute is used; an empty or missing list gives
                    // null together with the reply's code.
                    callback.onResultCallback(errorCode, (result != null && !result.isEmpty()) ?
                            result.get(0) : null);
                }
            }
        });
    }

    @Override
    public Command batchUpdate(List<Attr> attrs, final ResultCallback<Boolean> callback) {
        return setAttrs(attrs, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errorCode, JsonPayload2 result) {
                if (callback != null) {
                    // The Boolean is whatever HttpStatusChecker.isSuccess gives for the code, and
                    // the response payload is discarded.
                    callback.onResultCallback(errorCode, HttpStatusChecker.isSuccess(errorCode));
                }
            }
        });
    }

    public Command setAttrs(final List<Attr> attrs, final ResultCallback<JsonPayload2> callback) {
        // A null or empty list is rejected with code 1001 and a null Command, so callers that send
        // the result must check for null.
        if (attrs == null || attrs.size() == 0) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }

        final AttrsRequest request = new AttrsRequest();
        // The attribute version is only sent when the device supports its shadow and holds a
        // version other than -1.
        if (device.isSupportDevShadow() && device.getAttrVer() != -1) {
            request.attrver = device.getAttrVer();
        }
        for (Attr attr : attrs) {
            request.addAttr(attr);
        }

        String path;
        // For example, one attribute named volume gives dev/set/attr/volume, while two or more go
        // to dev/set/attrs with all attributes in the body.
        if (attrs.size() == 1) {
            path = String.format(Locale.getDefault(), "dev/set/attr/%s", attrs.get(0).getAttrName());
        } else {
            path = "dev/set/attrs";
        }

        Command command = new Command(device, AdapterType.Auto, Command.Type.CON,
                path, request);
        command.setOptionSeq(3);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                // The reply is inspected whether or not it succeeded, as long as its payload
                // parsed as AttrsResponse.
                JsonPayload2 resPayload = res.payload;
                if (resPayload instanceof AttrsResponse) {
                    AttrsResponse resp = (AttrsResponse) resPayload;
                    SpLogger.logDebug("DeviceShadow", "Set Attr V3 Response:" + resp.toJsonString());
                    // The returned version is stored before the per-attribute loop, so a retry
                    // built below by setAttrs puts the new version into its request.
                    if (resp.attrver != null) {
                        device.setAttrVer(resp.attrver);
                    }

                    List<Attr> respAttrs = resp.attrs;
                    if (respAttrs != null && !respAttrs.isEmpty()) {
                        for (Attr info : resp.attrs) {
                            // Codes of 0 or below and 200 count as success for that attribute; any
                            // other code skips the state update for it.
                            if (info.getErrCode() > 0 && info.getErrCode() != 200) {
                                // attribute version mismatch: send the whole request again
                                if (info.getErrCode() == 700) {
                                    // Resends the whole original list over the same adapter and
                                    // with the same callback, which the resend's reply calls.
                                    Command retry = setAttrs(attrs, callback);
                                    // setAttrs cannot return null here because attrs is non-empty.
                                    // The retry takes over the original command's adapter and
                                    // reply timeout.
                                    retry.setAdapterType(cmd.getAdapterType());
                                    retry.setReplyTimeout(cmd.getReplyTimeout());
                                    device.sendCommand(retry);
                                    SpLogger.logDebug("CoapApiV3", "attr ver err retry!");
                                    // Returning ends handling of this reply: later attributes are
                                    // not applied, and the callback is left for the retry's reply.
                                    return;
                                }
                                continue;
                            }
                            // When the device returns the name without a value, the value sent in
                            // the request under that name is used instead; if names repeat, the
                            // last match wins.
                            Object newValue = info.getAttrValue();
                            if (newValue == null) {
                                for (Attr requested : request.attrs) {
                                    if (info.getAttrName().equals(requested.getAttrName())) {
                                        newValue = requested.getAttrValue();
                                    }
                                }
                            }

                            // Applies the value and the attribute's cst to the device's cached
                            // attribute state.
                            device.updateAttrState(info.getAttrName(), info.getCst(), newValue);
                        }
                    }
                }

                if (callback != null) {
                    // A success is normalised to 200, and the payload is passed whether or not the
                    // call succeeded.
                    callback.onResultCallback(res.isSuccess() ? 200 : res.errorCode, res.payload);
                }
            }
        });

       return command;
    }

    @Override
    public Command queryDevices(List<String> flagNames, final ResultCallback<List<Attr>> callback) {
        // Same guard as setAttrs: a null or empty list yields 1001 and a null Command.
        if (flagNames == null || flagNames.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }
        AttrsRequest request = new AttrsRequest();
        for (String flag : flagNames) {
            // Each queried attribute carries only its name, with no value set.
            Attr aflag = new Attr();
            aflag.setAttrName(flag);
            request.addAttr(aflag);
        }

        String path;
        if (flagNames.size() == 1) {
            // Path choice mirrors setAttrs: one name gives dev/get/attr/<name>, and more names
            // give dev/get/attrs.
            path = String.format(Locale.getDefault(), "dev/get/attr/%s", flagNames.get(0));
        } else {
            path = "dev/get/attrs";
        }

        Command command = new Command(device, AdapterType.Auto,
                Command.Type.CON, path, request);
        command.setOptionSeq(3);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                // A null reply is handled here and reported to the callback as -1.
                if (res != null && res.isSuccess() && res.payload instanceof AttrsResponse) {
                    AttrsResponse resp = (AttrsResponse) res.payload;
                    SpLogger.logDebug("DeviceShadow", "Get Attr V3 Response:" + resp.toJsonString());
                    List<Attr> respAttrs = resp.attrs;
                    if (respAttrs != null && !respAttrs.isEmpty()) {
                        for (Attr info : resp.attrs) {
                            // Every returned attribute updates device state and then the version
                            // is stored, all before the caller receives the list.
                            device.updateAttrState(info.getAttrName(), info.getCst(), info.getAttrValue());
                        }
                    }

                    if (resp.attrver != null) {
                        device.setAttrVer(resp.attrver);
                    }
                    if (callback != null) {
                        // Unlike setAttrs, the reply's errorCode is passed through as is rather
                        // than replaced by 200.
                        callback.onResultCallback(res.errorCode, respAttrs);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res != null ? res.errorCode : -1,
                                null);
                    }
                }
            }
        });

        return command;
    }

    @Override
    public Command verifyPassword(int type, String pwd, final ResultCallback<JsonPayload2> callback) {
        // Uses the payload helper, so the caller receives the device's JSON reply instead of a
        // Boolean.
        return sendCommandWithPayload("dev/opera/check_pwd", new PasswordPayload(pwd, type), callback);
    }

    @Override
    public Command viewPlayback(String token, int type, final ResultCallback<PlaybackResult> callback) {

        Command command = Command.createAuto(device, Command.Type.CON, "dev/opera/view_video");
        final FileEncryPayload payload = new FileEncryPayload(token, type);
        command.setPayload(payload);
        command.setOptionSeq(3);
        // A TTL of 20 000 ms is set, while the reply timeout is left as createAuto made it.
        command.setTtl(20000L);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("CoapApiV3", "#" + device.id + " reqViewVideoPlayback cmd#" + cmd.getMessageId() + " res:" + res + "**" + res.payload);
                if (res.isSuccess() && res.payload instanceof PlaybackRes) {

                    if (callback != null) {
                        // The callback value combines total and secret_key from the PlaybackRes
                        // reply.
                        callback.onResultCallback(200, new PlaybackResult(((PlaybackRes) res.payload).total, ((PlaybackRes) res.payload).secret_key));
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command deleteVideos(String[] check, final ResultCallback<JsonPayload2> callback) {
        // Like requestVideoList, this uses createRemote and, on success, passes the raw reply
        // payload on with code 200.
        Command command = Command.createRemote(device, Command.Type.CON,
                "dev/opera/del_videos");
        DelVideosReqPayload delVideosReqPayload = new DelVideosReqPayload(check);
        command.setPayload(delVideosReqPayload);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("CoapApiV3", "#" + device.id + " reqDeleteVideos cmd#" + cmd.getMessageId() + " res:" + res);
                if (res.isSuccess()) {
                    if (callback != null) {
                        callback.onResultCallback(200, res.payload);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, null);
                    }
                }
            }
        });

        // The option sequence is set by hand because sendCommand is not used here.
        command.setOptionSeq(3);
        return command;
    }
}
