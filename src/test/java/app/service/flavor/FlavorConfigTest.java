/*
 * Checks that FlavorConfig takes its server addresses and port from system properties. One
 * flavor.server value fills several server fields, and a more specific key such as
 * flavor.uploadServer overrides it. Values set nowhere fall back to a default or to
 * flavor.properties.
 */
package app.service.flavor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class FlavorConfigTest {

    @After
    public void tearDown() {
        // System properties are JVM-wide, so they are cleared after each test; otherwise they
        // would leak into any later FlavorConfig.
        System.clearProperty("flavor.server");
        System.clearProperty("flavor.uploadServer");
        System.clearProperty("flavor.serverPort");
    }

    @Test
    public void serverSettingPointsEveryServerAtOneHostUnlessAKeyOverridesIt() {
        System.setProperty("flavor.server", "localhost:8899");
        System.setProperty("flavor.uploadServer", "localhost:8900");
        System.setProperty("flavor.serverPort", "8899");

        FlavorConfig config = new FlavorConfig();

        assertEquals("localhost:8899", config.cloudServer);
        assertEquals("localhost:8899", config.accountServer);
        assertEquals("localhost:8900", config.uploadServer);
        assertEquals(8899, config.serverPort);
        // not set anywhere: the documented fallback
        assertEquals(-1, config.serverVersion);
        // from flavor.properties
        assertEquals("sl_app_android", config.productType);
    }
}
