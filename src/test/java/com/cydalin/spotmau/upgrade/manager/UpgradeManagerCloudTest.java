/*
 * Drives UpgradeManager against the server CloudStubRule runs. On the check path, a callback added
 * with addCallback receives a VersionInfo filtered to the app's upgrade label and to versions
 * newer than the installed one. On the download path, a forced upgrade fetches a seeded file. seed
 * places versions or files on the server as JSON before the call. The download test idles the main
 * looper while it waits, and it checks that isDownloading is true only while the download runs.
 */
package com.cydalin.spotmau.upgrade.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkOffersTheNewerVersionOfTheAppsLabel() throws Exception {
        // The label comes from the app's config. The entry labelled label + "-other" must be left
        // out, so one version remains even though 99.2.0 is higher.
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
        // Sets the installed versionName to 1.9.0 through Robolectric's package manager shadow.
        // 1.10.0 must be offered, so the parts compare as numbers, 10 > 9, although "1.10.0" sorts
        // before "1.9.0" as text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        String label = App.getInstance().getConfig().getUpgradeType();
        cloud.seed("{\"versions\":[{\"label\":\"" + label + "\",\"version\":\"1.10.0\",\"path\":\"/app/1.10.0.apk\"}]}");

        Reply<VersionInfo> reply = new Reply<>();
        UpgradeManager.getInstance().addCallback(reply);
        assertEquals(200, reply.await().code);
        assertEquals("1.10.0", reply.data.versions.get(0).version);
    }

    @Test
    public void aForcedUpgradeIsDownloadingOnlyWhileItsPackageComes() throws Exception {
        // 20000 zero bytes are served as a base64 file. The size and MD5 of the same bytes, as
        // lowercase hex padded to 32 digits, go into the entry the download is compared against.
        byte[] apk = new byte[20000];
        cloud.seed("{\"files\":[{\"path\":\"/upload/app/app-3.0.0.apk\",\"data\":\""
                + Base64.getEncoder().encodeToString(apk) + "\"}]}");
        VersionInfo.VersionEntry version = new VersionInfo.VersionEntry();
        version.version = "3.0.0";
        version.path = "/upload/app/app-3.0.0.apk";
        version.file_size = apk.length;
        version.check_sum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        UpgradeManager manager = UpgradeManager.getInstance();
        manager.setForced(true);
        assertFalse(manager.isDownloading());

        final boolean[] downloadingAtStart = new boolean[1];
        final int[] status = new int[1];
        // Status 1 with progress 0 marks the start, when isDownloading is sampled. Any status
        // other than 1 is recorded and ends the wait below; the test expects 2.
        manager.startDownload(RuntimeEnvironment.getApplication(), version, tmp.getRoot().getPath(), (s, progress, path) -> {
            if (s == 1 && progress == 0) {
                downloadingAtStart[0] = manager.isDownloading();
            } else if (s != 1) {
                status[0] = s;
            }
        });
        // Waits up to 15 seconds, idling the main looper every 10 ms so callbacks posted there
        // run. status stays 0 until a status other than 1 arrives.
        long end = System.currentTimeMillis() + 15000;
        while (status[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, status[0]);
        assertTrue(downloadingAtStart[0]);
        assertFalse(manager.isDownloading());
    }
}
