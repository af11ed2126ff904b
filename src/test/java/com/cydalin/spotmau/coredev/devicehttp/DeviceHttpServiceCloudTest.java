/*
 * Seeds the in-JVM CloudStubRule with one device. A new user binds it to a fresh home, renames it
 * through a signed CloudService call and reads the name and product id back through
 * DeviceHttpService. A second user then tries to bind the same device to their own home, and the
 * cloud refuses. Each asynchronous answer is collected in a Reply and read after await.
 */
package com.cydalin.spotmau.coredev.devicehttp;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.coredev.cloud.bean.SetDeviceInfoReq;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.coredev.provider.api.CloudService;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Device binding and renaming through DeviceHttpService against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class DeviceHttpServiceCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private final DeviceHttpService service = new DeviceHttpService();

    @Test
    public void boundDeviceKeepsItsNewNameAndStaysWithItsHome() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"dev-1\",\"product_id\":7,\"name\":\"Outlet\",\"firmware_version\":\"1.0.0\"}]}");
        CloudSession.signUp(cloud, "13800000003", "pw");
        int home = CloudSession.createHome("Home");

        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        service.bindDevice("dev-1", home, bound);
        assertEquals(200, bound.await().code);
        // The cloud returns home_id as a string, so the int home is compared through
        // String.valueOf.
        assertEquals(String.valueOf(home), bound.data.result.home_id);

        // The request sendDeviceCommand makes to rename (it takes a DeviceBase, made by the
        // product manager from the device list).
        SetDeviceInfoReq rename = new SetDeviceInfoReq();
        rename.setDevice_id("dev-1");
        rename.setName("Lamp");
        // The rename goes through a signed client built here with https off and runs synchronously
        // with execute(), outside DeviceHttpService.
        CloudService http = ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(false).build());
        assertEquals(200, http.setDeviceInfo(rename).execute().body().status);
        Reply<DeviceBaseInfo> info = new Reply<>();
        service.getDeviceBaseInfo("dev-1", info);
        assertEquals(200, info.await().code);
        assertEquals("Lamp", info.data.getName());
        // The seeded product_id of 7 is unchanged by the rename.
        assertEquals(7, info.data.getProductId());

        // Another user's home cannot take the bound device.
        CloudSession.signUp(cloud, "13800000004", "pw");
        // createHome takes no user, so this home is made under the second user, the last one
        // signed up.
        int other = CloudSession.createHome("Other");
        Reply<ApiResponse<UserAccount>> taken = new Reply<>();
        service.bindDevice("dev-1", other, taken);
        // The refusal comes back as 406, and its result still names the first home as the device's
        // home.
        assertEquals(406, taken.await().code);
        assertEquals(String.valueOf(home), taken.data.result.home_id);
    }
}
