package com.cydalin.spotmau.coredev.coap.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.coredev.coap.extend.CoapUtils;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import java.util.Collections;

/**
 * A V4 sensor's attribute write leaves the app as the V4 request on v4/dev/ats, and the device's
 * answer, read by V4Codec, reaches the caller and the device's attribute state.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class CoapApiV4Test {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            CloudSession.signOut(List.of(main));
        }
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    @Test
    public void sensorSettingGoesOutAsV4AttributeMapAndUpdatesTheDevice() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"smoke-1\",\"product_id\":2120,\"category_id\":240,\"coap_ver\":4}]}");
        main = CloudSession.atHomeWith(cloud, "13800000196", "smoke-1");
        SmokeSensor sensor = (SmokeSensor) DeviceCenter.getInstance().getDevice("smoke-1");

        Reply<Boolean> result = new Reply<>();
        sensor.reqSetAttr(new Attr("smas", 1), result);

        assertEquals(200, result.await().code);
        assertEquals(Boolean.TRUE, result.data);
        assertTrue(devices.received("smoke-1").contains("v4/dev/ats {\"smas\":1}"));
        // The answer gave no value: the one written is kept; the sensor's report gives its attrver.
        assertEquals(Integer.valueOf(1), sensor.getAttrIntValue("smas"));
        assertTrue(CloudSession.idleUntil(() -> sensor.getAttrVer() == 1));
    }

    @Test
    public void deviceErrorCodeFailsTheWriteAndLeavesTheState() {
        SmokeSensor sensor = new SmokeSensor("smoke-2", 2120);
        Reply<Boolean> result = new Reply<>();
        // The command the sensor hands to the command queue, answered with the device's error.
        Command command = sensor.getCoapApi().batchUpdate(Collections.singletonList(new Attr("smas", 0)), result);

        Response response = new Response(CoAP.ResponseCode.BAD_REQUEST);
        response.setPayload("{\"ec\":1005}");
        command.deliverReply(CoapUtils.toCommand(new V4Codec().parseResponse(response, false, null)));

        assertEquals(11005, result.code);
        assertEquals(Boolean.FALSE, result.data);
        assertNull(sensor.getAttrIntValue("smas"));
    }
}
