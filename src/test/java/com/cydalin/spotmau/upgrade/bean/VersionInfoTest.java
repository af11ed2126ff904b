/*
 * Checks VersionInfo.fromString on an upgrade answer: the force flag, the version entries and
 * their defaults, and that toString gives JSON that fromString reads back. An answer without
 * is_force, or text that is not JSON, yields null instead of throwing.
 */
package com.cydalin.spotmau.upgrade.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.SpLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Before
    public void startLogging() {
        // The app sets up its logger at start; parse errors are logged through it.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesTheUpgradeAnswerAndRoundTrips() {
        VersionInfo info = VersionInfo.fromString("{\"is_force\":true,\"versions\":["
                + "{\"version\":\"2.4.0\",\"path\":\"/apk/app-2.4.0.apk\",\"file_size\":1024},"
                + "{\"version\":\"2.3.9\"}]}");
        assertTrue(info.is_force);
        // With no type in the JSON, the field reads as an empty string, not null.
        assertEquals("", info.type);
        assertEquals("2.4.0", info.versions.get(0).version);
        assertEquals(1024, info.versions.get(0).file_size);
        // A missing size is -1, the unknown size.
        assertEquals(-1, info.versions.get(1).file_size);

        // The round trip through toString keeps the first entry's path.
        VersionInfo again = VersionInfo.fromString(info.toString());
        assertEquals("/apk/app-2.4.0.apk", again.versions.get(0).path);
    }

    @Test
    public void answerWithoutForceFlagIsRejected() {
        assertNull(VersionInfo.fromString("{\"versions\":[]}"));
        assertNull(VersionInfo.fromString("not json"));
    }
}
