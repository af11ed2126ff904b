package com.cydalin.spotmau.coredev.coap.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logger2;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.serialization.DataParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;

/**
 * A V4 sensor's attribute write leaves the device as the V4 request on v4/dev/ats, and the
 * device's answer, read by V4Codec, reaches the caller and the device's attribute state.
 */
@RunWith(RobolectricTestRunner.class)
public class CoapApiV4Test {

    /** A smoke sensor that keeps the command it would hand to the command queue. */
    static class CapturingSensor extends SmokeSensor {
        Command sent;

        CapturingSensor() {
            super("smoke-1", 2101);
        }

        @Override
        public void sendCommand(Command command) {
            sent = command;
        }
    }

    static class Result implements ResultCallback<Boolean> {
        int code;
        Boolean ok;

        @Override
        public void onResultCallback(int code, Boolean ok) {
            this.code = code;
            this.ok = ok;
        }
    }

    @Before
    public void setUp() {
        Logger2.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        UserSettings.setCurUserFullId("user-7");
    }

    @After
    public void tearDown() {
        UserSettings.setCurUserFullId(null);
    }

    /** The bytes the transport sends for a command (CommandDispatcher.sendRemote, version 4). */
    private static Request onTheWire(Command command) {
        command.getOption().host = "127.0.0.1";
        command.getOption().observeSeq = 5683;
        byte[] data = CoapManager.getInstance().serializeRequest(77, command.getOption(), command.getPayload());
        return new DataParser(data).parseRequest();
    }

    private static void answer(Command command, Response response) {
        command.deliverReply(CoapUtils.toCommand(new V4Codec().parseResponse(response, false, null)));
    }

    @Test
    public void sensorSettingGoesOutAsV4AttributeMapAndUpdatesTheDevice() {
        CapturingSensor sensor = new CapturingSensor();
        Result result = new Result();
        sensor.reqSetAttr(new Attr("smas", 1), result);

        Request request = onTheWire(sensor.sent);
        assertEquals(CoAP.Code.POST, request.getCode());
        assertEquals("v4/dev/ats", request.getOptions().getUriPathString());
        assertTrue(request.getOptions().getUriQuery().contains("fi=user-7"));
        assertTrue(request.getOptions().getUriQuery().contains("ti=smoke-1"));
        assertEquals("{\"smas\":1}", request.getPayloadString());

        Response response = new Response(CoAP.ResponseCode.CHANGED);
        response.setPayload("{\"smas\":{\"cst\":2},\"attrver\":6}");
        answer(sensor.sent, response);

        assertEquals(200, result.code);
        assertEquals(Boolean.TRUE, result.ok);
        // the reply gave no value: the one written is kept
        assertEquals(Integer.valueOf(1), sensor.getAttrIntValue("smas"));
        assertEquals(6, sensor.getAttrVer());
    }

    @Test
    public void deviceErrorCodeFailsTheWriteAndLeavesTheState() {
        CapturingSensor sensor = new CapturingSensor();
        Result result = new Result();
        sensor.reqSetAttr(new Attr("smas", 0), result);

        Response response = new Response(CoAP.ResponseCode.BAD_REQUEST);
        response.setPayload("{\"ec\":1005}");
        answer(sensor.sent, response);

        assertEquals(11005, result.code);
        assertEquals(Boolean.FALSE, result.ok);
        assertNull(sensor.getAttrIntValue("smas"));
    }
}
