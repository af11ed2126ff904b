/*
 * Checks that AppConfig takes its server settings and product type from the ServerConfig passed to
 * init, and that the platform argument changes the product type. Before init the server is an
 * empty string and the port is 0. With platform 1 the product type is used as given; with platform
 * 2, "_pad" is appended, so "sl_app_android" becomes "sl_app_android_pad".
 */
package com.cydalin.spotmau.main;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * Each call builds a new ServerConfig, so an init in one test cannot affect another.
     */
    private static ServerConfig flavor() {
        ServerConfig cfg = new ServerConfig();
        cfg.productType = "sl_app_android";
        cfg.cloudServer = "cloud.test.local";
        cfg.serverPort = 8443;
        return cfg;
    }

    @Test
    public void serverSettingsComeFromTheFlavorConfig() {
        AppConfig config = new AppConfig();
        assertEquals("", config.getCloudServer());
        assertEquals(0, config.getServerPort());

        config.init(RuntimeEnvironment.getApplication(), 1, flavor());
        assertEquals("cloud.test.local", config.getCloudServer());
        assertEquals(8443, config.getServerPort());
        assertEquals("sl_app_android", config.getProductType());
    }

    @Test
    public void padPlatformReportsItsOwnProductType() {
        AppConfig config = new AppConfig();
        config.init(RuntimeEnvironment.getApplication(), 2, flavor());
        assertEquals("sl_app_android_pad", config.getProductType());
    }
}
