/*
 * Pairs an event name with its parsed ReportEvent; ReportEventsReqPayload.addEvent fills both
 * fields from the same ReportEvent, and toString prints them for logging.
 */
package com.cydalin.spotmau.coredev.coap.opera.payload;

public class EventItem {
    public final static String TAG = "c";

    public String event_name;
    public ReportEvent event_value;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EventStruct{");
        sb.append("event_name='").append(event_name).append('\'');
        sb.append(", event_value=").append(event_value);
        sb.append('}');
        return sb.toString();
    }
}
