/*
 * Checks, under Robolectric, that an OutletPresenterImpl for device "outlet-1" reports the
 * controller's device events and its start and stop to the OutletView it is given. The stub view
 * records only refreshControls and onDeviceStateChanged, so the final list shows which callbacks
 * ran and in what order.
 */
package com.cydalin.ui.devicesetting.detail.outlet;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutletPresenterImplTest {

    @Before
    public void setUp() {
        // Runs before each test so SpLogger has the Robolectric application before any presenter
        // code runs.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    /** The controller's device-added event redraws the controls; offline/online become states. */
    @Test
    public void controllerEventsReachView() {
        // Keeps the callbacks in arrival order; the assertion compares the whole list, so count
        // matters as well as order.
        final List<String> calls = new ArrayList<>();
        OutletPresenterImpl model = new OutletPresenterImpl("outlet-1");
        // Every member but the two recorders does nothing or returns a fixed value: isReady true,
        // shouldStartListening false.
        model.setPresenter(new OutletView() {
            public void setSwitchOn(boolean on) { }
            public void setNightLightOn(boolean on) { }
            public void refreshControls() { calls.add("controls"); }
            public void showMessage(String msg) { }
            public boolean isReady() { return true; }
            public void onDeviceStateChanged(DeviceConnectState state) { calls.add(state.name()); }
            public void onCoapMessage(CoapMessage coapMessage) { }
            public void refreshData() { }
            public boolean shouldStartListening() { return false; }
            public void start() { }
            public void attachView(OutletDetailView view) { }
            public void detachView() { }
        });

        // Together these four calls must produce exactly controls, Disconnected, Connected; one
        // extra refresh or state callback makes the lists differ.
        model.onDeviceAdded(null);
        model.onDeviceRemoved(null);
        model.onStart();
        model.onStop();

        assertEquals(Arrays.asList("controls", DeviceConnectState.Disconnected.name(),
                DeviceConnectState.Connected.name()), calls);
    }
}
