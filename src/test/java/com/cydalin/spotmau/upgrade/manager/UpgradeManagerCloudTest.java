package com.cydalin.spotmau.upgrade.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * The app's upgrade check through UpgradeManager against the cloud stand-in, which holds the
 * versions the back office published per upgrade label.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class UpgradeManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void checkOffersTheNewerVersionOfTheAppsLabel() throws Exception {
        String label = App.getInstance().getConfig().getUpgradeType();
        cloud.seed("{\"versions\":["
                + "{\"label\":\"" + label + "\",\"version\":\"99.1.0\",\"path\":\"/app/99.1.0.apk\"},"
                + "{\"label\":\"" + label + "-other\",\"version\":\"99.2.0\",\"path\":\"/app/other.apk\"}]}");

        Reply<VersionInfo> reply = new Reply<>();
        UpgradeManager.getInstance().addCallback(reply);
        assertEquals(200, reply.await().code);
        assertEquals(1, reply.data.versions.size());
        assertEquals("99.1.0", reply.data.versions.get(0).version);
        assertEquals("/app/99.1.0.apk", reply.data.versions.get(0).path);
    }

    @Test
    public void aVersionWithATwoDigitPartIsOfferedOverAOneDigitOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        String label = App.getInstance().getConfig().getUpgradeType();
        cloud.seed("{\"versions\":[{\"label\":\"" + label + "\",\"version\":\"1.10.0\",\"path\":\"/app/1.10.0.apk\"}]}");

        Reply<VersionInfo> reply = new Reply<>();
        UpgradeManager.getInstance().addCallback(reply);
        assertEquals(200, reply.await().code);
        assertEquals("1.10.0", reply.data.versions.get(0).version);
    }
}
