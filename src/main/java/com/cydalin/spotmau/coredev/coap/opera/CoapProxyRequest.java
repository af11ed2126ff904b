/*
 * Reads proxy routing values (from, from_type, to, to_type) out of a request's URI query into
 * public fields and keeps every other pair in the client's query map. It then rebuilds the
 * outgoing request with sender and receiver swapped. getRawRequest reads the codes of fromType and
 * toType, so applyUriQuery must have filled them first.
 */
package com.cydalin.spotmau.coredev.coap.opera;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapHostType;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

import androidx.collection.ArrayMap;

import org.eclipse.californium.core.coap.Request;

/**
 * 类说明:
 *
 *    opera devices access proxy features
 */
public class CoapProxyRequest extends CoapRequest {

    public String from;
    public CoapHostType fromType;
    public String to;
    public CoapHostType toType;

    public CoapProxyRequest(Request originRequest) {
        super(originRequest);
        coapClient.coapVersion = 3;
    }

    @Override
    protected void applyUriQuery(String query) {
        if (query == null) {
            return;
        }
        ArrayMap<String, String> others = new ArrayMap<>();
        try {
            String[] args = query.split("&");
            for (int i = 0; i < args.length; ++i) {
                try {
                    // A pair without '=' splits into one element, so kv[1] throws and the pair is
                    // logged and skipped. A pair like a=b=c splits into three elements and is
                    // skipped without a log.
                    String kv[] = args[i].split("=");
                    if (kv == null || kv.length <=0 || kv.length > 2) {
                        continue;
                    }
                    if ("from".equals(kv[0])) {
                        from = kv[1];
                    } else if ("from_type".equals(kv[0])) {
                        fromType = CoapHostType.valueOf(Integer.parseInt(kv[1]));
                    } else if ("to".equals(kv[0])) {
                        to = kv[1];
                    } else if ("to_type".equals(kv[0])) {
                        toType = CoapHostType.valueOf(Integer.parseInt(kv[1]));
                    } else {
                        // Unrecognised keys are collected here and handed to the client in a
                        // single addQueryMap call after the loop.
                        others.put(kv[0], kv[1]);
                    }
                } catch (Exception e) {
                    SpLogger.logWarn("CoapPx", args[i] + " parse req uri query err=" + e);
                }
            }
            this.coapClient.addQueryMap(others);
        } catch (Exception e) {
            SpLogger.logWarn("CoapPx", query + " parse req uri query err=" + e);
        }
    }

    @Override
    public Request getRawRequest() {
        // Old query options are cleared so the rebuilt query replaces them instead of being added
        // beside them. For example, from=A&from_type=1&to=B&to_type=2 goes out as
        // from=B&from_type=2&to=A&to_type=1, followed by whatever coapClient.queryString()
        // returns.
        request.getOptions().clearUriQuery();
        // from and to are swapped
        String from1 = this.to;
        int fromType1 = this.toType.code;

        String to1 = this.from;
        int toType1 = this.fromType.code;

        String others = this.coapClient.queryString();

        request.getOptions().addUriQuery("from=" + from1
                + "&from_type=" + fromType1
                + "&to=" + to1
                + "&to_type=" + toType1
                + others);
        return request;
    }
}
