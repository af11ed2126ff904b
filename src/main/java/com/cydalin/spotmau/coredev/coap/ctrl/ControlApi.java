/*
 * Turns control operations on a device into Commands that target paths under "ctrl/", each with
 * its own request payload. Most methods build the Command through the base class helpers:
 * sendCommand for a Boolean result, or sendCommandWithPayload for a JsonPayload2 result. Methods
 * that must read a typed reply build the Command with Command.createRemote and set a
 * ReplyListener. That listener reports success as 200 with a value taken from the reply, and
 * failure as the reply's error code with null. Some methods then raise the TTL or reply timeout on
 * the Command before returning it to the caller.
 */
package com.cydalin.spotmau.coredev.coap.ctrl;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.IpcIdReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.CloseReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.PtzPayload;
import com.cydalin.spotmau.coredev.coap.payload.VideoFlipPayload;
import com.cydalin.spotmau.coredev.coap.payload.PwdReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.AlertSensPayload;
import com.cydalin.spotmau.coredev.coap.payload.UserPwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.TargetPayload;
import com.cydalin.spotmau.coredev.coap.payload.ThreatPwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.ChannelsPayload;
import com.cydalin.spotmau.coredev.coap.payload.ModePwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.VoicePwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.FilesPayload;
import com.cydalin.spotmau.coredev.coap.payload.DelVideosReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.FilesSecretRes;
import com.cydalin.spotmau.coredev.coap.payload.VideoParamsPayload;
import com.cydalin.spotmau.coredev.coap.payload.LiveRes;
import com.cydalin.spotmau.coredev.coap.payload.FileEncryPayload;
import com.cydalin.spotmau.coredev.coap.payload.PrivilPwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackRes;
import com.cydalin.spotmau.coredev.coap.payload.AddUserReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.PlaybackResult;
import com.cydalin.spotmau.coredev.coap.payload.DeleteUserReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.LockPwdPayload;
import com.cydalin.spotmau.coredev.coap.payload.VerifyPasswordReq;
import com.cydalin.spotmau.coredev.coap.payload.FingerprintVerifyReq;
import com.cydalin.spotmau.coredev.coap.payload.VideoTimesReq;
import com.cydalin.spotmau.coredev.coap.payload.StorageInfoReq;
import com.cydalin.spotmau.coredev.coap.payload.BrightnessTimeReq;
import com.cydalin.spotmau.coredev.coap.payload.LightSettingReq;
import com.cydalin.spotmau.coredev.coap.payload.CaptureImageReq;
import com.cydalin.spotmau.coredev.coap.payload.StreamModeReq;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.coap.payload.ColorTempTimeReq;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlApi extends BaseCoapApi  {

    /**
     * The device is kept by the base class and supplies the target for createRemote and the id
     * used in log lines.
     */
    public ControlApi(DeviceBase device) {
        super(device);
    }

    @Override
    public Command disableRealtimeAudio(ResultCallback<Boolean> callback) {
        // Commands with no payload send only the path, and their outcome reaches the callback
        // through sendCommand.
        return sendCommand("ctrl/disable_rtaudio", null, callback);
    }

    @Override
    public Command standby(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/standby", null, callback);
    }

    @Override
    public Command reboot(ResultCallback<Boolean> callback) {
        // This path comes from the CoapPath constants, while several neighbouring methods use
        // literal path strings.
        return sendCommand(CoapPath.REQ_CTRL_REBOOT.getPath(), null, callback);
    }

    @Override
    public Command diagnose(ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_DIAGNOSE.getPath(), null, callback);
    }

    @Override
    public Command restart(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/restart", null, callback);
    }

    @Override
    public Command turnOffLight(ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_LIGHTOFF.getPath(), null, callback);
    }

    @Override
    public Command syncAudio(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/sync_voice", null, callback);
    }

    @Override
    public Command skipPlayback(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/disable_video", null, callback);
    }

    @Override
    public Command pausePlayback(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/pause_view_video", null, callback);
    }

    @Override
    public Command continuePlayback(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/cont_view_video", null, callback);
    }

    /**
     * Reads "upgrd_status" from the JSON string that getName delivers. The original status code is
     * always passed on. The value stays null on a non-success status, on a reply with no body, on
     * unparsable JSON, or when the key is absent. A success code can therefore arrive with a null
     * Integer.
     */
    @Override
    public Command getUpgradeStatus(final ResultCallback<Integer> callback) {
        return getName(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int errorCode, String deviceJson) {
                Integer value = null;
                if (HttpStatusChecker.isSuccess(errorCode) && deviceJson != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(deviceJson);
                        if (jsonObject.has("upgrd_status")) {
                            value = jsonObject.getInt("upgrd_status");
                        }
                    } catch (JSONException e) {
                        SpLogger.logDebug("CoapApiV1", e.toString());
                    }
                }
                if (null != callback) {
                    callback.onResultCallback(errorCode, value);
                }
            }
        });
    }

    @Override
    public Command getStorageInfo(final ResultCallback<JsonPayload2> callback) {
        // Built directly rather than through sendCommand because the result is the reply payload,
        // not a Boolean.
        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/get_video_info");
        command.setPayload(new StorageInfoReq());

        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess()) {
                    if (null != callback) {
                        // Success is reported as 200 rather than the reply's own code, and the
                        // payload is passed through without a type check.
                        callback.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command turnOnLight(ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_LIGHTON.getPath(), null, callback);
    }

    @Override
    public Command setPosition(int percent, ResultCallback<Boolean> callback) {
        // The percentage is passed through without any range check.
        return sendCommand(CoapPath.REQ_CTRL_CLOSING.getPath(), new CloseReqPayload(percent), callback);
    }

    @Override
    public Command setLedWhiteLevels(int bris, int time, ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_SET_WHITE_BRIS.getPath(), new BrightnessTimeReq(bris, time), callback);
    }

    @Override
    public Command openChannels(String[] channels, ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_SWITCHON.getPath(), new ChannelsPayload(channels), callback);
    }

    @Override
    public Command captureImage(int count, int interval, ResultCallback<Boolean> callback) {
        // The count and interval are copied into the request fields without any range check.
        CaptureImageReq req = new CaptureImageReq();
        req.count = count;
        req.interval = interval;
        return sendCommand("ctrl/capt_img", req, callback);
    }

    @Override
    public Command setLedColorTemp(int colorTemp, int time, ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_SET_WHITE_CT.getPath(), new ColorTempTimeReq(colorTemp, time), callback);
    }

    @Override
    public Command deleteUserPassword(int userId, String pwd, ResultCallback<JsonPayload2> callback) {
        // AddUserReqPayload takes the password first, then the user id, which is the reverse of
        // this method's parameters.
        return sendCommandWithPayload("ctrl/del_user_pwd", new AddUserReqPayload(pwd, userId), callback);
    }

    @Override
    public Command closeChannels(String[] channels, ResultCallback<Boolean> callback) {
        return sendCommand(CoapPath.REQ_CTRL_SWITCHOFF.getPath(), new ChannelsPayload(channels), callback);
    }

    @Override
    public Command viewRealtimeVideo(int audio, int encry, int resol, int fps, final ResultCallback<String> callback) {
        VideoParamsPayload payload = new VideoParamsPayload();
        payload.audio = audio;
        payload.encry = encry;
        payload.resol = resol;
        payload.fps = fps;

        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/view_rtvideo");
        command.setPayload(payload);

        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("CoapApiV1", "#" + device.id + " reqViewRealTimeVideo cmd#"
                        + command.getMessageId() + " res:" + reply + "**" + reply.payload);
                // A success reply only counts if its payload is a LiveRes. Any other payload falls
                // through and reports reply.errorCode with a null key.
                if (reply.isSuccess()) {
                    if (reply.payload instanceof LiveRes) {
                        if (null != callback) {
                            callback.onResultCallback(200, ((LiveRes) reply.payload).secret_key);
                        }
                        return;
                    }
                }

                if (null != callback) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return command;
    }

    @Override
    public Command accessAuth(String ipcId, ResultCallback<Boolean> callback) {
        // The request is filled in by hand rather than through Command.createRemote. It targets
        // the broadcast host with 8090 in observeSeq and gets message id -1.
        CoapRequest request = new CoapRequest();
        request.path = "ctrl/access_auth";
        request.requestId = device.id;
        request.host = "255.255.255.255";
        request.observeSeq = 8090;

        Command command = new Command(request);
        command.setMessageId(-1);
        command.setPayload(new IpcIdReqPayload(ipcId));
        return command;
    }

    @Override
    public Command skipViewPlayback(int target, ResultCallback<Boolean> callback) {
        // The target is wrapped in a TargetPayload with no check on its value.
        return sendCommand("ctrl/skip_view_video", new TargetPayload(target), callback);
    }

    @Override
    public Command setLedColorMode(int mode, int dirt, int time, int hue, ResultCallback<Boolean> callback) {
        // StreamModeReq takes its arguments in the same order as this method.
        return sendCommand(CoapPath.REQ_CTRL_SET_MODE.getPath(), new StreamModeReq(mode, dirt, time, hue), callback);
    }

    /**
     * The String result is always null; only the error code carries the outcome. privilId is not part
     * of the payload.
     */
    @Override
    public Command cancelInput(int privilId, String pwd, final ResultCallback<String> callback) {
        return sendCommand("ctrl/cancel_input",
                new PrivilPwdPayload(pwd), new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int errorCode, Boolean result) {
                        if (null != callback) {
                            callback.onResultCallback(errorCode, null);
                        }
                    }
                });
    }

    @Override
    public Command setLedColorBrightness(int direct, int time, int hue, ResultCallback<Boolean> callback) {
        // LightSettingReq receives (hue, direct, time). Keep this mapping in step if either
        // signature changes.
        return sendCommand(CoapPath.REQ_CTRL_SET_HUE_H.getPath(), new LightSettingReq(hue, direct, time), callback);
    }

    @Override
    public Command setLedBrightness(int bris, int time, ResultCallback<Boolean> callback) {
        // Uses the same BrightnessTimeReq as setLedWhiteLevels, but with the hue brightness path.
        return sendCommand(CoapPath.REQ_CTRL_SET_HUE_BRIS.getPath(), new BrightnessTimeReq(bris, time), callback);
    }

    @Override
    public Command viewPlayback(String file, int encry, final ResultCallback<PlaybackResult> callback) {
        FileEncryPayload payload = new FileEncryPayload(file, encry);
        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/view_video");
        command.setPayload(payload);
        // A 20 s TTL is set for playback; no reply timeout is set here.
        command.setTtl(20000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("CoapApiV1", "#" + device.id + " reqViewVideoPlayback cmd#"
                        + command.getMessageId() + " res:" + reply + "**" + reply.payload);
                if (reply.isSuccess()) {
                    if (reply.payload instanceof PlaybackRes) {
                        if (null != callback) {
                            // A PlaybackResult is built from the reply's total and secret_key. A
                            // success reply of any other payload type is reported as
                            // reply.errorCode with null.
                            callback.onResultCallback(200, new PlaybackResult(((PlaybackRes) reply.payload).total, ((PlaybackRes) reply.payload).secret_key));
                        }
                        return;
                    }
                }
                if (null != callback) {
                    callback.onResultCallback(reply.errorCode, null);
                }
            }
        });
        return command;
    }

    @Override
    public Command verifyPassword(int userId, String pwd, ResultCallback<JsonPayload2> callback) {
        // unlock sends the same UserPwdPayload to a different path and reports a Boolean result
        // instead of the payload.
        return sendCommandWithPayload("ctrl/check_pwd", new UserPwdPayload(pwd, userId), callback);
    }

    @Override
    public Command stopRealtimeVideo(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/stop_view_rtvideo", null, callback);

    }

    @Override
    public Command formatSd(ResultCallback<Boolean> callback) {
        Command command = sendCommand("ctrl/format_sd", null, callback);
        // The 40 s TTL and reply timeout are applied to the Command that sendCommand returns, so
        // they take the place of whatever values it set.
        command.setTtl(40 * 1000);
        command.setReplyTimeout(40 * 1000);
        return command;
    }

    @Override
    public Command stopPlayback(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/stop_view_video", null, callback);
    }

    @Override
    public Command stopCaptureVideo(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/stop_capt_video", null, callback);
    }

    @Override
    public Command enableRealtimeAudio(ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/enable_rtaudio", null, callback);
    }

    /**
     * Created as a remote command. The reply timeout (50 * 1000) is deliberately longer than the TTL
     * (20 * 1000).
     */
    @Override
    public Command requestVideoList(JsonRequest2 request, final ResultCallback<JsonPayload2> callback) {
        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/get_videos");
        command.setPayload(request);
        command.setTtl(20 * 1000);
        command.setReplyTimeout(50 * 1000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                // The log shows both the payload and the error code, so failed listings can be
                // traced.
                SpLogger.logDebug("CoapApiV1", "#" + device.id + " reqRecordList cmd#"
                        + command.getMessageId() + " res:" + reply.payload + " err=" + reply.errorCode);
                if (reply.isSuccess()) {
                    if (null != callback) {
                        callback.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command captureVideo(long timestamp, ResultCallback<Boolean> callback) {
        // The timestamp is passed to the device as is, inside a TimestampReq.
        return sendCommand("ctrl/capt_video", new TimestampReq(timestamp), callback);
    }

    @Override
    public Command ctrlPtz(int direct, int degree, ResultCallback<Boolean> callback) {
        // The direction and degree are copied into the payload without any check.
        PtzPayload payload = new PtzPayload();
        payload.direct = direct;
        payload.degree = degree;
        return sendCommand("ctrl/ptz_ctrl", payload, callback);
    }

    @Override
    public Command enableVideo(int videoType, String[] videoTimes, ResultCallback<Boolean> callback) {
        VideoTimesReq payload = new VideoTimesReq();
        // The video type and times are copied into the payload as is.
        payload.video_type = videoType;
        payload.video_times = videoTimes;
        return sendCommand("ctrl/enable_video", payload, callback);
    }

    @Override
    public Command flip(int videoFlip, ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/set_flip", new VideoFlipPayload(videoFlip), callback);
    }

    @Override
    public Command setAlertSense(int alertSens, ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/set_alert_sens", new AlertSensPayload(alertSens), callback);
    }

    @Override
    public Command viewImage(String file, final ResultCallback<String> callback) {
        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/view_img");
        command.setPayload(new FilesPayload(Arrays.asList(file)));
        // This method sets a 20 s limit through setTimeoutMillis, unlike the setTtl and
        // setReplyTimeout calls elsewhere.
        command.setTimeoutMillis(20 * 1000);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                if (reply.isSuccess()) {
                    // A success reply is read as a FilesSecretRes. If its files list is non-empty,
                    // the code is changed to 1009 on the reply itself, and the secret key is still
                    // delivered with it.
                    if (reply.payload instanceof FilesSecretRes) {
                        FilesSecretRes res = (FilesSecretRes) reply.payload;
                        if (null != res.files && res.files.size() > 0) {
                            reply.errorCode = 1009;
                        }
                        if (null != callback) {
                            // With a null or empty files list, the reply's own success code is
                            // passed on with the key.
                            callback.onResultCallback(reply.errorCode, res.secret_key);
                        }
                    } else {
                        if (null != callback) {
                            // A success reply that is not a FilesSecretRes is reported as 1007
                            // with no key.
                            callback.onResultCallback(1007, null);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command deleteVideos(String[] files, final ResultCallback<JsonPayload2> callback) {
        // The files array is logged before the command is built.
        SpLogger.logDebug("CoapApiV1", "#" + device.id + " reqDeleteVideos:" + Arrays.toString(files));
        // Remote command, like requestVideoList. On success the raw reply payload is handed back unchanged.
        Command command = Command.createRemote(device, Command.Type.CON, "ctrl/del_videos");
        command.setPayload(new DelVideosReqPayload(files));
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command command, Reply reply) {
                SpLogger.logDebug("CoapApiV1", "#" + device.id + " reqDeleteVideos cmd#"
                        + command.getMessageId() + " res:" + reply);
                if (reply.isSuccess()) {
                    if (null != callback) {
                        callback.onResultCallback(200, reply.payload);
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(reply.errorCode, null);
                    }
                }
            }
        });
        return command;
    }

    @Override
    public Command setRemoteUnlock(boolean enable, String pwd, ResultCallback<Boolean> callback) {
        // enable selects the enable path; both paths carry the same password payload.
        String path = !enable ? "ctrl/disable_remote_unlock" :
                "ctrl/enable_remote_unlock";
        return sendCommand(path, new PwdReqPayload(pwd), callback);
    }

    @Override
    public Command deleteUser(int userId, String pwd, final ResultCallback<String> callback) {
        // As with cancelInput, the Boolean result is dropped, and the caller gets the error code
        // with a null String.
        return sendCommand("ctrl/del_user", new DeleteUserReqPayload(pwd, userId), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                if (null != callback) {
                    callback.onResultCallback(errorCode, null);
                }
            }
        });
    }

    @Override
    public Command setMode(int mode, String pwd, ResultCallback<JsonPayload2> callback) {
        // ModePwdPayload takes the mode first, then the password, matching this method's order.
        return sendCommandWithPayload("ctrl/set_mode", new ModePwdPayload(mode, pwd), callback);
    }

    @Override
    public Command unlock(String pwd, int userId, ResultCallback<Boolean> callback) {
        return sendCommand("ctrl/unlocking", new UserPwdPayload(pwd, userId), callback);
    }

    @Override
    public Command setAlwaysOpen(boolean enable, String pwd, ResultCallback<JsonPayload2> callback) {
        // enable selects between the two paths, and both carry a PwdReqPayload with the password.
        String path = !enable ? "ctrl/disable_always_open" :
                "ctrl/enable_always_open";
        return sendCommandWithPayload(path, new PwdReqPayload(pwd), callback);
    }

    @Override
    public Command setVoice(int voice, String pwd, ResultCallback<JsonPayload2> callback) {
        return sendCommandWithPayload("ctrl/set_voice", new VoicePwdPayload(voice, pwd), callback);
    }

    @Override
    public Command setCoercionPwd(String threatPwd, String threatPwdEncry, String pwd, ResultCallback<JsonPayload2> callback) {
        // ThreatPwdPayload receives (pwd, threatPwd, threatPwdEncry).
        return sendCommandWithPayload("ctrl/enable_threat_pwd", new ThreatPwdPayload(pwd, threatPwd, threatPwdEncry), callback);
    }

    @Override
    public Command disableThreatPwd(String pwd, ResultCallback<JsonPayload2> callback) {
        // Carries only the password, unlike setCoercionPwd, which also sends the threat password
        // and its encryption flag.
        return sendCommandWithPayload("ctrl/disable_threat_pwd", new PwdReqPayload(pwd), callback);
    }

    @Override
    public Command setUserPrivilege(JsonRequest2 request, ResultCallback<JsonPayload2> callback) {
        // The caller's request object is sent as the payload without any change.
        return sendCommandWithPayload("ctrl/modify_user", request, callback);
    }

    /**
     * operation == 1 selects the delete path and leaves the payload timeout null. Any other value
     * selects the add path with a payload timeout of 30. Both paths get a local reply timeout and
     * TTL of 40 * 1000.
     */
    @Override
    public Command operateFingerprint(int operation, String pwd, int userId, int fpId, ResultCallback<JsonPayload2> callback) {
        FingerprintVerifyReq req = new FingerprintVerifyReq(pwd, userId, fpId);
        String path = operation == 1 ?
                "ctrl/del_user_fp" : "ctrl/add_user_fp";
        // The timeout is an Integer so that it can be null for delete, and the value is fixed
        // before the command is built.
        req.timeout = operation == 1 ? null : Integer.valueOf(30);
        Command command = sendCommandWithPayload(path, req, callback);
        int timeout = 40*1000;
        // The same 40 s value goes to both the reply timeout and the TTL, set after the command is
        // created.
        command.setReplyTimeout(timeout);
        command.setTtl(timeout);
        return command;
    }



    /**
     * Same selection rule as operateFingerprint: operation == 1 deletes with no payload timeout, anything
     * else adds with 30. Both get 40 * 1000 locally.
     */
    @Override
    public Command operateCard(int operation, String pwd, int userId, ResultCallback<JsonPayload2> callback) {
        // VerifyPasswordReq carries the password and user id, plus the optional timeout set on the
        // next lines.
        VerifyPasswordReq req = new VerifyPasswordReq(pwd, userId);
        String path = operation == 1 ?
                "ctrl/del_user_card" : "ctrl/add_user_card";
        req.timeout = operation == 1 ? null : Integer.valueOf(30);
        // The timeouts below are applied to the returned Command, as in operateFingerprint.
        Command command = sendCommandWithPayload(path, req, callback);
        int timeout = 40*1000;
        command.setReplyTimeout(timeout);
        command.setTtl(timeout);
        return command;
    }
    @Override
    public Command setLockPickedAlarm(boolean enable, String pwd, ResultCallback<JsonPayload2> callback) {
        // enable selects the enable path; both paths carry a LockPwdPayload with the password.
        String path = !enable ?"ctrl/disable_lock_picked_alarm" :
                "ctrl/enable_lock_picked_alarm";
        return sendCommandWithPayload(path, new LockPwdPayload(pwd), callback);
    }


}
