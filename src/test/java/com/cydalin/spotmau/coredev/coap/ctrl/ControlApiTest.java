/*
 * Sets up logging and the App singleton before each test. It then checks that the CoapCommands of
 * a PlaceholderDevice build each command with its request URI, and that isKeyExpired treats code
 * 413 as expired and 403 as not.
 */
package com.cydalin.spotmau.coredev.coap.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

@RunWith(RobolectricTestRunner.class)
public class ControlApiTest {

    @Before
    public void setUp() {
        // The logger is set up first, then App is initialised again with the Robolectric
        // application before every test.
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
    }

    @Test
    public void commandsCallersUseReachTheirDevicePaths() {
        // Every callback is null, because only the URI of each returned command is read.
        CoapCommands api = new PlaceholderDevice("dev-3", 1001).getCoapApi();

        assertEquals("ctrl/diagnose", api.diagnose(null).getUri());
        assertEquals("ctrl/switch_on", api.openChannels(new String[]{"1"}, null).getUri());
        assertEquals("ctrl/set_flip", api.flip(1, null).getUri());
        // a name that stood twice in the command set reaches the one implementation
        assertEquals("ctrl/query_status", api.getName(null).getUri());
        // Wi-Fi configuration is the one command checked here that goes under serv/ rather than
        // ctrl/.
        assertEquals("serv/dev_cfg", api.configureWifi("ssid", "pwd", 0, null).getUri());
        assertTrue(api.isKeyExpired(413));
        assertFalse(api.isKeyExpired(403));
    }
}
