/*
 * Checks two rows of OtherActivity. The fourth row opens AboutActivity. The first row runs the
 * upgrade check, which in this test shows a failure toast and starts no screen. setUp initialises
 * SpLogger and ResourceUtils with the application, and ResourceUtils.getString then reads the
 * expected toast text.
 */
package com.cydalin.ui.usr.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.OtherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherPresenterTest {

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fourthRowOpensAbout() {
        OtherActivity activity = Robolectric.buildActivity(OtherActivity.class).setup().get();

        activity.findViewById(R.id.rl_other_item_four).performClick();

        // getNextStartedActivity removes the intent it returns, so each test reads the intent its
        // own click produced.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upgradeCheckWithoutUpdaterShowsFailure() {
        OtherActivity activity = Robolectric.buildActivity(OtherActivity.class).setup().get();

        activity.findViewById(R.id.rl_other_item_one).performClick();

        // The toast is read without idling the looper, so the failure must be reported during the
        // click itself.
        assertEquals(ResourceUtils.getString(R.string.upgrade_result_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
