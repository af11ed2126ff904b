/*
 * Tests the DeviceCenter singleton and its StandaloneDeviceMonitor. updateDevices must keep one
 * instance per device id and tell registered list listeners only about additions. A monitor built
 * for a cloud-connected device must be ready to go again when the device answers inside the
 * heartbeat or status call itself. tearDown unregisters the listener and clears the centre, so the
 * singleton starts empty for the next test.
 */
package com.cydalin.spotmau.coredev.devmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCenterTest {

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
    }

    /**
     * Collects every device the listener is told was added, in order.
     */
    private final List<DeviceBase> added = new ArrayList<>();
    private final IDeviceSourceOperation.ListChangeListener listener = new IDeviceSourceOperation.ListChangeListener() {
        @Override
        public void onListChanged(List<DeviceBase> all, List<DeviceBase> changed, IDeviceSourceOperation.ListChangeType type) {
            // Only Add changes are recorded, so a merge or any other change type leaves added
            // untouched. This is how the test shows the second update of dev-1 is not announced.
            if (type == IDeviceSourceOperation.ListChangeType.Add) {
                added.addAll(changed);
            }
        }
    };

    @After
    public void tearDown() {
        DeviceCenter.getInstance().removeOnDeviceListListener(listener);
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void keepsDevicesAndTellsListListenersOfNewOnes() {
        DeviceCenter center = DeviceCenter.getInstance();
        center.addOnDeviceListListener(listener);
        PlaceholderDevice device = new PlaceholderDevice("dev-1", 1001);

        center.updateDevices(Collections.<DeviceBase>singletonList(device));
        // the same id again is merged into the kept device, not announced again
        center.updateDevices(Collections.<DeviceBase>singletonList(new PlaceholderDevice("dev-1", 1001)));

        // assertSame proves that the instance from the first update is kept and the second object
        // with the same id is not swapped in.
        assertSame(device, center.getDevice("dev-1"));
        assertEquals(1, center.getAllDevices().size());
        assertEquals(Collections.<DeviceBase>singletonList(device), added);

        center.removeOnDeviceListListener(listener);
        // With the listener removed, dev-2 still joins the centre, but added stays at its one
        // device.
        center.updateDevices(Collections.<DeviceBase>singletonList(new PlaceholderDevice("dev-2", 1001)));
        assertEquals(1, added.size());
        assertTrue(center.getDevice("dev-2") != null);
    }

    @Test
    public void heartbeatAnsweredBeforeTheCallReturnsLeavesTheNextOneDue() {
        // A device whose answer (here: unreachable) comes in before heartbeat() returns.
        DeviceBase device = new PlaceholderDevice("dev-hb", 1001) {
            @Override
            public void heartbeat(ResultCallback<String> callback) {
                // The answer, code 1002 with no data, is delivered synchronously on the calling
                // thread.
                callback.onResultCallback(1002, null);
            }
        };
        StandaloneDeviceMonitor monitor = cloudConnectedMonitor(device);

        // beat() ends with its answer already received.
        monitor.beat();

        // Nothing is outstanding, so the next heartbeat may go out.
        assertTrue(monitor.canHeartbeat());
    }

    @Test
    public void statusQueryAnsweredBeforeTheCallReturnsLeavesTheNextOneDue() {
        // The cloud's answer comes in before the status query returns.
        DeviceBase device = new PlaceholderDevice("dev-q", 1001) {
            @Override
            public void queryRemoteRealTimeStatus(ResultCallback<String> callback) {
                // As in the heartbeat test, the query's answer is delivered synchronously with
                // code 1002 and no data.
                callback.onResultCallback(1002, null);
            }
        };
        StandaloneDeviceMonitor monitor = cloudConnectedMonitor(device);

        monitor.query();

        assertTrue(monitor.isReadyToSend());
    }

    /** The monitor of a device connected to the cloud only. */
    private static StandaloneDeviceMonitor cloudConnectedMonitor(DeviceBase device) {
        // The remote channel is added before its state is set to Connected.
        device.addChannel(new RemoteAdapter(device));
        device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        // The monitor's host is the centre's CoAP commander, cast to MonitorHost, so it shares the
        // same singleton the list test uses.
        return new StandaloneDeviceMonitor(
                (MonitorHost) DeviceCenter.getInstance().getCoapCommander(), device);
    }
}
