/*
 * Robolectric tests of the door lock page. Each test builds the page through its full lifecycle
 * from an intent that carries a device id. The first checks that the page stays open on a lock
 * registered in DeviceCenter; the second checks that it finishes when the id matches no lock.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoorlockActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so both helpers are initialised before any page is built.
        SpLogger.init(RuntimeEnvironment.getApplication());
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    private static Intent openLock(String deviceId) {
        // The page reads its lock from the "deviceId" extra, and both tests rely on this key being
        // the one it looks up.
        return new Intent(RuntimeEnvironment.getApplication(), DoorlockActivity.class).putExtra("deviceId", deviceId);
    }

    /** The page shows the lock named in its intent. */
    @Test
    public void opensOnTheLockOfItsIntent() {
        DoorLockDevice lock = new DoorLockDevice("lock-7");
        lock.name = "Front door";
        // The lock is registered before the page is built, because setup() runs onCreate and the
        // page must already find the lock there.
        DeviceCenter.getInstance().addDevice(lock);

        DoorlockActivity activity = Robolectric.buildActivity(DoorlockActivity.class, openLock("lock-7")).setup().get();

        assertFalse(activity.isFinishing());
        assertSame(lock, activity.getCurrentDevice());
    }

    @Test
    public void unknownLockClosesThePage() {
        // No lock with this id is added to DeviceCenter, so the page is expected to finish itself
        // during setup.
        DoorlockActivity activity = Robolectric.buildActivity(DoorlockActivity.class, openLock("no-such-lock")).setup().get();

        assertTrue(activity.isFinishing());
    }
}
