package com.cydalin.business.location;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import cloudstub.CloudStubRule;

/**
 * The home location upload through LocatingHelper against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class LocatingHelperCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void acceptedUploadBecomesTheStoredPoint() throws Exception {
        CloudSession.signUp(cloud, "13800000071", "pw");
        int home = CloudSession.createHome("Home");
        LocatingHelper helper = LocatingHelper.getInstance();
        // A request starts the location client; with no fix it ends without an upload.
        helper.requestPosition(RuntimeEnvironment.getApplication(), "dev-1");
        ShadowLooper.idleMainLooper();

        JsonConfig config = JsonConfig.getInstance("gps_test_" + home);
        helper.uploadLocation(22.54, 114.05, home, config);
        long end = System.currentTimeMillis() + 15000;
        while (config.getString("oldlat") == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("22.54", config.getString("oldlat"));
        assertEquals("114.05", config.getString("oldlon"));
    }
}
