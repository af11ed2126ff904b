package com.cydalin.ui.device.led;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LedLightActivityTest {

    static class RecordingLight extends LedLightDevice {
        final List<Command> sent = new ArrayList<>();

        RecordingLight() {
            super("led-3", 0);
        }

        @Override
        public void sendCommand(Command command) {
            sent.add(command);
        }
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
        FamilyStorage.setRole(null);
    }

    @Test
    public void powerButtonOfAnOffLightSendsTurnOn() {
        FamilyStorage.setRole("family_head");
        // As the device list load adds a cloud device: its remote channel, its online state, its last status.
        RecordingLight light = new RecordingLight();
        light.addChannel(new RemoteAdapter(light));
        DeviceCenter.getInstance().addDevice(light);
        light.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        DeviceCenter.getInstance().getDeviceRequest("led-3", "{\"status\":0,\"mode\":1,\"signal\":3,\"hue_h\":120,\"hue_bris\":50}");
        // As AppNavigator.openLedLight opens it from the device list.
        LedLightActivity activity = Robolectric.buildActivity(LedLightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedLightActivity.class).putExtra("deviceId", "led-3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int before = light.sent.size();

        activity.findViewById(R.id.btn_on_off).performClick();

        assertEquals(before + 1, light.sent.size());
        assertEquals(CoapPath.REQ_CTRL_LIGHTON.getPath(), light.sent.get(before).getUri());
    }
}
