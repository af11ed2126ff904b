package com.cydalin.spotmau.coredev.provider.api;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.coredev.cloud.bean.SetDeviceInfoReq;
import com.cydalin.spotmau.coredev.info.BindDeviceRequest;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfo;
import com.cydalin.spotmau.coredev.info.DeviceBaseInfoRequest;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.util.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;

/**
 * Device binding and renaming through CloudService, built as DeviceHttpService builds it, against
 * the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class CloudServiceCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void boundDeviceKeepsItsNewNameAndStaysWithItsHome() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"dev-1\",\"product_id\":7,\"name\":\"Outlet\",\"firmware_version\":\"1.0.0\"}]}");
        CloudService https = ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(true).build());
        CloudService http = ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder().https(false).build());

        CloudSession.signUp(cloud, "13800000003", "pw");
        int home = CloudSession.createHome(cloud, "Home");
        ApiResponse<UserAccount> bound = https.bindDeviceRequest(
                new BindDeviceRequest(UserSettings.getUserToken(), "dev-1", home)).execute().body();
        assertEquals(200, bound.status);
        assertEquals(String.valueOf(home), bound.result.home_id);

        SetDeviceInfoReq rename = new SetDeviceInfoReq();
        rename.setDevice_id("dev-1");
        rename.setName("Lamp");
        assertEquals(200, http.setDeviceInfo(rename).execute().body().status);
        DeviceBaseInfoRequest info = new DeviceBaseInfoRequest();
        info.device_id = "dev-1";
        DeviceBaseInfo base = https.getBaseInfo(info).execute().body().result;
        assertEquals("Lamp", base.getName());
        assertEquals(7, base.getProductId());

        // Another user's home cannot take the bound device.
        CloudSession.signUp(cloud, "13800000004", "pw");
        int other = CloudSession.createHome(cloud, "Other");
        ApiResponse<UserAccount> taken = https.bindDeviceRequest(
                new BindDeviceRequest(UserSettings.getUserToken(), "dev-1", other)).execute().body();
        assertEquals(406, taken.status);
        assertEquals(String.valueOf(home), taken.result.home_id);
    }
}
