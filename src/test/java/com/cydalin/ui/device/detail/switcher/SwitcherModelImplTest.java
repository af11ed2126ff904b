/*
 * Checks that SwitcherModelImpl turns its connection helper's start and stop callbacks into
 * DeviceConnectState values passed to its presenter. The presenter is an anonymous stub whose only
 * working method records each state in a list. onStart and onStop are called directly on the
 * model, and the recorded order is compared.
 */
package com.cydalin.ui.device.detail.switcher;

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
public class SwitcherModelImplTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of building the model.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    /** The helper's offline (onStart) and back-online (onStop) events reach the presenter as states. */
    @Test
    public void helperConnectionEventsReachPresenter() {
        final List<DeviceConnectState> states = new ArrayList<>();
        // No device is registered under "sw-1" here; only the callbacks are exercised.
        SwitcherModelImpl model = new SwitcherModelImpl("sw-1");
        // The presenter is set before the callbacks fire, since the states reach the test only
        // through it.
        model.setPresenter(new SwitcherPresenter() {
            public void refreshControls() { }
            public void refreshChannelNames() { }
            public void togglePower(boolean on) { }
            public void toggleLight(boolean on) { }
            public void setChannelState(int index, boolean on) { }
            public void updateChannelState(int index, boolean on) { }
            public void updateLightState(boolean on) { }
            public void showMessage(String message) { }
            public boolean isReady() { return true; }
            // This is the only method that records anything; the others are empty or return fixed
            // values (isReady true, shouldStartListening false).
            public void onDeviceStateChanged(DeviceConnectState state) { states.add(state); }
            public void onCoapMessage(CoapMessage coapMessage) { }
            public void refreshData() { }
            public boolean shouldStartListening() { return false; }
            public void start() { }
            public void attachView(SwitcherView view) { }
            public void detachView() { }
        });

        // onStart must report Disconnected and onStop Connected, in that order, as the list
        // equality below checks.
        model.onStart();
        model.onStop();

        assertEquals(Arrays.asList(DeviceConnectState.Disconnected, DeviceConnectState.Connected), states);
    }
}
