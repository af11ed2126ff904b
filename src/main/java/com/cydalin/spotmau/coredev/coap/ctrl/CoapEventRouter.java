/*
 * Routes incoming CoAP events to JSON handlers and converts between Californium messages and this
 * module's request and response objects. Handlers live in a per-instance map seeded from two
 * static entries, and notifyEvent adds more under an exact path or a regular expression.
 * parseRequest wraps a Request, looks up a handler by exact path and then by pattern, and passes
 * it to CoapManager to decode the payload. encodeParam builds a coap URL with its query string
 * from client info, and parseResponse fills a CoapResponse2 from a Response, reading error fields
 * from the URI query and decrypting the payload when secure.
 */
package com.cydalin.spotmau.coredev.coap.ctrl;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import android.text.TextUtils;

import app.crypto.StaCipher;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.coredev.api.DeviceEventListener.QueryPrefix;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.CoapClientInfo;
import com.cydalin.exception.ExpiredKeyException;
import com.cydalin.spotmau.coredev.coap.callback.CoapCodec;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;
import com.cydalin.spotmau.coredev.coap.extend.CoapResponse2;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.coap.payload.DevOnlinePayload;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.exception.InvalidParamException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.json.JSONException;

public class CoapEventRouter implements CoapCodec {

    /**
     * Default handlers for the device-state and device-online notify paths. Each router copies
     * these two entries into its own handlers map when it is constructed.
     */
    public final static SimpleArrayMap<String, JsonRequest2> notifyHandlers;

    /**
     * Built by copying notifyHandlers, so every instance starts with both notify paths.
     * notifyEvent then adds entries to this copy only, and the static map is not changed.
     */
    private final Map<String, JsonRequest2> handlers = new ArrayMap<>(notifyHandlers);

    /**
     * Regular expressions that notifyEvent registered with a query prefix, kept in the order they
     * were added. matchPattern tries them in that order, so the earliest match wins.
     */
    private final List<String> patternPaths = new ArrayList<>();
    static {
        notifyHandlers = new SimpleArrayMap<>(2);
        notifyHandlers.put(CoapPath.NOTIFY_DEV_STATE.getPath(), new JsonRequest2.StateRequest());
        notifyHandlers.put(CoapPath.NOTIFY_DEV_ONLINE.getPath(), new DevOnlinePayload());
    }

    /**
     * An exact path key is tried before any pattern. A null path returns null, which
     * dispatchRequest reports as an unknown event.
     */
    private JsonRequest2 findHandler(String path) {
        if (null == path) {
            return null;
        }
        JsonRequest2 request2 = handlers.get(path);
        if (null != request2) {
            return request2;
        }

        // The pattern string itself is the key in handlers, because notifyEvent stores pattern
        // listeners under the stripped pattern.
        String pattern = matchPattern(path);
        if (null != pattern) {
            return handlers.get(pattern);
        }
        return null;
    }

    @Override
    public CoapRequest parseRequest(Request request, boolean secure) throws InvalidParamException, ExpiredKeyException, NumberFormatException, PatternSyntaxException {
        /* capture invalid parameter request */
        CoapRequest coap = new CoapRequest(request);
        // The secure flag is stored on the client info. dispatchRequest later reads it to choose
        // between notify decoding and request decoding.
        coap.getCoapClient().enabled = secure;
        // The raw bytes are placed in a StateRequest before dispatch, whatever handler the path
        // later selects.
        JsonRequest2.StateRequest payload = new JsonRequest2.StateRequest();
        payload.rawData = request.getPayload();
        coap.setPayload(payload);

        try {
            dispatchRequest(coap);
        } catch (ExpiredKeyException exception) {
            throw exception;
        } catch (BaseRuntimeException e) {
            // Every other failure becomes InvalidParamException; a BaseRuntimeException keeps its
            // status and message in the text.
            throw new InvalidParamException("parse coap req v1 err=" + e.getStatus()
                    + ", " + e.getMessage());
        } catch (Exception exception) {
            throw new InvalidParamException("parse coap req v1 err=" + exception.toString());
        }

        return coap;
    }

    private void dispatchRequest(CoapRequest coap) throws InvalidParamException, ExpiredKeyException, UnsupportedEncodingException, JSONException, PatternSyntaxException {
        JsonRequest2 handler = findHandler(coap.getCoapClient().path);
        if (handler == null) {
            throw new InvalidParamException("Unknown event#devId:" + coap.getDeviceId() + ",uri:" + coap.getCoapClient().path);
        }

        // True when parseRequest was called with secure set.
        if (coap.getCoapClient().enabled) {
            CoapManager.getInstance().decodeNotifyPayload(coap, handler);
        } else {
            CoapManager.getInstance().decodeRequestPayload(coap, handler);
        }
    }


    @Override
    public void notifyEvent(int coapVersion, String paramPropId, String paramPropType, JsonRequest2 listener) {
        // A prefixed id is stored without its prefix, both as a pattern and as the handler key. A
        // repeated pattern keeps its first position in patternPaths, but its listener is replaced.
        if (QueryPrefix.hasPrefix(paramPropId)) {
            paramPropId = QueryPrefix.removePrefix(paramPropId);
            if (!patternPaths.contains(paramPropId)) {
                patternPaths.add(paramPropId);
            }
        }
        // Registering an existing key again, exact or pattern, replaces the previous listener.
        handlers.put(paramPropId, listener);
    }

    private String matchPattern(String path) {
        for (String pattern : patternPaths) {
            // create a pattern
            Pattern p = Pattern.compile(pattern);
            // match a string
            Matcher m = p.matcher(path);
            // find() matches anywhere in the path, so a pattern "dev" selects "notify/dev_state"
            // unless a pattern earlier in the list matches first.
            if (m.find()) {
                return pattern;
            }
        }

        return null;
    }

    @Override
    public String encodeParam(CoapClientInfo coapRequest, String token, int port) throws InvalidParamException {

        // Host, port, token and path are checked in that order, and the first empty or negative
        // one ends the call with InvalidParamException.
        String ip = coapRequest.host;
        if (TextUtils.isEmpty(ip)) {
            throw new InvalidParamException(coapRequest.requestId
                    + " has NOT valid ip when deal with " + coapRequest.path);
        }

        int portNo = coapRequest.observeSeq;
        if (portNo < 0) {
            throw new InvalidParamException(coapRequest.requestId
                    + " has NOT valid port when deal with " + coapRequest.path);
        }

        if (TextUtils.isEmpty(token)) {
            throw new InvalidParamException(coapRequest.requestId
                    + " Not valid uid when deal with " + coapRequest.path);
        }

        if (TextUtils.isEmpty(coapRequest.path)) {
            throw new InvalidParamException(coapRequest.requestId
                    + " Not valid path when deal with " + coapRequest.path);
        }

        StringBuilder builder = new StringBuilder("coap://" + ip + ":" + portNo + "/" + coapRequest.path + "?");
        builder.append("dev_id=");
        builder.append(coapRequest.requestId);
        if (!TextUtils.isEmpty(token)) {
            builder.append("&user_id=");
            builder.append(token);
        }
        if (coapRequest.offline) {
            builder.append("&off_do=1");
        }

        builder.append("&sno=");
        builder.append(port);

        // Extra parameters are appended as is, with no separator added here.
        String query = coapRequest.queryString();
        if (null != query) {
            builder.append(query);
        }

        return builder.toString();
    }

    @Override
    public CoapResponse2 parseResponse(Response coapResponse, boolean secure, String key) throws ExpiredKeyException, NumberFormatException {
        CoapResponse2 response = new CoapResponse2(coapResponse);
        response.setLabel(key);
        CoapClientInfo settings = response.getCoapClient();
        // Responses parsed here are always marked as version 1.
        settings.coapVersion = 1;
        settings.type = coapResponse.getType();
        settings.code = coapResponse.getCode().value;
        settings.path = coapResponse.getOptions().getUriPathString();
        settings.enabled = secure;
        List<String> queries = coapResponse.getOptions().getUriQuery();
        settings.addQueryList(queries);

        // An entry is matched if it contains the key name anywhere, and the value is the text
        // after its first '='. A later matching entry overwrites an earlier one, and a non-numeric
        // err_code throws NumberFormatException.
        for (String keyValue : queries) {
            if (keyValue.contains("err_code")) {
                response.setErrorCode(Integer.parseInt(keyValue.substring(keyValue.indexOf('=') + 1)));
            } else if (keyValue.contains("err_desc")) {
                response.setErrorMessage(keyValue.substring(keyValue.indexOf('=') + 1));
            }
        }

        settings.requestId = CoapUtils.extractDevId(queries);
        // A response whose query carried no error code gets 1008.
        if (response.isErrorUnset()) {
            response.setErrorCode(1008);
        }

        // The payload is read only for responses that isOk accepts; a null or empty body leaves no
        // payload set.
        if (response.isOk()) {
            byte[] buffer = coapResponse.getPayload();
            if (buffer != null && buffer.length > 0) {
                JsonPayload2 payload = new JsonPayload2();
                if (secure) {
                    // A secure response with a body needs a non-empty key to decrypt it, otherwise
                    // ExpiredKeyException is thrown with the device id.
                    if (key == null || key.isEmpty()) {
                        throw new ExpiredKeyException(settings.requestId, "Invalid secure key when parsing response err");
                    }
                    payload.rawData = StaCipher.decryptBytes(buffer, key);
                } else {
                    payload.rawData = buffer;
                }
                response.setPayload(payload);
            }
        }

        return response;
    }
}
