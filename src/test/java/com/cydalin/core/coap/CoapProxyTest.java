/*
 * Builds a confirmable command frame, parses it as the device would, then builds an ACK and parses
 * it back into a Reply, with the message id carried through both directions. Also checks input
 * that is not CoAP.
 */
package com.cydalin.core.coap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.Reply;

import org.eclipse.californium.core.coap.CoAP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A command frame made by CoapProxy, read as the device reads it, answered with an ACK that the
 * app parses back into the command's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CoapProxyTest {

    @Test
    public void commandFrameAndItsAckRoundTrip() {
        CoapProxy coap = new CoapProxy();
        // The arguments are message id, device id, path with query, and JSON payload.
        byte[] request = coap.makeCmdRequest(0x1234, "dev-9", "cmd/switch?ch=1", "{\"on\":1}");

        CNotification atDevice = coap.prepareDevNotification(request);
        assertEquals(0x1234, atDevice.mid);
        assertEquals("dev-9", atDevice.devId);
        // The query ch=1 is not kept in uri.
        assertEquals("cmd/switch", atDevice.uri);
        assertTrue(atDevice.isCON);
        assertEquals("{\"on\":1}", new String(atDevice.payload.rawData));

        // Device id and error code travel as query parameters of the ACK, which parseCmdResponse
        // reads into devId and error.
        byte[] ack = coap.makeACKResponse(0x1234, "cmd/switch?dev_id=dev-9&err_code=200", CoAP.ResponseCode.CHANGED);
        Reply reply = coap.parseCmdResponse(ack);
        assertTrue(reply.isResponse);
        assertEquals(0x1234, reply.mid);
        assertEquals("dev-9", reply.devId);
        assertEquals(200, reply.error);
    }

    @Test
    public void bytesThatAreNoCoapGiveNoReply() {
        CoapProxy coap = new CoapProxy();
        // Two bytes are shorter than a CoAP header, so no reply comes back.
        assertEquals(null, coap.parseCmdResponse(new byte[]{1, 2}));
        // null input still yields a notification object, just not a confirmable one.
        assertFalse(coap.prepareDevNotification(null).isCON);
    }
}
