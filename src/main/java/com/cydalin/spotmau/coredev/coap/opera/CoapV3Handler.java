/*
 * Encodes and decodes CoAP version 3 traffic. parseRequest wraps an incoming request, keeps its
 * raw bytes and routes it by exact URI path to event or attribute notification handling. For
 * events, the handler decrypts when the client is secure, parses the JSON event list and swaps the
 * raw payload for a ReportEventsReqPayload. Each event's infos string is decoded with a
 * JsonRequest2 that notifyEvent registered for that event name, either directly or through a regex
 * pattern. An event carrying infos whose name has no registered payload is dropped, so
 * registration must come before the notification arrives. encodeParam builds outgoing request
 * URIs, and parseResponse reads error queries and decrypts response payloads with the given key.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.api.DeviceEventListener;
import com.cydalin.spotmau.coredev.coap.CoapHostType;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.callback.CoapCodec;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.opera.payload.ReportEvent;
import com.cydalin.spotmau.coredev.coap.opera.payload.ReportEventsReqPayload;
import com.cydalin.spotmau.coredev.hal.attr.AttrsRequest;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.exception.InvalidParamException;
import app.crypto.StaCipher;
import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoapV3Handler implements CoapCodec {

    /**
     * Keyed by plain path or, for prefixed registrations, by the regex pattern string itself;
     * filled by notifyEvent and read by findPayload to decode event infos.
     */
    private final Map<String, JsonRequest2> payloadsByPath = new ArrayMap<>();
    /**
     * Regex patterns in registration order with no duplicates; matchUriPattern tries them in this
     * order, so an earlier pattern wins when several match.
     */
    private final List<String> uriPatterns = new ArrayList<>();

    /**
     * Chooses the decode routine by the secure flag that parseRequest stored on the client before
     * dispatching.
     */
    private void handleAttrNotify(CoapRequest req) throws UnsupportedEncodingException {
        AttrsRequest payload = new AttrsRequest();
        if (req.getCoapClient().secure) {
            CoapManager.getInstance().decodeNotifyPayload(req, payload);
        } else {
            CoapManager.getInstance().decodeRequestPayload(req, payload);
        }
    }

    private void handleEventNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException,
            UnsupportedEncodingException, JSONException, PatternSyntaxException {
        // These are the raw bytes parseRequest copied from the CoAP message.
        byte[] pay = request.getPayload().rawData;

        if (pay == null) {
            throw new InvalidParamException("No pay data in req=" + request.getDeviceId() + ", url=" + request.getUriPath());
        }

        boolean secure = request.getCoapClient().secure;
        if (secure) {
            // Decryption is keyed by device id; a null result makes the method return quietly
            // rather than throw.
            pay = CoapManager.getInstance().decryptPayload(pay, request.getDeviceId());
        }

        if (pay == null) {
            return;
        }

        String dec = new String(pay, "utf-8");
        if (TextUtils.isEmpty(dec)) return;

        ReportEventsReqPayload payload = new ReportEventsReqPayload();
        // Expects a shape such as {"events":[{"event_name":"n","event_value":{...}}]}; an item
        // without event_value is skipped without any error.
        JSONObject jo = new JSONObject(dec);
        if (jo.has("events")) {
            JSONArray events = jo.getJSONArray("events");
            int count = events.length();
            // Becomes true once any item parses, so a list where every item fails or lacks
            // event_value throws below instead of setting an empty payload.
            boolean valid = false;
            for (int i = 0; i < count; ++i) {
                JSONObject item = events.getJSONObject(i);
                String evt = null;
                if (item.has("event_name")) {
                    evt = item.getString("event_name");
                }

                if (item.has("event_value")) {
                    JSONObject value = events.getJSONObject(i).getJSONObject("event_value");
                    ReportEvent struct = parseEvent(evt, value);
                    if (struct == null) {
                        SpLogger.logWarn("CoapPxV3", "Error when parse evt=" + evt);
                        continue;
                    }

                    payload.addEvent(struct);
                    valid = true;
                }
            }

            if (!valid) {
                throw new InvalidParamException("Notification not matched, url=" + request.getUriPath() + "#" + request.getDeviceId());
            }

            // Replaces the RawPayload set in parseRequest, so later readers see parsed events
            // instead of bytes.
            request.setPayload(payload);
        } else {
            throw new InvalidParamException("Notifications has not event when deal" + dec);
        }
    }

    @Override
    public CoapRequest parseRequest(Request coapReq, boolean secure) throws InvalidParamException, ExpiredKeyException,
            NumberFormatException, PatternSyntaxException {
        CoapProxyRequest request = new CoapProxyRequest(coapReq);
        // Must be set before dispatchNotify, because both handlers read this flag to decide
        // whether to decrypt.
        request.getCoapClient().secure = secure;

        JsonRequest2.RawPayload payload = new JsonRequest2.RawPayload();
        payload.rawData = coapReq.getPayload();
        request.setPayload(payload);
        try {
            dispatchNotify(request);
            return request;
        } catch (ExpiredKeyException e) {
            // Rethrown unchanged so callers can tell a stale key apart from bad input; any other
            // failure is wrapped as InvalidParamException, with the status code included for
            // BaseRuntimeException.
            throw e;
        } catch (BaseRuntimeException e) {
            throw new InvalidParamException("parse coap req v3 err=" + e.getStatus() + ", " + e.getMessage());
        } catch (Exception e) {
            throw new InvalidParamException("parse coap req v3 err=" + e.toString());
        }
    }

    private JsonRequest2 findPayload(String path) {
        if (path == null){
            return null;
        }
        JsonRequest2 payload;
        if ((payload = payloadsByPath.get(path)) != null) {
            return payload;
        } else {
            path = matchUriPattern(path);
            if (path == null) {
                return null;
            }

            return payloadsByPath.get(path);
        }
    }

    private void dispatchNotify(CoapRequest request) throws InvalidParamException, ExpiredKeyException,
            UnsupportedEncodingException, JSONException, PatternSyntaxException {
        // Comparison is exact string equality on the whole URI path; any path other than these two
        // is rejected.
        if (CoapPath.V3_NOTIFY_DEV_EVENT.getPath().equals(request.getUriPath())) {
            handleEventNotify(request);
        } else if (CoapPath.V3_NOTIFY_DEV_ATTR.getPath().equals(request.getUriPath())) {
            handleAttrNotify(request);
        } else {
            throw new InvalidParamException("Not support v3 path=" + request.getUriPath());
        }
    }

    /**
     * A path carrying the query prefix has the prefix stripped and is kept as a regex pattern.
     * Registering the same path again replaces the stored payload, and the pattern list stays free
     * of duplicates.
     */
    @Override
    public void notifyEvent(int cmd, String requestId, String path, JsonRequest2 payload) {
        if (DeviceEventListener.QueryPrefix.hasPrefix(path)) {
            path = DeviceEventListener.QueryPrefix.removePrefix(path);
            if (!uriPatterns.contains(path)) {
                uriPatterns.add(path);
            }
        }
        payloadsByPath.put(path, payload);
    }

    // Returns the first registered pattern found in the path, or null.
    private String matchUriPattern(String path) {
        // Uses find, not matches, so a pattern only needs to match part of the path.
        for (String pattern : uriPatterns) {
            Pattern p  =  Pattern.compile(pattern);
            Matcher m  =  p.matcher(path);
            if(m.find()) {
                return pattern;
            }
        }

        return null;
    }

    /**
     * Every field is optional, and absent ones stay 0 or null. Returning null on any failure,
     * which is logged, makes handleEventNotify skip just this event.
     */
    private ReportEvent parseEvent(String name, JSONObject jo) {
        try {
            ReportEvent struct = new ReportEvent();
            if (jo.has("ctime")) {
                struct.ctime = jo.getInt("ctime");
            }
            if (jo.has("data_serial_no")) {
                struct.data_serial_no = jo.getInt("data_serial_no");
            }
            if (jo.has("level")) {
                struct.level = jo.getInt("level");
            }
            if (jo.has("name")) {
                struct.name = jo.getString("name");
            }
            if (jo.has("pdt_id")) {
                struct.pdt_id = jo.getInt("pdt_id");
            }
            // A name inside event_value wins; the outer event_name is used only when that name is
            // missing or empty.
            if (TextUtils.isEmpty(struct.name)) {
                struct.name = name;
            }

            if (jo.has("infos")) {
                String infos = jo.getString("infos");
                // The lookup uses the outer event_name passed in, not struct.name, so the
                // registration must match the event_name key.
                JsonPayload payload = findPayload(name);
                if (payload == null) {
                    return null;
                }

                // The registered payload's fromJson result must be a JsonResult; otherwise the
                // cast throws, is caught, and the event is dropped.
                struct.infos = (JsonResult)payload.fromJson(infos);
            }

            return struct;
        } catch (Exception e) {
            SpLogger.logError("CoapPxV3", e.toString());
            return null;
        }
    }

    @Override
    public String encodeParam(CoapClientInfo req, String uid, int sno) throws InvalidParamException {
        final String host = req.host;
        boolean valid = !TextUtils.isEmpty(host);
        if (!valid) {
            throw new InvalidParamException(req.requestId + " has NOT valid ip when deal with " + req.path);
        }

        // The port is read from observeSeq; 0 passes the check and only negative values are
        // rejected.
        int port = req.observeSeq;
        valid = port >= 0;
        if (!valid) {
            throw new InvalidParamException(req.requestId + " has NOT valid port when deal with " + req.path);
        }

        valid = !TextUtils.isEmpty(uid);
        if (!valid) {
            throw new InvalidParamException(req.requestId + " Not valid uid when deal with " + req.path);
        }

        String path = req.path;
        valid = !TextUtils.isEmpty(path);
        if (!valid) {
            throw new InvalidParamException(req.requestId + " Not valid path when deal with " + req.path);
        }

        StringBuilder sb = new StringBuilder("coap://" + host + ":" + port + "/" + path + "?");
        sb.append("from=");
        sb.append(uid);
        sb.append("&from_type=");
        sb.append(CoapHostType.XUI.code);

        sb.append("&to=");
        sb.append(req.requestId);
        sb.append("&to_type=");
        sb.append(CoapHostType.DEVICE.code);

        sb.append("&ver=3.0.0");
        sb.append("&sno=");
        sb.append(sno);

        if (req.offline) {
            sb.append("&off=1");
        }
        // Appended as is with no separator added, so any leading & has to come from queryString
        // itself.
        String query = req.queryString();
        if (query != null) {
            sb.append(query);
        }

        return sb.toString();
    }

    @Override
    public CoapResponse2 parseResponse(Response coapRes, boolean secure, String secureKey) throws ExpiredKeyException,
            NumberFormatException {
        CoapResponse2 response = new CoapResponse2(coapRes);
        response.setLabel(secureKey);

        CoapClientInfo request2 = response.getCoapClient();
        request2.coapVersion = 3;
        request2.type = coapRes.getType();
        request2.code = coapRes.getCode().value;
        request2.path = coapRes.getOptions().getUriPathString();
        request2.secure = secure;
        List<String> queryList = coapRes.getOptions().getUriQuery();
        request2.addQueryList(queryList);

        int index;
        // Matching uses contains and takes everything after the first '='; "err_code=0" gives 0. A
        // query without '=' makes indexOf return -1, so the whole string reaches parseInt and
        // throws NumberFormatException.
        for(String query : queryList) {
            if (query.contains("err_code")) {
                index = query.indexOf('=');
                response.setErrorCode(Integer.parseInt(query.substring(index + 1)));
            } else if (query.contains("err_desc")) {
                index = query.indexOf('=');
                response.setErrorMessage(query.substring(index + 1));
            }
        }

        request2.requestId = CoapUtils.extractDevId(queryList);
        // A response with no err_code query gets 1008 as its error code.
        if (response.isErrorUnset()) {
            response.setErrorCode(1008);
        }

        // A payload is attached only when the response is OK and the body is non-empty; otherwise
        // the response carries no payload.
        if (response.isOk()) {
            byte[] pay = coapRes.getPayload();
            if (pay != null && pay.length > 0) {
                JsonPayload2 payload = new JsonPayload2();
                if (secure) {
                    // A secure response with a missing or empty key throws, tagged with the device
                    // id taken from the queries.
                    if (secureKey == null || secureKey.isEmpty()) {
                        throw new ExpiredKeyException(request2.requestId, "Invalid secure key when parsing response err");
                    }

                    payload.rawData = StaCipher.decryptBytes(pay, secureKey);
                } else {
                    payload.rawData = pay;
                }
                response.setPayload(payload);
            }
        }

        return response;
    }
}
