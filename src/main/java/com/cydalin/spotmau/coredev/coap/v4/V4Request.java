/*
 * Wraps a Californium Request as a v4 CoapRequest. The fi and ti query values are pulled into
 * fromId and toId, and they are written back swapped when the raw request is rebuilt.
 */
package com.cydalin.spotmau.coredev.coap.v4;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

import androidx.collection.ArrayMap;

import org.eclipse.californium.core.coap.Request;

public class V4Request extends CoapRequest {
    public String fromId;
    public String toId;

    public V4Request(Request raw) {
        super(raw);
        coapClient.coapVersion = 4;
    }

    /**
     * Splits q on '&' and then on '='. For example, "fi=a&ti=b&k=v" gives fromId "a", toId "b" and
     * the query map {k=v}. An entry with more than one '=' is dropped. An entry with no '=' fails
     * on array[1], and the inner catch logs it and skips only that entry.
     */
    @Override
    protected void applyUriQuery(String q) {
        if (q == null) {
            return;
        }
		ArrayMap<String, String> mapQuery = new ArrayMap<>();
        try {
            String[] qs = q.split("&");
            for (int i = 0; i < qs.length; i++) {
                try {
                    String[] array = qs[i].split("=");
                    if (array != null && array.length > 0 && array.length <= 2) {
                        if("fi".equals(array[0])){
                            fromId = array[1];
                        }else if("ti".equals(array[0])){
                            toId = array[1];
                        }else {
                            mapQuery.put(array[0],array[1]);
                        }
                    }
                } catch (Exception e) {
                    SpLogger.logWarn("CoapPx", qs[i] + " parse req uri query err=" + e);
                }
            }
            coapClient.addQueryMap(mapQuery);
        } catch (Exception e) {
            SpLogger.logWarn("CoapPx", q + " parse req uri query err=" + e);
        }
    }

    @Override
    public Request getRawRequest() {
        // The old query options are cleared first, so repeated calls don't pile up entries. The
        // received ti becomes fi and the received fi becomes ti, all written into a single query
        // option.
        request.getOptions().clearUriQuery();
        String from = toId;
        String to = fromId;
        String queryStr =  coapClient.queryString();
        request.getOptions().addUriQuery("fi="+from+"&ti="+to+queryStr);
        return request;
    }
}
