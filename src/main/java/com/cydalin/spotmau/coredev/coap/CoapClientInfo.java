package com.cydalin.spotmau.coredev.coap;

import androidx.collection.ArrayMap;

import org.eclipse.californium.core.coap.CoAP;

import java.util.List;
import java.util.Map;

/**
 * Addressing and options of one CoAP exchange with a device: where it goes (host, observeSeq as
 * the port), what it asks (code, path, query) and how (type, encryption, timeout, version).
 */
public class CoapClientInfo {
    public CoAP.Type type = CoAP.Type.CON;
    public int code = CoAP.Code.GET.value;
    public String path;
    public String host;
    /**
     * Port of the peer.
     */
    public int observeSeq;
    /**
     * Id of the device the exchange is with.
     */
    public String requestId;
    /**
     * Payload is encrypted with the device key.
     */
    public boolean enabled;
    public boolean secure;
    public boolean offline;
    /**
     * Reply and expiry are delivered on the main thread (Command.isOnMainThread) unless a command
     * asks otherwise (withMainThread(false)).
     */
    public boolean autoRetry = true;
    public long timeoutMillis;
    public int coapVersion;
    /**
     * Sequence number the request went out with.
     */
    public int retries;

    private final Map<String, String> query = new ArrayMap<>();

    /**
     * Adds the pairs of a "k1=v1&k2=v2" query; malformed pairs are skipped.
     */
    public void addQueryString(String queryString) {
        if (queryString == null || queryString.isEmpty()) {
            return;
        }
        for (String pair : queryString.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /**
     * Adds each "k=v" element of a Uri-Query list; malformed elements are skipped.
     */
    public void addQueryList(List<String> queries) {
        if (queries != null) {
            for (String q : queries) {
                addQueryString(q);
            }
        }
    }

    public void addQueryMap(Map<String, String> map) {
        if (map != null) {
            query.putAll(map);
        }
    }

    /**
     * The extra query pairs, each led by "&" so the result appends to a query already started;
     * empty when there are none.
     */
    public String queryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "{path=" + path + ", requestId=" + requestId + ", host=" + host + ":" + observeSeq
                + ", code=" + code + ", type=" + type + ", ver=" + coapVersion + ", enc=" + enabled + "}";
    }
}
