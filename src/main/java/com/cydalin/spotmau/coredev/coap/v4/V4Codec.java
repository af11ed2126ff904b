/*
 * Decodes v4 CoAP traffic from devices and builds the URIs for outgoing requests. notifyEvent
 * registers a payload spec for each topic; a topic that carries a query prefix is also stored as a
 * regex pattern. parseRequest accepts only the attribute and event notify paths. It finds the spec
 * by exact path first and then by the first matching pattern, and decrypts the body when the
 * encryption flag is set. parseResponse turns the CoAP code and the err_code/err_desc query
 * options into an error code, then decrypts the body and either keeps it or reads it as
 * ErrCodeInfo. Specs must be registered before parsing, or a path that matches nothing gets a bare
 * raw payload.
 */
package com.cydalin.spotmau.coredev.coap.v4;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.api.DeviceEventListener.QueryPrefix;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.callback.CoapCodec;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.v4.payload.ErrCodeInfo;
import com.cydalin.spotmau.coredev.coap.v4.payload.ReportEtsPayload;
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

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * version 4 coap codec, 偏重于json编解码, 内容加解密等
 */
public class V4Codec implements CoapCodec {
    /**
     * Maps each registered topic, with its query prefix already stripped, to its payload spec.
     * notifyEvent writes it and findPayloadSpec reads it; registering the same topic again
     * replaces the spec.
     */
    private final Map<String, JsonRequest2> payloadSpecs = new ArrayMap<>();
    /**
     * Regex strings in registration order, without duplicates. matchPathPattern returns the first
     * one that matches, so an earlier, broader pattern hides any later one.
     */
    private final List<String> pathPatterns = new ArrayList<>();

    @Override
    public CoapRequest parseRequest(Request raw, boolean enc) throws InvalidParamException, ExpiredKeyException,
            NumberFormatException, PatternSyntaxException {
        V4Request request = new V4Request(raw);
        // The flag must be stored before dispatch, because both notify handlers read it to choose
        // between the encrypted and the plain decode.
        request.getCoapClient().enabled = enc;
        JsonRequest2.RawPayload payload = new JsonRequest2.RawPayload();
        payload.rawData = raw.getPayload();
        // The undecoded bytes go in as a RawPayload first. processEventNotify reads rawData from
        // it, and a handler may replace it with a parsed payload.
        request.setPayload(payload);

        // ExpiredKeyException is caught first, so the broader catches below never wrap it. A
        // BaseRuntimeException becomes InvalidParamException with its status. Any other exception,
        // including JSON, encoding and regex errors, becomes InvalidParamException with its
        // toString text.
        try {
            dispatchNotify(request);
        } catch(ExpiredKeyException ex){
            throw ex;
        }catch (BaseRuntimeException ex) {
            throw new InvalidParamException("parse coap req v4 err=" + ex.getStatus() + ", " + ex.getMessage());
        } catch (Exception ex) {
            throw new InvalidParamException("parse coap req v4 err=" + ex.toString());
        }

        return request;
    }

    /**
     * 分发处理设备的消息主动上报(notify)
     */
    private void dispatchNotify(CoapRequest request1) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException,
            JSONException, PatternSyntaxException {
        // The URI path must equal one of the two notify paths exactly. Any other path, null
        // included, falls through to the InvalidParamException at the end.
        if (CoapPath.V4_NOTIFY_DEV_ATTR.getPath().equals(request1.getUriPath())) {
            processAttrNotify(request1);
            return;
        }

        if (CoapPath.V4_NOTIFY_DEV_EVENT.getPath().equals(request1.getUriPath())) {
            processEventNotify(request1);
            return;
        }

        throw new InvalidParamException("Not support v4 path=" + request1.getUriPath());
    }

    /**
     * 查找path匹配的payload解析body
     */
    private JsonRequest2 findPayloadSpec(String path) {
        // A null path returns null, and the caller receives no spec.
        if (path == null) return null;

        // An exact topic match is tried first, so it wins over any pattern. For example, if both
        // "a/b" and the pattern "a/.*" are registered, the path "a/b" gets the spec stored under
        // "a/b".
        JsonRequest2 payload = payloadSpecs.get(path);
        if (payload != null) return payload;

        String pathPattern = matchPathPattern(path);
        if (pathPattern == null) {
            // When nothing matches, a new RawPayload is returned and is not stored in the map, so
            // the next lookup for the same path searches the patterns again.
            return new JsonRequest2.RawPayload();
        }

        // Every pattern was stored under the same key in payloadSpecs by notifyEvent, so this
        // returns the spec registered together with that pattern.
        return payloadSpecs.get(pathPattern);
    }

    /**
     * With encryption enabled, the spec is handed to the CoapManager notify decoder; otherwise it
     * goes to the plain request decoder. The spec may be a RawPayload, or null for a null path.
     */
    private void processAttrNotify(CoapRequest coapRequest) throws InvalidParamException, ExpiredKeyException,
            UnsupportedEncodingException, JSONException, PatternSyntaxException {
        // 属性: 每个请求携带一个或多个属性
        JsonRequest2 payload = findPayloadSpec(coapRequest.getUriPath());
        if (coapRequest.getCoapClient().enabled) {
            CoapManager.getInstance().decodeNotifyPayload(coapRequest, payload);
        } else {
            CoapManager.getInstance().decodeRequestPayload(coapRequest, payload);
        }
    }

    private void processEventNotify(CoapRequest coapRequest) throws InvalidParamException, ExpiredKeyException,
            UnsupportedEncodingException, JSONException, PatternSyntaxException {
        // 事件: 每个请求携带一个事件(数组中第一个), 也可能只是原始二进制数据？
        byte[] rawData = coapRequest.getPayload().rawData;
        // Encrypted raw bytes are handed over before any JSON parsing. The parsing below
        // runs on the decrypted bytes.
        if (coapRequest.getCoapClient().enabled) {
            // The device id is passed along so CoapManager can decrypt with that device's key. The
            // text is only parsed after this step.
            rawData = CoapManager.getInstance().decryptPayload(rawData, coapRequest.getDeviceId());
        }
        if (rawData == null) {
            return;
        } else {
            String str = new String(rawData, "utf-8");
            if (TextUtils.isEmpty(str))
                return;
            // The body must be a JSON array. A JSON object or malformed text throws JSONException,
            // which parseRequest wraps.
            JSONArray array = new JSONArray(str);
            // An empty array, such as "[]", is rejected with InvalidParamException.
            if (array.length() <= 0) {
                throw new InvalidParamException("Notifications has not event when deal" + str);
            }

            ReportEtsPayload payload = (ReportEtsPayload) findPayloadSpec(coapRequest.getUriPath());
            // Only element 0 is used, and any further events in the array are ignored.
            JSONObject object = array.getJSONObject(0); // 第一个事件, 这里可能会有多个事件
            ReportEtsPayload payLoadResult = (ReportEtsPayload) payload.fromJson(object.toString());
            // rawData is set to the re-serialized first event, so code downstream sees that event
            // alone and not the whole array.
            payLoadResult.rawData = object.toString().getBytes("utf-8");// 第一个事件转发处理
            // An event without tid is rejected, and the request keeps its raw payload.
            if (payLoadResult.tid == null) {
                throw new InvalidParamException("Notification not matched, url=" + coapRequest.getUriPath() + "#" + coapRequest.getDeviceId());
            }
            coapRequest.setPayload(payLoadResult);
        }
    }

    /**
     * Each pattern is compiled again on every call. find() accepts a match anywhere in the path,
     * so the pattern "attr" matches "dev/attr/1". An invalid regex throws PatternSyntaxException.
     */
    private String matchPathPattern(String path) {
        for (String pathPattern : pathPatterns) {
            Pattern p = Pattern.compile(pathPattern);
            Matcher m = p.matcher(path);
            if (m.find()) {
                return pathPattern;
            }
        }
        return null;
    }

    @Override
    public void notifyEvent(int cmd, String topic, String queueTopic, JsonRequest2 payload) {
        // Only a topic with the query prefix is treated as a pattern. Its stripped form becomes
        // both the pattern and the map key.
        if (QueryPrefix.hasPrefix(topic)) {
            topic = QueryPrefix.removePrefix(topic);
            // topic包含通配符
            if (!pathPatterns.contains(topic)) {
                pathPatterns.add(topic);
            }
        }

        // Every topic is stored in the map, pattern or not, and a later call with the same topic
        // overwrites the earlier spec.
        payloadSpecs.put(topic, payload);
    }

    @Override
    public String encodeParam(CoapClientInfo request, final String selfId, int segIndex) throws InvalidParamException {
        String deviceId = request.host; // TODO 应该判断ip地址是否非法
        if (TextUtils.isEmpty(deviceId)) {
            throw new InvalidParamException(request.requestId + " has NOT valid ip when deal with " + request.path);
        }
        int port = request.observeSeq;
        // A negative port is rejected, while zero is allowed through.
        if (port < 0) {
            throw new InvalidParamException(request.requestId + " has NOT valid port when deal with " + request.path);
        }
        if (TextUtils.isEmpty(selfId)) {
            throw new InvalidParamException(request.requestId + " Not valid uid when deal with " + request.path);
        }
        if (TextUtils.isEmpty(request.path)) {
            throw new InvalidParamException(request.requestId + " Not valid path when deal with " + request.path);
        }

        StringBuilder param = new StringBuilder("coap://" + deviceId + ":" + port + "/" + request.path + "?");
        String fromStr = "fi" + "=" + selfId;
        String toStr = "ti" + "=" + request.requestId;
        String segStr = "sno" + "=" + segIndex;

        param.append(fromStr).append('&');
        param.append(toStr).append('&');
        param.append(segStr);
        String query = request.queryString();
        // The query string is appended exactly as returned, and no separator is added here.
        if (query != null) {
            param.append(query);
        }

        if (request.secure) param.append("&off=1");
        return param.toString();
    }

    @Override
    public CoapResponse2 parseResponse(Response response, boolean enc, String key) throws ExpiredKeyException,
            NumberFormatException {
        CoapResponse2 coapResponse = new CoapResponse2(response);
        coapResponse.setLabel(key);
        CoapClientInfo coapReq = coapResponse.getCoapClient();
        coapReq.coapVersion = 4;
        coapReq.type = response.getType();
        coapReq.code = response.getCode().value;
        coapReq.path = response.getOptions().getUriPathString();
        coapReq.enabled = enc;
        List<String> queryStrings = response.getOptions().getUriQuery();
        coapReq.addQueryList(queryStrings);

        CoAP.ResponseCode code = response.getCode();
        // The starting code is 200 for any success class and the raw CoAP value otherwise. An
        // err_code query option then overrides it.
        coapResponse.setErrorCode(CoAP.ResponseCode.isSuccess(code) ? 200 : code.value);
        // Options are checked in order, so the last err_code or err_desc wins. The match uses
        // contains(), and err_code is tested before err_desc. The value is the text after the
        // first '=', and a non-numeric err_code throws NumberFormatException.
        for (String query : queryStrings) {
            if (query.contains("err_code")) {
                coapResponse.setErrorCode(Integer.parseInt(query.substring(query.indexOf('=') + 1)));
            } else if (query.contains("err_desc")) {
                coapResponse.setErrorMessage(query.substring(query.indexOf('=') + 1));
            }
        }
        coapReq.requestId = CoapUtils.extractDevId(queryStrings);// 解析从设备获得的目标id，也就是请求时的from值
        // If neither the CoAP code nor a query option has set an error, the response defaults to
        // 1008.
        if (coapResponse.isErrorUnset()) {
            coapResponse.setErrorCode(1008);// 默认为设备无响应
        }

        // For 403 and 413 the body is never read, and the payload and error code stay as set
        // above.
        if (coapResponse.getErrorCode() != 403
                && coapResponse.getErrorCode() != 413) {
            byte[] content = response.getPayload();
            // A successful, non-empty body is kept as raw bytes, decrypted first when enc is set.
            // A null or empty key throws ExpiredKeyException before any decryption is tried.
            if (coapResponse.isOk()) {
                if (content != null && content.length > 0) {
                    JsonPayload2 payload = new JsonPayload2();
                    if (enc) {
                        if (key == null || key.isEmpty())
                            throw new ExpiredKeyException(coapReq.requestId, "Invalid secure key when parsing response err");
                        final byte[] data = StaCipher.decryptBytes(content, key);
                        payload.rawData = data;
                    } else {
                        payload.rawData = content;
                    }
                    coapResponse.setPayload(payload);
                }
            } else {
                // An empty error body leaves the error code as it was derived from the code and
                // options.
                if (content != null && content.length > 0) {
                    if (enc && (coapResponse.getErrorCode() != 403
                            || coapResponse.getErrorCode() != 413)) {
                        if (key == null || key.isEmpty())
                            throw new ExpiredKeyException(coapReq.requestId, "Invalid secure key when parsing response err");
                        content = StaCipher.decryptBytes(content, key);
                    }

                    // The error body is read as UTF-8 JSON, and its ec becomes the final error
                    // code.
                    String errPayload = new String(content, CoAP.UTF8_CHARSET);
                    if (!TextUtils.isEmpty(errPayload)) {
                        ErrCodeInfo info = (ErrCodeInfo) JsonUtils.fromJson2(errPayload, ErrCodeInfo.class);
                        int changeCode = info.ec;
                        // 设备错误码区间 [1000, 1200) 映射到 +10000
                        if (changeCode >= 1000 && changeCode < 1200) {
                            changeCode += 10000;
                            info.ec = changeCode;
                        }
                        coapResponse.setErrorCode(info.ec);
                        SpLogger.logError("CoapPxV4", " errPayload = " + errPayload + ", changeCode = " + info.ec);
                    } else {
                        SpLogger.logError("CoapPxV4", " errPayload is null !!!");
                        // Text that is empty after decoding sets the error code to -1.
                        coapResponse.setErrorCode(-1);
                    }
                }
            }
        }

        return coapResponse;
    }
}
