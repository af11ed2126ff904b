/*
 * Checks the JSON payload types. A request writes only its set fields, reads itself back and
 * builds the reply type that parses received bytes. Bytes given to fromJson are kept and returned
 * by toJsonString, but text input is not kept. Also covers an attribute map written in place of
 * the payload, an anonymous request, null on bad input and the default reply types.
 */
package com.cydalin.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.coap.v4.payload.AttrMapPayload;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecordRes;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonPayloadTest {

    @Test
    public void requestGoesOutAsJsonAndItsReplyIsReadAsTheTypeItNames() {
        DoorlockRecordReq req = new DoorlockRecordReq();
        req.device_id = "dev-1";
        req.limit = 20;
        // rawData is filled only to show that it stays out of the written JSON.
        req.rawData = "ignored".getBytes(StandardCharsets.UTF_8);
        String json = req.toJson();
        assertTrue(json, json.contains("\"device_id\":\"dev-1\""));
        assertFalse("raw bytes are never written", json.contains("rawData"));
        // username is never assigned here, so a null field is left out rather than written as
        // null.
        assertFalse("unset fields stay out", json.contains("username"));

        // fromJson returns the parsed payload as the base type, hence the cast back to the request
        // class.
        DoorlockRecordReq back = (DoorlockRecordReq) new DoorlockRecordReq().fromJson(json);
        assertEquals("dev-1", back.device_id);
        assertEquals(Integer.valueOf(20), back.limit);

        String reply = "{\"status\":200,\"msg\":\"ok\",\"result\":[{\"id\":\"r1\",\"lock_user_id\":3}]}";
        // newResPayload gives a DoorlockRecordRes, so the byte reply parses into status plus a
        // list of records.
        JsonPayload2 res = (JsonPayload2) req.newResPayload().fromJson(reply.getBytes(StandardCharsets.UTF_8));
        DoorlockRecordRes records = (DoorlockRecordRes) res;
        assertEquals(200, records.status);
        assertEquals("r1", records.result.get(0).id);
        assertEquals(3, records.result.get(0).lock_user_id);
        // Because the reply came in as bytes, toJsonString returns it exactly as received, with
        // its key order and spacing.
        assertEquals("the received text is kept", reply, records.toJsonString());
    }

    @Test
    public void aReplyReadAsTextKeepsNoBytesTheReaderReadBefore() {
        DoorlockRecordRes reader = new DoorlockRecordRes();
        reader.fromJson("{\"status\":200}".getBytes(StandardCharsets.UTF_8));
        // The same reader first parses bytes and then text, and the text result must not report
        // the earlier bytes.
        DoorlockRecordRes later = (DoorlockRecordRes) reader.fromJson("{\"status\":404}");
        assertEquals(404, later.status);
        // With no kept bytes, toJsonString gives the same text as toJson.
        assertEquals(later.toJson(), later.toJsonString());
    }

    @Test
    public void gsonableObjectIsWrittenInsteadOfThePayload() {
        AttrMapPayload payload = new AttrMapPayload();
        Map<String, Object> attrs = new LinkedHashMap<>();
        attrs.put("power", 1);
        attrs.put("name", "lamp");
        payload.attrMap = attrs;
        // The LinkedHashMap keeps insertion order, which is why power comes before name in the
        // expected string.
        assertEquals("{\"power\":1,\"name\":\"lamp\"}", payload.toJson());
        assertEquals("without received bytes the text is the JSON", payload.toJson(), payload.toJsonString());
    }

    @Test
    public void requestMadeInPlaceIsWrittenAsAnEmptyObject() {
        JsonRequest2 req = new JsonRequest2() {
            @Override
            public JsonPayload2 newResPayload() {
                return new JsonPayload2();
            }
        };
        // The anonymous subclass declares no fields, so it is written as an empty object.
        assertEquals("{}", req.toJson());
    }

    @Test
    public void badInputGivesNull() {
        JsonPayload2 p = new JsonPayload2();
        // Malformed text, null text and null bytes each return null instead of throwing.
        assertNull(p.fromJson("{not json"));
        assertNull(p.fromJson((String) null));
        assertNull(p.fromJson((byte[]) null));
        // A fresh payload has parsed nothing, so there is no text to return.
        assertNull(p.getPayloadString());
    }

    @Test
    public void requestsAreValidUnlessTheySayOtherwise() {
        // A result of 0 from valid() is what counts as valid here.
        assertEquals(0, new JsonRequest2.RawPayload().valid());
        JsonPayload2 plain = new JsonRequest2.RawPayload().newResPayload();
        // assertSame on the class rules out subclasses: RawPayload replies with plain
        // JsonPayload2, while JsonRequest replies with JsonResponse.
        assertSame(JsonPayload2.class, plain.getClass());
        assertSame(JsonResponse.class, new JsonRequest().newResPayload().getClass());
    }
}
