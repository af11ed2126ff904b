/*
 * Checks that LockGoActivity, started as the lock notification's unlock button starts it
 * (action_click 7) with no screen of the app open, hands off to SplashActivity instead of acting
 * directly. It must also pass the same deviceId along.
 */
package com.cydalin.ui.doorlock.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.entrance.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class LockGoActivityTest {

    @Test
    public void unlockTapOnTheLockNotificationStartsTheAppFirst() {
        // The notification's unlock button (action 7) while no screen of the app is open.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LockGoActivity.class)
                .putExtra("deviceId", "lock-1").putExtra("action_click", 7);
        // setup() drives the activity through create, start and resume, which is where the
        // hand-off happens.
        LockGoActivity go = Robolectric.buildActivity(LockGoActivity.class, tap).setup().get();

        Intent next = shadowOf(go).getNextStartedActivity();
        // The activity has to close itself as well, so only the splash screen stays.
        assertTrue(go.isFinishing());
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lock-1", next.getStringExtra("deviceId"));
    }
}
