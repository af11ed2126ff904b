package com.cydalin.spotmau.coredev.coap.v4;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.coap.BaseCoapApi;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.v4.payload.AttrMapPayload;
import com.cydalin.spotmau.coredev.coap.v4.payload.AttrV4;
import com.cydalin.spotmau.coredev.coap.v4.payload.PrivilegePayload;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.version.VersionRequest;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Command set of the devices that speak CoAP protocol version 4; their own commands are built on
 * the V4 paths by the devices themselves, the shared ones come from BaseCoapApi. Attributes are
 * written (POST) and read (GET) on v4/dev/ats; the device answers with the V4 attribute map
 * {name: {v, cst, ec, ...}, "attrver": n}, the same form as its v4/xui/ats reports.
 */
public class CoapApiV4 extends BaseCoapApi {

    public CoapApiV4(DeviceBase device) {
        super(device);
    }

    /**
     * Unlocks with a password: the V4 "ulk" device operation, as SmartDoorDevice sends it, with the
     * privilege id beside the password (V1 and V3 send the same pair on their unlocking paths).
     */
    @Override
    public Command unlock(String code, int privilId, ResultCallback<Boolean> callback) {
        Command command = sendCommand(String.format(Locale.getDefault(), CoapPath.V4_REQ_DEV_OPS.getPath(), "ulk"),
                new PrivilegePayload(privilId, code), callback);
        command.setOptionSeq(4);
        return command;
    }

    @Override
    public Command batchUpdate(List<Attr> attrs, final ResultCallback<Boolean> callback) {
        return setAttrs(attrs, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errorCode, JsonPayload2 result) {
                if (callback != null) {
                    callback.onResultCallback(errorCode, HttpStatusChecker.isSuccess(errorCode));
                }
            }
        });
    }

    /**
     * Writes attributes as one V4 attribute map. An empty or null list reports 1001 and returns
     * null, so callers must null-check the Command.
     */
    public Command setAttrs(final List<Attr> attrs, final ResultCallback<JsonPayload2> callback) {
        if (attrs == null || attrs.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }

        final AttrMapPayload request = new AttrMapPayload();
        request.attrMap = new LinkedHashMap<>();
        // attrver goes in the map beside the attributes, as the device reports it
        if (device.isSupportDevShadow() && device.getAttrVer() != -1) {
            request.attrMap.put("attrver", device.getAttrVer());
        }
        for (Attr attr : attrs) {
            request.attrMap.put(attr.getAttrName(), attr.getAttrValue());
        }

        Command command = new Command(device, AdapterType.Auto, Command.Type.CON,
                CoapPath.V4_REQ_DEV_ATS.getPath(), request);
        command.setOptionSeq(4);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("DeviceShadow", "Set Attr V4 Response:" + res);
                if (res.isSuccess()) {
                    for (Map.Entry<String, AttrV4> info : applyAttrMap(res).entrySet()) {
                        // The reply may omit the value: the value that was sent is kept instead.
                        Object newValue = info.getValue().v != null ? info.getValue().v
                                : request.attrMap.get(info.getKey());
                        device.updateAttrState(info.getKey(), info.getValue().cst, newValue);
                    }
                }
                if (callback != null) {
                    callback.onResultCallback(res.isSuccess() ? 200 : res.errorCode, res.payload);
                }
            }
        });
        return command;
    }

    @Override
    public Command queryDevices(List<String> flagNames, final ResultCallback<List<Attr>> callback) {
        if (flagNames == null || flagNames.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return null;
        }
        // The body is the list of attribute names.
        VersionRequest request = new VersionRequest();
        request.req = new ArrayList<>(flagNames);

        Command command = new Command(-1, device, AdapterType.Auto, Command.Type.CON,
                CoapPath.V4_REQ_DEV_ATS.getPath(), request, Command.Code.GET);
        command.setOptionSeq(4);
        command.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply res) {
                SpLogger.logDebug("DeviceShadow", "Get Attr V4 Response:" + res);
                if (res != null && res.isSuccess()) {
                    List<Attr> respAttrs = new ArrayList<>();
                    for (Map.Entry<String, AttrV4> info : applyAttrMap(res).entrySet()) {
                        device.updateAttrState(info.getKey(), info.getValue().cst, info.getValue().v);
                        respAttrs.add(new Attr(info.getKey(), info.getValue().v));
                    }
                    if (callback != null) {
                        callback.onResultCallback(res.errorCode, respAttrs);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(res != null ? res.errorCode : -1, null);
                    }
                }
            }
        });
        return command;
    }

    /**
     * Reads the V4 attribute map of a reply: stores attrver on the device and returns the
     * attributes the device accepted. An attribute with an error code other than 0 or 200 is left
     * out, so its local state is not touched.
     */
    private Map<String, AttrV4> applyAttrMap(Reply res) {
        Map<String, AttrV4> result = new LinkedHashMap<>();
        if (res.payload == null || res.payload.rawData == null || res.payload.rawData.length == 0) {
            return result;
        }
        Map<String, Object> map = JsonUtils.fromJson2(new String(res.payload.rawData, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        if (map == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if ("attrver".equals(entry.getKey())) {
                if (entry.getValue() instanceof Double) {
                    device.setAttrVer(((Double) entry.getValue()).intValue());
                }
                continue;
            }
            AttrV4 attrV4 = JsonUtils.fromJson2(JsonUtils.toJson2(entry.getValue()), AttrV4.class);
            if (attrV4 == null || (attrV4.ec != 0 && attrV4.ec != 200)) {
                SpLogger.logWarn("DeviceShadow", "attr " + entry.getKey() + " V4 err:" + attrV4);
                continue;
            }
            result.put(entry.getKey(), attrV4);
        }
        return result;
    }
}
