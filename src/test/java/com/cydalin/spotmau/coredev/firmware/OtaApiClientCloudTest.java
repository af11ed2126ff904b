/*
 * Seeds the in-JVM CloudStubRule with firmware versions and one file, then checks two paths.
 * OtaApiClient.checkUpgrade must offer only versions of the requested product newer than the
 * current one, newest first, with the force flag set. BlueLockUpdateHelper must download a lock
 * image and report success only when the image's MD5 matches the version's check_sum. The download
 * is watched through a proxy UpgradeView registered as a listener, which records the argument of
 * setProgressVisible.
 */
package com.cydalin.spotmau.coredev.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.device.manage.BlueLockUpdateHelper;
import com.cydalin.ui.device.manage.UpgradeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Firmware upgrade check through OtaApiClient against the cloud stand-in, with the maker's
 * versions seeded, and the download of a version's file for a Bluetooth lock.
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
        // From 1.1.0 on product 7, versions 1.2.0 and 1.10.0 are newer, 0.9.0 is older and 9.0.0
        // belongs to product 8, which leaves two.
        assertEquals(2, reply.data.versions.size());
        // 1.10.0 comes first, so versions are compared part by part as numbers: 10 is greater than
        // 2, although the string "1.10.0" sorts before "1.2.0".
        assertEquals("1.10.0", reply.data.versions.get(0).version);
        assertEquals("1.2.0", reply.data.versions.get(1).version);
        // One offered version, 1.10.0, carries is_force "true", and that is enough to set the flag
        // on the result.
        assertTrue(reply.data.is_force);

        Reply<DevNewVersionResult> latest = new Reply<>();
        OtaApiClient.getInstance().checkUpgrade("test",
                new DevNewVersionReq("dev-1", "1.10.0", 7, "cbox", DevNewVersionReq.MODE_HAND), latest);
        assertEquals(200, latest.await().code);
        // From 1.10.0 nothing newer exists for product 7, and 9.0.0 is still excluded as another
        // product's version.
        assertEquals(0, latest.data.versions.size());
    }

    @Test
    public void lockFirmwareDownloadPassesOnlyWithTheChecksumItsVersionGives() throws Exception {
        // The image is 300 zero bytes, seeded base64-encoded under the path the versions below
        // point to.
        byte[] image = new byte[300];
        cloud.seed("{\"files\":[{\"path\":\"/upload/fw/lock.bin\",\"data\":\""
                + Base64.getEncoder().encodeToString(image) + "\"}]}");
        // %032x left-pads to 32 hex digits, because BigInteger drops leading zero digits of the
        // digest.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)));
        assertEquals(true, downloadLockFirmware("2.0", md5));
        // The same bytes under a version whose check_sum names other bytes (altered on the way).
        assertEquals(false, downloadLockFirmware("2.1", "0123456789abcdef0123456789abcdef"));
    }

    /** What the Bluetooth lock's firmware page is told once the version's file is downloaded. */
    private Boolean downloadLockFirmware(String version, String checkSum) throws Exception {
        // A one-element array lets the proxy's lambda store the result.
        Boolean[] downloaded = new Boolean[1];
        UpgradeView page = (UpgradeView) Proxy.newProxyInstance(UpgradeView.class.getClassLoader(),
                new Class<?>[]{UpgradeView.class}, (proxy, method, args) -> {
                    // The argument of setProgressVisible is recorded as the download's outcome.
                    if (method.getName().equals("setProgressVisible")) {
                        downloaded[0] = (Boolean) args[0];
                    }
                    // equals is answered by identity, so the proxy equals only itself, and every
                    // other call on it returns null.
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        DevNewVerInfo info = new DevNewVerInfo();
        info.version = version;
        // The file URL is the rule's base URL plus the seeded path, whatever version or check_sum
        // is given.
        info.path = cloud.baseUrl() + "/upload/fw/lock.bin";
        info.check_sum = checkSum;
        BlueLockUpdateHelper.getInstance().addListener(page);
        try {
            BlueLockUpdateHelper.getInstance().startUpdate(info);
            // If no answer comes, downloaded[0] stays null and the caller's assertEquals fails on
            // null.
            CloudSession.idleUntil(() -> downloaded[0] != null);
        } finally {
            // The proxy is removed in finally, so a failed download does not leave it registered
            // on the singleton helper for the next call.
            BlueLockUpdateHelper.getInstance().removeListener(page);
        }
        return downloaded[0];
    }
}
