/*
 * Collects the events decoded from one v3 event notification; the handler fills it item by item
 * and then sets it as the request payload. fromJson returns null, so instances are built through
 * addEvent rather than parsed from JSON, and valid always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.opera.payload;

import com.cydalin.common.json.JsonBase;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

import java.util.ArrayList;
import java.util.List;

public class ReportEventsReqPayload extends JsonRequest2 {
    public static final String TAG = "e";

    public List<EventItem> events;

    public ReportEventsReqPayload() {
    }

    /**
     * A null argument is ignored, and the list is created on the first add, so events stays null
     * until something is added. Each item takes its name from the event's own name field.
     */
    public void addEvent(ReportEvent struct) {
        if (struct == null) return;

        if (events == null) {
            events = new ArrayList<>();
        }

        EventItem item = new EventItem();
        item.event_name = struct.name;
        item.event_value = struct;
        events.add(item);
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ReportEventsReqPayload{");
        sb.append("events=").append(events);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public JsonBase fromJson(String json) {
        return null;
    }

    @Override
    public int valid() {
        return 0;
    }
}
