/*
 * Checks DiskCache against the Robolectric application. Bytes stored under a URL read back as the
 * same text, an unknown URL gives null, and empty data is refused and leaves nothing stored.
 */
package app.cache.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.service.flavor.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        // Clearing the singleton makes getInstance build a fresh cache for each test under the
        // newly initialised app.
        DiskCache.instance = null;
    }

    @Test
    public void storedBytesReadBackAsStringUnderTheirUrl() throws Exception {
        // more than one 2048 byte chunk
        StringBuilder text = new StringBuilder();
        // Grows in six-character steps: 834 steps give 5004 ASCII bytes, which is two full 2048
        // byte chunks plus 908 bytes.
        while (text.length() < 5000) {
            text.append("frame-");
        }
        DiskCache cache = DiskCache.getInstance();

        assertTrue(cache.putBytes("http://cam/1.jpg", text.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(text.toString(), cache.getString("http://cam/1.jpg"));
        // A URL that was never stored reads back as null.
        assertNull(cache.getString("http://cam/2.jpg"));
    }

    @Test
    public void emptyDataIsNotStored() throws Exception {
        DiskCache cache = DiskCache.getInstance();

        assertFalse(cache.putBytes("http://cam/3.jpg", new byte[0]));
        assertNull(cache.getString("http://cam/3.jpg"));
    }
}
