/*
 * Checks Payload JSON handling with the key request and reply types. A request's reply type parses
 * bytes and keeps them as rawData and as text, rawData never goes into or comes out of JSON, and
 * broken or null input gives null.
 */
package com.cydalin.core.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.coap.bean.CKeyReqPayload;
import com.cydalin.core.coap.bean.CKeyResPayload;
import com.cydalin.core.command.bean.Payload;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadJsonTest {

    @Test
    public void replyBytesBecomeTheRequestsResponseType() {
        CKeyReqPayload req = new CKeyReqPayload((short) 7200);
        byte[] raw = "{\"token\":\"k-123\"}".getBytes(StandardCharsets.UTF_8);

        // newResPayload chooses the class, and fromJson returns the parsed instance of it.
        Payload parsed = req.newResPayload().fromJson(raw);

        assertTrue(parsed instanceof CKeyResPayload);
        assertEquals("k-123", ((CKeyResPayload) parsed).token);
        // The parsed bytes are kept as they were given.
        assertArrayEquals(raw, parsed.rawData);
        assertEquals("{\"token\":\"k-123\"}", parsed.getPayloadString());
    }

    @Test
    public void rawBytesNeverGoIntoTheJson() {
        CKeyResPayload res = new CKeyResPayload("t");
        res.rawData = new byte[]{1, 2};
        // rawData set to 1, 2 is skipped, so only token is written.
        String json = res.toJson();
        assertEquals("{\"token\":\"t\"}", json);
        assertFalse(json.contains("rawData"));

        // Reading text leaves rawData null even when the JSON names it.
        CKeyResPayload back = (CKeyResPayload) new CKeyResPayload().fromJson("{\"token\":\"t\",\"rawData\":[5]}");
        assertNotSame(res, back);
        assertNull(back.rawData);
    }

    @Test
    public void brokenJsonGivesNoPayload() {
        // Truncated JSON and null bytes both give null rather than a payload.
        assertNull(new CKeyResPayload().fromJson("{token:".getBytes(StandardCharsets.UTF_8)));
        assertNull(new CKeyResPayload().fromJson((byte[]) null));
    }
}
