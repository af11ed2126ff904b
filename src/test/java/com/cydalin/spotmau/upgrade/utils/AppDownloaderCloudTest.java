/*
 * Checks that AppDownloader finishes an upgrade package that a broken-off run left partly on disk,
 * against files seeded into the cloud stub. The version entry names the seeded path, its size and
 * its MD5, and the first 5000 bytes are written to the downloader's apk path before start. The
 * test then runs the main looper until the listener reports a status other than 1. It expects
 * status 2, the downloader's own path, and a file identical to the seeded bytes.
 */
package com.cydalin.spotmau.upgrade.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import cloudstub.CloudStubRule;

/**
 * The app package of an upgrade through AppDownloader against the cloud stand-in: a download
 * broken off resumes after the bytes already saved, and the whole file passes the checksum.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class AppDownloaderCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by the listener and read by the polling loop, so it is volatile; it stays 0 until a
     * call with a status other than 1 arrives.
     */
    private volatile int status;
    private volatile String path;

    @Test
    public void brokenOffDownloadResumesAndPassesTheChecksum() throws Exception {
        // A non-zero pattern: byte i holds i * 31 truncated to 8 bits, so index 9 gives 279,
        // stored as 23, and a range written at the wrong offset changes the content.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // The package is seeded as Base64 under the same path the version entry asks for.
        cloud.seed("{\"files\":[{\"path\":\"/upload/app/app-2.0.0.apk\",\"data\":\""
                + Base64.getEncoder().encodeToString(apk) + "\"}]}");
        VersionInfo.VersionEntry version = new VersionInfo.VersionEntry();
        version.version = "2.0.0";
        version.path = "/upload/app/app-2.0.0.apk";
        version.file_size = apk.length;
        // Padding to 32 hex digits keeps leading zeros that BigInteger would drop, so a digest
        // starting with byte 0x0a still reads "0a...".
        version.check_sum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        AppDownloader downloader = new AppDownloader(RuntimeEnvironment.getApplication(), version, tmp.getRoot().getPath());
        // What an earlier, broken-off run left on disk.
        File part = new File(downloader.getApkPath());
        part.getParentFile().mkdirs();
        // Only the first 5000 of the 20000 bytes are present, a quarter of the file.
        Files.write(part.toPath(), Arrays.copyOf(apk, 5000));

        downloader.start((status, progress, apkPath) -> {
            // Calls with status 1 are skipped, so only a later status ends the wait below.
            if (status != 1) {
                this.path = apkPath;
                this.status = status;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper runs the callbacks posted to it, and the short sleep lets other
        // threads progress; the loop gives up after 15 s, leaving status 0 to fail the assertion.
        while (status == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(2, status);
        assertEquals(downloader.getApkPath(), path);
        // Every byte is compared, so a file left longer or shorter than 20000 bytes fails here.
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
    }
}
