/*
 * Checks, under Robolectric with the test application, that GuideActivity started with a message
 * bundle moves on to UserLoginActivity. It checks that the same bundle is passed on under the same
 * extra key, and that the guide finishes itself.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class GuideActivityTest {

    @Test
    public void withoutAdvertsGoesToSignInWithTheMessageBundle() {
        Bundle msgBundle = new Bundle();
        // The value 7 is only a marker: it is read back from the started intent below, which
        // proves the bundle's contents were carried over.
        msgBundle.putInt("family_id", 7);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra("key_msg_bundle", msgBundle);

        // setup() runs create, start, resume and visible, so any navigation the guide does in
        // those callbacks has already happened when get() returns.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, start).setup().get();

        // getNextStartedActivity takes the recorded intent off the shadow's queue; null here would
        // mean the guide started nothing.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getBundleExtra("key_msg_bundle").getInt("family_id"));
        assertTrue(guide.isFinishing());
    }
}
