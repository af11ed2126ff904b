/*
 * Checks that SpLogger.init returns a LogConfig whose lines end in the level letter, the tag and
 * the message, followed by CRLF.
 */
package com.cydalin.common.log;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {

    @Test
    public void linesCarryTheLevelLetterOfTheSystemPriority() {
        LogConfig config = SpLogger.init(RuntimeEnvironment.getApplication());
        assertTrue(config.format(Log.INFO, "spotmau", "boom").endsWith(": I/spotmau: boom\r\n"));
        assertTrue(config.format(Log.ERROR, "t", "m").endsWith(": E/t: m\r\n"));
        // formatLine uses its own level numbers rather than Log priorities: 0 gives a V line and 5
        // gives no line at all.
        assertTrue(config.formatLine(0, "t", "m").endsWith(": V/t: m\r\n"));
        assertNull(config.formatLine(5, "t", "m"));
    }
}
