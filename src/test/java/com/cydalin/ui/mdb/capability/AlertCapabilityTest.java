package com.cydalin.ui.mdb.capability;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertCapabilityTest {

    /** Keeps the hover alert action it is sent, as the door bell would report it back. */
    private static class StoringDevice extends MdbIpcDevice {
        int mode = -1;
        int seconds = -1;

        StoringDevice() {
            super("mdb-1", 2604);
        }

        @Override
        public void setHoverAlertAction(int type, int time, ResultCallback<Boolean> callback) {
            mode = type;
            seconds = time;
        }

        @Override
        public int getHoverAlertActionType() {
            return mode;
        }

        @Override
        public int getHoverAlertActionTime() {
            return seconds;
        }

        @Override
        public boolean isPickAlertWithSound() {
            return true;
        }
    }

    @Test
    public void chosenAlertOptionReadsBackAsTheSameOption() {
        StoringDevice device = new StoringDevice();
        AlertCapability capability = new AlertCapability(device);
        for (int option = 0; option <= 7; option++) {
            capability.setAlertAction(option, null);
            assertEquals("option " + option, option, capability.getAlertLevel());
        }
    }
}
