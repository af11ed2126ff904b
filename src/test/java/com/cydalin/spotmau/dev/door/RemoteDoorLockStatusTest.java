package com.cydalin.spotmau.dev.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteDoorLockStatusTest {

    private final RemoteDoorLock lock = new RemoteDoorLock("lock-1", 2005, CategoryType.DoorLock);

    @Test
    public void decodesTheReportedStatus() {
        DoorLockStatus status = (DoorLockStatus) lock.transformRealTimeStatus(
                "{\"lock_status\":1,\"running_mode\":2,\"frozen_status\":1,\"coercion_pwd\":true,"
                        + "\"power_value\":\"85\",\"signal\":3}");
        assertEquals(1, status.lock_state);
        // Running mode 2 of the lock is the app's mode 0.
        assertEquals(0, status.mode);
        assertEquals(1, status.freeze);
        assertEquals(1, status.threat_pwd);
        assertEquals(85, status.battery);
        assertEquals(3, status.signal);
    }

    @Test
    public void otherModesShiftUpAndBadBatteryReadsZero() {
        DoorLockStatus status = (DoorLockStatus) lock.transformRealTimeStatus(
                "{\"running_mode\":0,\"power_value\":\"n/a\"}");
        assertEquals(1, status.mode);
        assertEquals(0, status.battery);
        assertFalse(status.coercion_pwd);
        assertNull(lock.transformRealTimeStatus(null));
    }
}
