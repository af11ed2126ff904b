/*
 * Checks that once IpcDeviceRegistrar has been attached, ProductManager builds camera-category
 * devices as the matching camera classes. setUp starts the logger and App, then reuses the
 * DeviceNode component the app already registered or, when there is none, registers a new
 * CoreDevComponent. tearDown clears the registry only in that second case, so a registry the app
 * owns outlives the test.
 */
package com.cydalin.spotmau.dev.ipc;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.CoreDevComponent;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.main.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class IpcDeviceRegistrarTest {

    /** The app's own registry, which an app started earlier in this JVM keeps (it registers once a JVM). */
    private DeviceNode appNode;

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        appNode = ComponentRegistry.getComponent(DeviceNode.class);
        // No app-registered node exists, so this test supplies one here and removes it again in
        // tearDown.
        if (appNode == null) {
            ComponentRegistry.addComponent(DeviceNode.class, new CoreDevComponent());
        }
    }

    @After
    public void tearDown() {
        if (appNode == null) {
            ComponentRegistry.clearAll();
        }
    }

    @Test
    public void cameraCategoryResolvesToTheCameraDevices() {
        // Attaching runs before the createDevice calls below, whose class checks depend on what it
        // sets up; no context is given.
        new IpcDeviceRegistrar().attachContext(null);

        // Both devices are in the IPC category but have different product ids: 2501 gives
        // IPCPlayer and 2504 gives IpcSpDeviceV3, as asserted below. The first argument becomes
        // the device id.
        DeviceBase camera = ProductManager.Companion.getInstance().createDevice("cam-1", 2501, CategoryType.IPC.id);
        DeviceBase v3 = ProductManager.Companion.getInstance().createDevice("cam-2", 2504, CategoryType.IPC.id);

        assertEquals(IPCPlayer.class, camera.getClass());
        assertEquals("cam-1", camera.id);
        assertEquals(IpcSpDeviceV3.class, v3.getClass());
    }
}
