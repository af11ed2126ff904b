package com.cydalin.spotmau.coredev.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Firmware upgrade check through OtaApiClient against the cloud stand-in, with the maker's
 * versions seeded.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OtaApiClientCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void onlyNewerVersionsOfTheProductAreOffered() throws Exception {
        cloud.seed("{\"versions\":["
                + "{\"product_id\":7,\"version\":\"1.2.0\",\"path\":\"/fw/1.2.0.bin\"},"
                + "{\"product_id\":7,\"version\":\"1.10.0\",\"path\":\"/fw/1.10.0.bin\",\"is_force\":\"true\"},"
                + "{\"product_id\":7,\"version\":\"0.9.0\",\"path\":\"/fw/0.9.0.bin\"},"
                + "{\"product_id\":8,\"version\":\"9.0.0\",\"path\":\"/fw/other.bin\"}]}");

        Reply<DevNewVersionResult> reply = new Reply<>();
        OtaApiClient.getInstance().checkUpgrade("test",
                new DevNewVersionReq("dev-1", "1.1.0", 7, "cbox", DevNewVersionReq.MODE_HAND), reply);

        assertEquals(200, reply.await().code);
        assertEquals(2, reply.data.versions.size());
        assertEquals("1.10.0", reply.data.versions.get(0).version);
        assertEquals("1.2.0", reply.data.versions.get(1).version);
        assertTrue(reply.data.is_force);

        Reply<DevNewVersionResult> latest = new Reply<>();
        OtaApiClient.getInstance().checkUpgrade("test",
                new DevNewVersionReq("dev-1", "1.10.0", 7, "cbox", DevNewVersionReq.MODE_HAND), latest);
        assertEquals(200, latest.await().code);
        assertEquals(0, latest.data.versions.size());
    }
}
