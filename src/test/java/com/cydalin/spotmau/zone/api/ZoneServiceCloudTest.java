/*
 * Checks zone creation, duplicate refusal, renaming and listing through ZoneService against the
 * cloud stub. The test signs up and creates a home through CloudSession, whose stored token is
 * passed in every request together with the home id. Each call is made blocking with
 * blockingFirst, so the steps run strictly in order.
 */
package com.cydalin.spotmau.zone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.CreateZoneRequest;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.UpdateZoneRequest;
import com.cydalin.spotmau.zone.bean.ZoneBrief;
import com.cydalin.spotmau.zone.bean.ZoneInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;

/**
 * Zones of a home through ZoneService, built as GroupManager builds it, against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ZoneServiceCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void savedZoneIsListedWithItsNewName() throws Exception {
        // signUp leaves the token in UserSettings, and the later requests read it from there.
        CloudSession.signUp(cloud, "13800000002", "pw");
        int home = CloudSession.createHome("Home");
        // The rxjava config makes each call return an observable, and blockingFirst waits for its
        // first answer.
        ZoneService service = ServiceFactory.createSignedService(ZoneService.class, new RequestConfig.Builder().rxjava().build());

        ApiResponse<ZoneBrief> created = service.createZone(
                new CreateZoneRequest("Kitchen", new ArrayList<>(), UserSettings.getUserToken(), home)).blockingFirst();
        assertEquals(200, created.status);
        assertTrue(created.result.zone_id > 0);

        // A second zone with the same name in the same home is refused with 406.
        ApiResponse<ZoneBrief> twice = service.createZone(
                new CreateZoneRequest("Kitchen", new ArrayList<>(), UserSettings.getUserToken(), home)).blockingFirst();
        assertEquals(406, twice.status);

        UpdateZoneRequest rename = new UpdateZoneRequest();
        rename.zone_id = created.result.zone_id;
        rename.zone_name = "Dining room";
        rename.user_token = UserSettings.getUserToken();
        rename.home_id = home;
        // The rename targets the zone by the id returned at creation.
        assertEquals(200, service.updateZone(rename).blockingFirst().status);

        List<ZoneInfo> zones = service.getZoneList(new GetZoneListRequest(UserSettings.getUserToken(), home)).blockingFirst().result;
        // The home's own fixed zone comes first.
        assertEquals(2, zones.size());
        // Only two zones exist: the home's default one and the renamed Kitchen, which now reads
        // "Dining room".
        assertTrue(zones.get(0).is_default);
        assertEquals(created.result.zone_id, zones.get(1).zone_id);
        assertEquals("Dining room", zones.get(1).zone_name);
    }
}
